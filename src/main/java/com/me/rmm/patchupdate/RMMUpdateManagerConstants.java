/*
 * Holds the string keys used for property, JSON and result-map lookups, relative file paths, and
 * the integer status codes returned by the update helpers.
 */
package com.me.rmm.patchupdate;

import java.io.File;

public class RMMUpdateManagerConstants {

    /**
     * Keys inside the JSON updates file: an RMMIntegration object whose VersionDetails array lists
     * framework builds.
     */
    public static final String RMM_INTEGRATION = "RMMIntegration";
    public static final String VERSION_DETAILS = "VersionDetails";
    /**
     * Input property names read by checkForRMMCompatibility.
     */
    public static final String IS_DC = "isDC";
    public static final String IS_OPM = "isOPM";
    public static final String EXISTING_RMM_FW = "existingRMMBuildNumber";
    public static final String LATEST_RMM_FW = "latestRMMBuildNumber";
    public static final String EXISTING_BUILD_NUMBER = "existingBuildNumber";
    public static final String LATEST_BUILD_NUMBER = "latestBuildNumber";
    public static final String EXISTING_RMM_FW_OF_OTHER_PRODUCT = "existingRMMBuildNoOfOtherProduct";
    public static final String DOWNLOAD_JSON_FILE_PATH = "downloadJSONFilePath";
    /**
     * Both constants hold the same text, so either one names the same property.
     */
    public static final String UPDATES_CONF_FILE_PATH = "updatesConfFilePath";
    public static final String RMM_UPDATES_JSON_FILEPATH = "updatesConfFilePath";
    public static final String UPDATES_CHECK_URL = "updates_check_url";
    public static final String PATCHDB_TRACKING_CODE = "padbtrackingcode";
    public static final String SERVER_HOME = "serverHome";
    /**
     * Relative paths built with the platform separator, meant to be joined to a base directory.
     */
    public static final String UPDATES_JSON_FILE = "conf" + File.separator + "updates.json";
    public static final String CONF_FILE = "conf" + File.separator + "User-Conf" + File.separator + "updates.conf";
    public static final String RMM_UPDATES_JSON_FILE = "rmm-build-details.json";
    public static final String PROXY_CONF_FILE = "Conf" + File.separator + "User-Conf" + File.separator + "proxy-details.props";
    public static final String UPDATES_LAST_MODIFIED_AT = "updatesLastModifiedAt";
    public static final String LNW_APPLICABLE_BUILD_NUMBER = "applicable-build-number";
    public static final String LNW_COMPUTER_COUNT_KEY = "lnw-computer-count";
    public static final String LARGE_NETWORK = "LargeNetwork";
    /**
     * Keys of the map returned by checkForRMMCompatibility.
     */
    public static final String PPM_STATUS = "ppmStatus";
    public static final String LATEST_DC_BUILD = "latestDCBuild";
    public static final String LATEST_OPM_BUILD = "latestOPMBuild";
    public static final String COMPATIBILITY_BUILD_NUMBER = "compatibleBuildNumber";
    public static final String COMPATIBILITY_STATUS = "compatibleStatus";


    //allow to apply PPM status properties
    public static final int UNABLE_TO_PROCESS = 0;
    /**
     * The codes are plain ints, and the values 1 and 2 recur below with other meanings, so each
     * code must be read together with the key it came from.
     */
    public static final int ALLOW_TO_APPLY_PPM = 1;
    public static final int DENY_TO_APPLY_PPM = 2;
    public static final int LATEST_BUILD_AVAILABLE = 3;
    public static final int LATEST_BUILD_AVAILABLE_RMM_FW = 4;

    //Compatibility Status properties
    public static final int COMPATIBLE = 1;

    /**
     * Shares the value 2 with DENY_TO_APPLY_PPM and DOWNLOAD_FAILURE.
     */
    public static final int INCOMPATIBLE = 2;
    public static final int DOWNLOAD_SUCCESS = 1;
    public static final int DOWNLOAD_FAILURE = 2;
    /**
     * The MajorVersion, ServicePack and HotFix values are joined as text to form the value stored
     * under BuildNumberOnWebSite.
     */
    public static final String MAJOR_VERSION = "MajorVersion";
    public static final String MINOR_VERSION = "MinorVersion";
    public static final String SERVICE_PACK = "ServicePack";
    public static final String HOTFIX = "HotFix";
    public static final String BUILD_NUMBER_ON_WEBSITE = "BuildNumberOnWebSite";

}
