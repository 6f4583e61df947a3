/*
 * Tests RMMPPMInitialChecker against a throwaway product home. Each test points the server.home
 * system property at a JUnit temp directory and writes the conf files the checker reads. It then
 * asserts the verdict and the build numbers the checker copies into the passed properties. All
 * system properties are snapshotted before each test and put back after, so home and mode don't
 * leak into other test classes.
 */
package com.me.rmm.patchupdate;

import static com.me.rmm.patchupdate.RMMPPMUpdateUtilTest.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class RMMPPMInitialCheckerTest {

    @TempDir
    Path home;
    /**
     * Snapshot of every system property, restored in restoreProperties.
     */
    private Properties previous;

    @BeforeEach
    public void setHome() {
        // A clone is needed because System.setProperty changes the live Properties object, which
        // would also change a saved reference.
        previous = (Properties) System.getProperties().clone();
        System.setProperty("server.home", home.toString());
        // CMD keeps PPMUpdateUtil.isUIMode false, so warning messages are only logged and no Swing
        // dialog opens during the test.
        System.setProperty("mode", "CMD");
    }

    @AfterEach
    public void restoreProperties() {
        System.setProperties(previous);
    }

    @Test
    public void compatiblePackIsNotRestricted() throws IOException {
        Path conf = home.resolve("conf");
        // The test expects the RMM numbers to come from the rmm_fw_buildnumber keys, not
        // rmm_buildnumber: 108 here, 110 from the PPM's extracted Patch/tmp/product.conf. The
        // other product's 110 comes from opmanager_rmm_fw_buildnumber.
        write(conf.resolve("product.conf"), "buildnumber=1000\nrmm_buildnumber=50\n");
        write(conf.resolve("rmm-product.conf"), "rmm_fw_buildnumber=108\nopmanager_rmm_fw_buildnumber=110\n");
        write(conf.resolve("general_properties.conf"), "displayname=Endpoint Central\n");
        write(home.resolve("Patch").resolve("tmp").resolve("product.conf"), "buildnumber=1001\nrmm_buildnumber=51\nrmm_fw_buildnumber=110\n");

        Properties pr = new Properties();
        // False means the PPM may be applied; pr is filled as a side effect.
        assertFalse(new RMMPPMInitialChecker().restrictToApplyPPMBasedOnRMMCompatibility(pr));
        assertEquals("108", pr.getProperty("existingRMMBuildNumber"));
        assertEquals("110", pr.getProperty("latestRMMBuildNumber"));
        assertEquals("1000", pr.getProperty("existingBuildNumber"));
        assertEquals("1001", pr.getProperty("latestBuildNumber"));
        assertEquals("110", pr.getProperty("existingRMMBuildNoOfOtherProduct"));
    }

    @Test
    public void latestRMMVersionFromPPMPreInstall() throws IOException {
        // The path is built from the home, patchversion and context entries of the properties.
        // Here rmm_buildnumber is the key read.
        write(home.resolve("Patch").resolve("sp-11.2").resolve("ctx").resolve("PreInstall").resolve("product.conf"), "rmm_buildnumber=51\n");
        Properties patchProps = new Properties();
        patchProps.put("home", home.toString());
        patchProps.put("patchversion", "sp-11.2");
        patchProps.put("context", "ctx");
        assertEquals("51", new RMMPPMInitialChecker().getLatestRMMVersionFromPPM(patchProps));
    }
}
