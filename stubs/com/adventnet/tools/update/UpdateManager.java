// Does the Update Manager's part (the host's program): runs the RMM check before a PPM is applied.
package com.adventnet.tools.update;

import com.me.rmm.patchupdate.RMMPPMInitialChecker;
import com.me.rmm.patchupdate.RMMUpdateManagerConstants;

import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UpdateManager {

    private static Logger logger = Logger.getLogger(UpdateManager.class.getName());

    /**
     * @param args the product home, then the mode: UI or CMD (CMD when left out)
     */
    public static void main(String[] args) {
        String home = args[0];
        System.setProperty("server.home", home);
        Properties props = new Properties();
        props.setProperty("mode", args.length > 1 ? args[1] : "CMD");
        props.setProperty("trayIconExeName", "dctray.exe");
        props.setProperty(RMMUpdateManagerConstants.UPDATES_CONF_FILE_PATH, home + File.separator + "conf" + File.separator + RMMUpdateManagerConstants.RMM_UPDATES_JSON_FILE);
        int result = new RMMPPMInitialChecker().install(props);
        logger.log(Level.INFO, "RMMPPMInitialChecker install() returned " + result);
    }
}
