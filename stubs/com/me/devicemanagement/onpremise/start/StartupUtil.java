// Stand-in for the server's start-up utility (the host's code): loads a properties file.
package com.me.devicemanagement.onpremise.start;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class StartupUtil {

    public static Properties getProperties(String fileName) throws IOException {
        Properties props = new Properties();
        try (FileInputStream fis = new FileInputStream(fileName)) {
            props.load(fis);
        }
        return props;
    }
}
