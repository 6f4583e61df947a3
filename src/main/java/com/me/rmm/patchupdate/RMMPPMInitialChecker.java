/*
 * Runs checks before a patch package is installed on a server with a monitoring module, then hands
 * off to the parent installer. install loads license details, copies launch settings into system
 * properties, runs restrictToApplyPPMBasedOnRMMCompatibility and stores the existing RMM build
 * numbers before calling super.install with the same Properties. The compatibility check reads
 * product.conf from the server's Patch/tmp folder, writes existing and incoming build values into
 * the caller's Properties, and picks a warning from the status map returned by RMMPPMUpdateUtil.
 * showWarningMessage shows dialogs only in UI mode and may end the JVM.
 */
package com.me.rmm.patchupdate;

import com.adventnet.desktopcentral.patchupdate.DCPPMInitialChecker;
import com.adventnet.framework.patchupdate.PPMMessageLoader;
import com.adventnet.framework.patchupdate.PPMUpdateUtil;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.tools.update.UpdateManagerUtil;
import com.me.devicemanagement.onpremise.start.StartupUtil;

import java.io.File;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;

public class RMMPPMInitialChecker extends DCPPMInitialChecker {

    private Logger logger = Logger.getLogger(RMMPPMInitialChecker.class.getName());
    private boolean isExecutedAlready = false;

    @Override
    public int install(Properties pr) {
        logger.log(Level.INFO, " RMMPPMInitialChecker : install() Begins with the props : " + pr);
        try {
            // A failure here ends the whole process with exit status 0, before any other check
            // runs.
            PPMUpdateUtil.loadLicenseDetailsToJSONFile(pr);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while loading the license json " + e);
            System.exit(0);
        }
        try {
            // System.setProperty throws NullPointerException for a null value, so a missing mode
            // or trayIconExeName skips the compatibility check and build-number setup and still
            // reaches super.install.
            System.setProperty("mode", pr.getProperty("mode"));
            System.setProperty("trayIconExeName", pr.getProperty("trayIconExeName"));
            // Every return in this class's version of the method is false, so this branch only
            // runs if a subclass overrides it to return true.
            boolean isRestricted = restrictToApplyPPMBasedOnRMMCompatibility(pr);
            if (isRestricted) {
                logger.log(Level.INFO, "Do not allow to apply PPM " + isRestricted);
                System.exit(0);
            }

            String buildnumber = PPMUpdateUtil.getProductProperty("rmm_buildnumber");
            System.setProperty("rmmBuildNumber", buildnumber);
            String fwBuildnumber = PPMUpdateUtil.getProductProperty("rmm_fw_buildnumber");
            System.setProperty("rmmFwBuildNumber", fwBuildnumber);
            logger.log(Level.INFO, "Existing  RMM BuildNumber : " + buildnumber);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occurred while setting ppm start time ", ex);
        }
        return super.install(pr);
    }

    /**
     * Any exception, such as a missing or non-numeric rmm_buildnumber in Integer.parseInt or a
     * missing status key, is caught and logged, and the method returns false.
     */
    protected boolean restrictToApplyPPMBasedOnRMMCompatibility(Properties pr) {
        try {
            logger.log(Level.INFO, " RMMPPMInitialChecker : restrictToApplyPPMBasedOnRMMCompatibility() Begins with the props : " + pr);
            int applyingBuildNumber = PPMUpdateUtil.getLatestBuildNumberFromPPM(pr);
            String warningMessage = "";
            String productDisplayName = PPMMessageLoader.getInstance().getValueFromGenProps("displayname");
            String warningHeading = PPMMessageLoader.getInstance().getValue("dc.ppm.product_warning", new Object[]{productDisplayName});
            PersistenceInitializer.loadPersistenceConfigurations();
            // Reads the package's product.conf under server.home/Patch/tmp, unlike
            // getLatestRMMVersionFromPPM, which reads a PreInstall folder.
            String ppmDir = System.getProperty("server.home") + File.separator + "Patch" + File.separator + "tmp";
        	String productConf = ppmDir + File.separator + "product.conf";
        	Properties props = StartupUtil.getProperties(productConf); 
            String buildNumberFromPPMStr = props.getProperty("buildnumber");
            String rmmExistingBuildNumber = RMMPPMUpdateUtil.getProductProperty("rmm_fw_buildnumber");
            String rmmBuildNumberFromPPMStr = props.getProperty("rmm_fw_buildnumber");
            String existingBuildNumber = PPMUpdateUtil.getProductProperty("buildnumber");
            Integer rmmServerExistingBuildNumber = Integer.parseInt(PPMUpdateUtil.getProductProperty("rmm_buildnumber"));
            Integer rmmServerBuildNumberFromPPM = Integer.parseInt(props.getProperty("rmm_buildnumber"));
            // These entries go into the caller's Properties object, so they stay visible to
            // checkForRMMCompatibility below and to super.install in install.
            pr.setProperty(RMMUpdateManagerConstants.IS_DC, "true");
            pr.setProperty(RMMUpdateManagerConstants.EXISTING_RMM_FW, rmmExistingBuildNumber);
            pr.setProperty(RMMUpdateManagerConstants.LATEST_RMM_FW, rmmBuildNumberFromPPMStr);
            pr.setProperty(RMMUpdateManagerConstants.EXISTING_BUILD_NUMBER, existingBuildNumber);
            pr.setProperty(RMMUpdateManagerConstants.LATEST_BUILD_NUMBER, buildNumberFromPPMStr);
            pr.setProperty(RMMUpdateManagerConstants.EXISTING_RMM_FW_OF_OTHER_PRODUCT, RMMPPMUpdateUtil.getProductProperty("opmanager_rmm_fw_buildnumber"));
            // A downgrade of the monitoring server build is caught here: with an existing 2500 and
            // a package value of 2400, the message gets "2500" then "2400".
            if (rmmServerBuildNumberFromPPM < rmmServerExistingBuildNumber) {
                PPMUpdateUtil.addToTrackingHistory(1, String.valueOf(applyingBuildNumber));
                warningMessage = PPMMessageLoader.getInstance().getValue("dc.ppm.patch_not_compatible", new Object[]{String.valueOf(rmmServerExistingBuildNumber), String.valueOf(rmmServerBuildNumberFromPPM)});
                showWarningMessage(warningMessage, warningHeading, false, true);
            }

            Map updateStatusMap = RMMPPMUpdateUtil.getInstance().checkForRMMCompatibility(pr);
            int applicableStatus = Integer.parseInt(updateStatusMap.get(RMMUpdateManagerConstants.PPM_STATUS).toString());
            int compatibleStatus = Integer.parseInt(updateStatusMap.get(RMMUpdateManagerConstants.COMPATIBILITY_STATUS).toString());
            boolean isConditionBasedAllowToApplyPPM = PPMUpdateUtil.conditionBasedAllowToApplyPPM(applyingBuildNumber);
            logger.log(Level.INFO, "Is condition based allow to apply ppm " + isConditionBasedAllowToApplyPPM);
            // When this returns true, none of the status checks below run and no warning is shown.
            if (isConditionBasedAllowToApplyPPM) {
                return false;
            }

            // The deny status is tested before compatibility, so a deny result wins even when the
            // module is also incompatible.
            if (applicableStatus == RMMUpdateManagerConstants.DENY_TO_APPLY_PPM) {
                PPMUpdateUtil.addToTrackingHistory(1, String.valueOf(applyingBuildNumber));
                warningMessage = PPMMessageLoader.getInstance().getValue("rmm.ppm.latest_ppm_available");
                showWarningMessage(warningMessage, warningHeading, false, true);
                return false;
            } else if (compatibleStatus == RMMUpdateManagerConstants.INCOMPATIBLE) {
                logger.log(Level.INFO, " Shown warning to update compatible version of monitoring module :");
                warningMessage = PPMMessageLoader.getInstance().getValue("rmm.ppm.rmm_version_incompatible", new Object[]{RMMPPMUpdateUtil.getProductLink(), String.valueOf(rmmServerBuildNumberFromPPM)});
                // Uses the option dialog without forcing exit, so in UI mode the install goes on
                // only if the user picks Agree and Continue; outside UI mode nothing is shown and
                // the method returns false.
                showWarningMessage(warningMessage, warningHeading, true, false, true);
                return false;
            } else if (applicableStatus == RMMUpdateManagerConstants.ALLOW_TO_APPLY_PPM) {
                logger.log(Level.INFO, " Allow the customer to apply ppm.");
            } else if (applicableStatus == RMMUpdateManagerConstants.UNABLE_TO_PROCESS) {
                logger.log(Level.INFO, " Unable to proceed with this data, so we can proceed the customer to apply PPM. ");
                // Unlike the other tracking calls, this one records code 2 with the existing build
                // number rather than code 1 with the applying build.
                PPMUpdateUtil.addToTrackingHistory(2, String.valueOf(existingBuildNumber));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occurred while setting ppm start time ", ex);
        }
        return false;
    }

    /**
     * Builds home/Patch/<patchversion>/<context>/PreInstall/product.conf from patchProps and
     * returns its rmm_buildnumber. Returns null if the key is absent or any step throws, and a
     * missing patchProps entry turns into the text "null" in the path.
     */
    public String getLatestRMMVersionFromPPM(Properties patchProps) {
        String productVersion = null;
        try {
            String prodHome = (String) patchProps.get("home");
            String home = prodHome + File.separator + "Patch" + File.separator + patchProps.get("patchversion") + File.separator + patchProps.get("context");
            String ppmDir = home + File.separator + "PreInstall";
            logger.log(Level.INFO, "ppmPreInstall: " + ppmDir);
            String productConf = ppmDir + File.separator + "product.conf";
            Properties props = StartupUtil.getProperties(productConf);
            productVersion = props.getProperty("rmm_buildnumber");
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while getting latest build number from PPM", ex);
        }
        return productVersion;
    }

    /**
     * Outside UI mode no dialog appears, and only isNeedToExitProcess decides whether the process
     * ends.
     */
    public void showWarningMessage(String warningMessage, String warningHeading, boolean isOptionMessage, boolean isNeedToExitProcess, boolean isAgreeMsg) {
        logger.log(Level.INFO, " Shown Message : " + warningMessage);
        if (PPMUpdateUtil.isUIMode()) {
            if (!isOptionMessage) {
                JEditorPane ep = PPMUpdateUtil.getEditorPaneForHTML(warningMessage);
                JOptionPane.showMessageDialog(UpdateManagerUtil.getParent(), ep, warningHeading, JOptionPane.WARNING_MESSAGE);
            } else {
                // 1 is the index of the 'Agree and Continue' option
                Object[] options = {PPMMessageLoader.getInstance().getValue("Cancel"), PPMMessageLoader.getInstance().getValue("dc.ppm.privacypolicy.Agree_and_Continue")};
                JEditorPane ep = PPMUpdateUtil.getEditorPaneForHTML(warningMessage, 14);
                // The dialog has no parent and starts with Cancel selected. showOptionDialog
                // returns the chosen index, or JOptionPane.CLOSED_OPTION (-1) when the window is
                // closed.
                int returnVal = JOptionPane.showOptionDialog(null, ep, warningHeading, JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
                // Both Cancel (0) and closing the window (-1) count as refusal: the tray icon is
                // shown again and the process exits with status 0.
                if (returnVal != 1) {
                    logger.log(Level.WARNING, "User has selected: 'Cancel' to install this build. Going to cancel the ppm installation...");
                    PPMUpdateUtil.showDCTrayIcon(true);
                    System.exit(0);
                } else {
                    logger.log(Level.WARNING, "User has selected: 'Agree and Continue' to install this build. Going to continue the ppm installation...");
                }
            }
        }

        // Runs after any dialog, so when this flag is true the process exits even if the user
        // chose Agree and Continue.
        if (isNeedToExitProcess) {
            System.exit(0);
        }
    }
}
