// Stand-in for the Update Manager framework's message loader (the host's code): messages from ppm-messages.properties.
package com.adventnet.framework.patchupdate;

import java.io.File;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PPMMessageLoader {

    private static Logger logger = Logger.getLogger(PPMMessageLoader.class.getName());
    private static PPMMessageLoader instance = null;
    private Properties messages = new Properties();

    private PPMMessageLoader() {
        try (InputStream in = PPMMessageLoader.class.getResourceAsStream("/ppm-messages.properties")) {
            messages.load(in);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while loading ppm-messages.properties", e);
        }
    }

    public static synchronized PPMMessageLoader getInstance() {
        if (instance == null) {
            instance = new PPMMessageLoader();
        }
        return instance;
    }

    public String getValue(String key) {
        return messages.getProperty(key, key);
    }

    public String getValue(String key, Object[] args) {
        return MessageFormat.format(getValue(key), args);
    }

    public String getValueFromGenProps(String key) {
        String genProps = System.getProperty("server.home") + File.separator + "conf" + File.separator + "general_properties.conf";
        return PPMUpdateUtil.getPropertiesFromFile(genProps).getProperty(key, key);
    }
}
