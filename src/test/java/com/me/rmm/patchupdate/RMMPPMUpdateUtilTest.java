/*
 * Tests RMMPPMUpdateUtil. The RMM compatibility statuses for a DC install are checked with and
 * without an updates JSON. Other tests cover writing the large-network updates conf from an
 * updates file, building the product download link, and reading rmm-product.conf. Each test sets
 * server.home to a temp directory and restores the earlier value afterwards. The static write
 * helper is also used by RMMPPMInitialCheckerTest.
 */
package com.me.rmm.patchupdate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.framework.patchupdate.PPMMessageLoader;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class RMMPPMUpdateUtilTest {

    /**
     * Two RMM versions, 110 and 120, each mapped to comma-separated DC and OPM build pairs, e.g.
     * 120 maps to dc 1100,1105 and opm 2100,2102.
     */
    private static final String UPDATES_JSON = "{\"updatesLastModifiedAt\": \"1700000000000\", \"RMMIntegration\": {\"VersionDetails\": ["
            + "{\"110\": {\"dc\": \"1000,1001\", \"opm\": \"2000,2001\"}},"
            + "{\"120\": {\"dc\": \"1100,1105\", \"opm\": \"2100,2102\"}}]}}";

    @TempDir
    Path home;
    private String previousHome;

    @BeforeEach
    public void setHome() {
        previousHome = System.getProperty("server.home");
        System.setProperty("server.home", home.toString());
    }

    @AfterEach
    public void restoreHome() {
        // System.setProperty throws NullPointerException on a null value, so a home that was unset
        // is cleared instead.
        if (previousHome == null) {
            System.clearProperty("server.home");
        } else {
            System.setProperty("server.home", previousHome);
        }
    }

    /**
     * Creates missing parent folders first. Files.write with no options truncates an existing
     * file, so a second call replaces the content.
     */
    static void write(Path file, String text) throws IOException {
        Files.createDirectories(file.getParent());
        Files.write(file, text.getBytes("UTF-8"));
    }

    /**
     * Only the applying RMM build, the other product's RMM build and the updates path vary. The
     * existing RMM build 100 and the builds 1000 and 1100 are fixed.
     */
    private Map check(String applyingRMMBuild, String otherProductRMMBuild, Path updatesFile) {
        Properties pr = new Properties();
        pr.setProperty("isDC", "true");
        pr.setProperty("existingRMMBuildNumber", "100");
        pr.setProperty("latestRMMBuildNumber", applyingRMMBuild);
        pr.setProperty("existingBuildNumber", "1000");
        pr.setProperty("latestBuildNumber", "1100");
        pr.setProperty("existingRMMBuildNoOfOtherProduct", otherProductRMMBuild);
        pr.setProperty("updatesConfFilePath", updatesFile.toString());
        return RMMPPMUpdateUtil.getInstance().checkForRMMCompatibility(pr);
    }

    /**
     * The int expectations are boxed to Integer, so the map must hold Integer values for these to
     * pass. The message includes the whole map to show the other fields on failure.
     */
    private static void assertStatus(int ppmStatus, int compatibleStatus, Map status) {
        assertEquals(ppmStatus, status.get("ppmStatus"), "ppmStatus of " + status);
        assertEquals(compatibleStatus, status.get("compatibleStatus"), "compatibleStatus of " + status);
    }

    @Test
    public void compatibilityWithoutUpdatesFile() {
        Path missing = home.resolve("conf").resolve("rmm-build-details.json");
        // With no file: an applying build 100 below the other product's 110 gives (2,2); an equal
        // 110 gives (1,1); a higher 120 gives (1,2); an empty build gives (0,1).
        assertStatus(2, 2, check("100", "110", missing));
        assertStatus(1, 1, check("110", "110", missing));
        assertStatus(1, 2, check("120", "110", missing));
        assertStatus(0, 1, check("", "110", missing));
    }

    @Test
    public void compatibilityWithUpdatesFile() throws IOException {
        Path updates = home.resolve("conf").resolve("rmm-build-details.json");
        write(updates, UPDATES_JSON);

        // Applying 120 reports the larger build of each pair in the 120 entry: 1105 for DC and
        // 2102 for OPM.
        Map newest = check("120", "100", updates);
        assertStatus(3, 2, newest);
        assertEquals(1105, newest.get("latestDCBuild"));
        assertEquals(2102, newest.get("latestOPMBuild"));

        Map older = check("110", "100", updates);
        // For 110, compatibleBuildNumber is 2001, the second OPM value of that entry.
        assertStatus(4, 2, older);
        assertEquals(2001, older.get("compatibleBuildNumber"));

        // 130 has no VersionDetails entry and gives (2,2).
        assertStatus(2, 2, check("130", "100", updates));
    }

    @Test
    public void writeLNWUpdatesConfFileStatus() throws IOException {
        Path updates = home.resolve("updates.json");
        write(updates, "{\"LargeNetwork\": {\"MajorVersion\": \"11\", \"ServicePack\": \"2\", \"HotFix\": \"2400\","
                + " \"BuildNumber\": \"112400\", \"lnw-computer-count\": \"5000\"}, \"RMMIntegration\": {\"VersionDetails\": []}}");
        Path lnwConf = home.resolve("lnw-updates.conf");
        write(lnwConf, "download-URL=https://example.com/sp.html\n");

        // Expects 1 for success. BuildNumberOnWebSite 1122400 is MajorVersion "11", ServicePack
        // "2" and HotFix "2400" joined. RMMIntegration is stored as compact JSON, and the existing
        // download-URL survives.
        assertEquals(1, RMMPPMUpdateUtil.getInstance().writeLNWUpdatesConfFileStatus(updates.toString(), lnwConf.toString(), true));
        Properties props = RMMPPMUpdateUtil.getInstance().getPropertiesFromFile(lnwConf.toString());
        assertEquals("1122400", props.getProperty("BuildNumberOnWebSite"));
        assertEquals("112400", props.getProperty("applicable-build-number"));
        assertEquals("5000", props.getProperty("lnw-computer-count"));
        assertEquals("{\"VersionDetails\":[]}", props.getProperty("RMMIntegration"));
        assertTrue(props.containsKey("updatesLastModifiedAt"));
        assertEquals("https://example.com/sp.html", props.getProperty("download-URL"));

        // Truncated JSON yields 0.
        write(updates, "{\"LargeNetwork\": ");
        assertEquals(0, RMMPPMUpdateUtil.getInstance().writeLNWUpdatesConfFileStatus(updates.toString(), lnwConf.toString(), true));
    }

    @Test
    public void productLinkFromLNWConfOrMessages() throws IOException {
        // With no lnw-updates.conf, the link comes from the messages. A missing key returns the
        // key itself in the stub loader, so the expectation still holds.
        String link = PPMMessageLoader.getInstance().getValue("rmm.ppm.rmm_ppm_website_link");
        assertEquals(link + "?dci-upd", RMMPPMUpdateUtil.getProductLink());

        // The LNW conf file takes precedence: its URL ending in ?dci becomes ?dci-upd.
        write(home.resolve("conf").resolve("User-Conf").resolve("lnw-updates.conf"), "download-URL=https://example.com/sp.html?dci\n");
        assertEquals("https://example.com/sp.html?dci-upd", RMMPPMUpdateUtil.getProductLink());
    }

    @Test
    public void productPropertyFromRMMProductConf() throws IOException {
        write(home.resolve("conf").resolve("rmm-product.conf"), "rmm_fw_buildnumber=110\n");
        assertEquals("110", RMMPPMUpdateUtil.getProductProperty("rmm_fw_buildnumber"));
        // An absent key gives an empty string, not null.
        assertEquals("", RMMPPMUpdateUtil.getProductProperty("opmanager_rmm_fw_buildnumber"));
    }
}
