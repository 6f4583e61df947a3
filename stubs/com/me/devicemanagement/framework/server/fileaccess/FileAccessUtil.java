// Stand-in for the server framework's file access (the host's code): reads a properties file.
package com.me.devicemanagement.framework.server.fileaccess;

import com.me.devicemanagement.onpremise.start.StartupUtil;

import java.io.IOException;
import java.util.Properties;

public class FileAccessUtil {

    public static Properties readProperties(String fileName) throws IOException {
        return StartupUtil.getProperties(fileName);
    }
}
