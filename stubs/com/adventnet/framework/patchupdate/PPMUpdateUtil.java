// Stand-in for the Update Manager framework's PPM utility (the host's code): the members this project calls.
package com.adventnet.framework.patchupdate;

import com.me.devicemanagement.onpremise.start.StartupUtil;

import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JEditorPane;

public class PPMUpdateUtil {

    private static Logger logger = Logger.getLogger(PPMUpdateUtil.class.getName());

    /**
     * The licence is the maker's and is not rebuilt: this stand-in always refuses.
     */
    public static void loadLicenseDetailsToJSONFile(Properties pr) throws Exception {
        throw new Exception("No licence details are available");
    }

    public static String getProductProperty(String key) {
        return getPropertiesFromFile(System.getProperty("server.home") + File.separator + "conf" + File.separator + "product.conf").getProperty(key, "");
    }

    /**
     * Build number of the PPM being applied, from its extracted product.conf
     */
    public static int getLatestBuildNumberFromPPM(Properties pr) {
        String productConf = System.getProperty("server.home") + File.separator + "Patch" + File.separator + "tmp" + File.separator + "product.conf";
        return Integer.parseInt(getPropertiesFromFile(productConf).getProperty("buildnumber"));
    }

    /**
     * Tracking lives on the server: logs the values.
     */
    public static void addToTrackingHistory(int status, String buildNumber) {
        logger.log(Level.INFO, "Tracking history : status " + status + " build " + buildNumber);
    }

    /**
     * The server's own allow rules are not this project's.
     */
    public static boolean conditionBasedAllowToApplyPPM(int buildNumber) {
        return false;
    }

    public static boolean isUIMode() {
        return "UI".equalsIgnoreCase(System.getProperty("mode"));
    }

    public static JEditorPane getEditorPaneForHTML(String html) {
        JEditorPane ep = new JEditorPane("text/html", html);
        ep.setEditable(false);
        return ep;
    }

    public static JEditorPane getEditorPaneForHTML(String html, int fontSize) {
        JEditorPane ep = getEditorPaneForHTML(html);
        ep.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        ep.setFont(ep.getFont().deriveFont((float) fontSize));
        return ep;
    }

    /**
     * The tray icon program is Windows-only: logs the request.
     */
    public static void showDCTrayIcon(boolean show) {
        logger.log(Level.INFO, "Tray icon " + System.getProperty("trayIconExeName") + " show : " + show);
    }

    public static Properties getPropertiesFromFile(String fileName) {
        try {
            if (new File(fileName).exists()) {
                return StartupUtil.getProperties(fileName);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading " + fileName, e);
        }
        return new Properties();
    }
}
