// Stand-in for the server's own PPM initial checker (the host's code): the members RMMPPMInitialChecker calls.
package com.adventnet.desktopcentral.patchupdate;

import com.adventnet.framework.patchupdate.PPMUpdateUtil;
import com.adventnet.tools.update.UpdateManagerUtil;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;

public class DCPPMInitialChecker {

    private Logger logger = Logger.getLogger(DCPPMInitialChecker.class.getName());

    /**
     * The server's own pre-install checks are not this project's: logs the call and lets the install go on.
     */
    public int install(Properties pr) {
        logger.log(Level.INFO, " DCPPMInitialChecker : install() called");
        return 0;
    }

    public void showWarningMessage(String warningMessage, String warningHeading, boolean isOptionMessage, boolean isNeedToExitProcess) {
        logger.log(Level.INFO, " Shown Message : " + warningMessage);
        if (PPMUpdateUtil.isUIMode()) {
            JEditorPane ep = PPMUpdateUtil.getEditorPaneForHTML(warningMessage);
            JOptionPane.showMessageDialog(UpdateManagerUtil.getParent(), ep, warningHeading, JOptionPane.WARNING_MESSAGE);
        }
        if (isNeedToExitProcess) {
            System.exit(0);
        }
    }
}
