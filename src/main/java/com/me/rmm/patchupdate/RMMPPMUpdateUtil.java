/*
 * Decides whether a patch package may be applied by comparing framework build numbers passed in a
 * Properties object with version lists read from a JSON updates file, and returns the verdict as a
 * map of integer status codes. A helper takes the last entry of a comma-separated build list
 * stored under the "dc" or "opm" key. A separate path turns a JSON updates file into properties
 * and merges them into a properties file through storeProperties, which keeps existing keys. The
 * remaining static helpers read a download link and product settings from files under the
 * directory named by the server.home system property. Instances hold no state; the only static
 * fields are the logger and the singleton.
 */
package com.me.rmm.patchupdate;

import com.adventnet.framework.patchupdate.DCUpdateManagerConstants;
import com.adventnet.framework.patchupdate.PPMMessageLoader;
import com.adventnet.framework.patchupdate.PPMUpdateUtil;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class RMMPPMUpdateUtil {

    public static Logger logger = Logger.getLogger(RMMPPMUpdateUtil.class.getName());

    /**
     * Method to get RMMPPMUpdateUtil instance
     */
    private static volatile RMMPPMUpdateUtil instance=null;
    /**
     * Double-checked locking: the volatile field makes sure another thread sees a fully built
     * instance once it is non-null. The second null test inside the lock stops two threads that
     * both passed the first test from creating two instances.
     */
    public static RMMPPMUpdateUtil getInstance(){

        if(instance ==null){
            synchronized (RMMPPMUpdateUtil.class){
                if(instance == null){
                    instance = new RMMPPMUpdateUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Method to check whether the current installed rmm framework build is applicable to apply PPM or not
     * @param pr
     * @return
     */
    public Map checkForRMMCompatibility(Properties pr) {
        logger.log(Level.INFO," RMMPPMUpdateUtil : checkForRMMCompatibility() Begins with the props : "+pr);
        Map statusMap = new HashMap();
        // These -1 defaults reach the result whenever no JSON build data is read, for example when
        // the framework builds are equal or the JSON file is absent.
        Integer latestDcBuildAvailable = -1;
        Integer latestOPMBuildAvailable = -1;
        Integer compatibleBuildNumber = -1;
        // Starts as allowed and compatible, and only the branches below downgrade these. Equal
        // applying and other-product framework builds therefore return ALLOW_TO_APPLY_PPM with
        // COMPATIBLE.
        Integer allowStatus =RMMUpdateManagerConstants.ALLOW_TO_APPLY_PPM;
        Integer compatibleStatus =RMMUpdateManagerConstants.COMPATIBLE;
        try {
            // An absent path becomes an empty string, which later skips the JSON read.
            String ppmUpdatesConfFile = pr.containsKey(RMMUpdateManagerConstants.UPDATES_CONF_FILE_PATH)? pr.getOrDefault(RMMUpdateManagerConstants.UPDATES_CONF_FILE_PATH,"").toString():"";
            // The flags may be stored as Boolean or String, and toString followed by
            // Boolean.valueOf handles both. Any text other than true, ignoring case, gives false.
            Boolean isDC = Boolean.valueOf(pr.getOrDefault(RMMUpdateManagerConstants.IS_DC, false).toString());
            Boolean isOPM = Boolean.valueOf(pr.getOrDefault(RMMUpdateManagerConstants.IS_OPM, false).toString());
            // getProperty returns null for a missing key. The isEmpty test below then throws, and
            // the outer catch turns that into UNABLE_TO_PROCESS for both statuses.
            String existingRMMBuild = pr.getProperty(RMMUpdateManagerConstants.EXISTING_RMM_FW);
            String latestRMMBuild = pr.getProperty(RMMUpdateManagerConstants.LATEST_RMM_FW);
            String existingBuildNumber = pr.getProperty(RMMUpdateManagerConstants.EXISTING_BUILD_NUMBER);
            String latestBuildNumber = pr.getProperty(RMMUpdateManagerConstants.LATEST_BUILD_NUMBER);
            String existingRMMBuildOfOtherProduct = pr.getProperty(RMMUpdateManagerConstants.EXISTING_RMM_FW_OF_OTHER_PRODUCT);
            logger.log(Level.INFO,"existingRMMBuild : "+existingRMMBuild);
            logger.log(Level.INFO,"latestRMMBuild : "+latestRMMBuild);
            logger.log(Level.INFO,"existingRMMBuildOfOtherProduct : "+existingRMMBuildOfOtherProduct);
            logger.log(Level.INFO,"isDC : "+isDC);
            if (!existingRMMBuild.isEmpty() && !latestRMMBuild.isEmpty() && !existingRMMBuildOfOtherProduct.isEmpty()) {
                Integer existingRMMBuildNo = Integer.parseInt(existingRMMBuild);
                int applyingRMMBuildNo = Integer.parseInt(latestRMMBuild);
                int existingRMMBuildNoOfOtherProduct = Integer.parseInt(existingRMMBuildOfOtherProduct);
                // A missing or non-numeric existing build number also ends in the outer catch.
                Integer existingBuildNo = Integer.parseInt(existingBuildNumber);
                // There are three outcomes. A build lower than the other product's framework build
                // is refused, a higher one needs the JSON version data, and an equal one keeps the
                // initial allowed and compatible statuses.
                if (applyingRMMBuildNo < existingRMMBuildNoOfOtherProduct) {
                    //If applying RMM Framework build is lower than the rmm framework build that is in other product
                    logger.log(Level.INFO,"Cannot apply lower version patches in integrated product");
                    allowStatus = RMMUpdateManagerConstants.DENY_TO_APPLY_PPM;
                    compatibleStatus = RMMUpdateManagerConstants.INCOMPATIBLE;
                } else if (applyingRMMBuildNo > existingRMMBuildNoOfOtherProduct) {
                    // Without the file, allowStatus is left as allowed, but compatibleStatus is
                    // still set to INCOMPATIBLE after this block.
                    if (!ppmUpdatesConfFile.isEmpty() && new File(ppmUpdatesConfFile).exists()) {
                        try {
                            JSONParser parser = new JSONParser();
                            JSONObject jsonObject = (JSONObject) parser.parse(new FileReader(ppmUpdatesConfFile));

                            // A missing key sets UNABLE_TO_PROCESS, but reading continues, and
                            // statuses set further down can replace it. A missing RMMIntegration
                            // object makes the next lookup throw into the inner catch.
                            if (!jsonObject.containsKey(RMMUpdateManagerConstants.RMM_INTEGRATION) || !jsonObject.containsKey(RMMUpdateManagerConstants.UPDATES_LAST_MODIFIED_AT)) {
                                logger.log(Level.INFO,"unable to get Required keys in updates conf file..");
                                allowStatus = RMMUpdateManagerConstants.UNABLE_TO_PROCESS;
                            }

                            List applicableBuilds = new ArrayList();
                            // Maps each framework build number string to its object holding the dc
                            // and opm build lists. A key repeated across array entries keeps the
                            // later entry's object.
                            Map<String, org.json.JSONObject> buildDetails = new HashMap<>();
                            JSONObject rmmIntegJSON = (JSONObject) jsonObject.get(RMMUpdateManagerConstants.RMM_INTEGRATION);
                            if (rmmIntegJSON.containsKey(RMMUpdateManagerConstants.VERSION_DETAILS)) {
                                // The simple-JSON value is re-parsed from its text into an
                                // org.json array so that entries can be read with org.json
                                // accessors.
                                JSONArray versionArray = new JSONArray(rmmIntegJSON.get(RMMUpdateManagerConstants.VERSION_DETAILS).toString());
                                for (int index = 0; index < versionArray.length(); index++) {
                                    org.json.JSONObject versionJSONObj = versionArray.getJSONObject(index);
                                    // Empty objects are skipped so that they add no build keys.
                                    if (versionJSONObj.length() == 0) {
                                        continue;
                                    }
                                    //Get all applicable builds from the json
                                    applicableBuilds.addAll(versionJSONObj.keySet());
                                    //Get the details of the applicable Build
                                    Iterator i = versionJSONObj.keys();
                                    while (i.hasNext()) {
                                        String buildNo = (String) i.next();
                                        buildDetails.put(buildNo, (org.json.JSONObject) versionJSONObj.get(buildNo));
                                    }
                                }
                                logger.log(Level.INFO,"Applicable RMM framework build numbers: " + applicableBuilds.toString());
                                //Get the latestBuild details from the Version details
                                org.json.JSONObject latestApplicableBuildJSON = (org.json.JSONObject) versionArray.get(versionArray.length() - 1);
                                // Collections.max compares the collected key strings, and the
                                // winner is then parsed as an int. If every entry was empty, the
                                // list is empty, max throws NoSuchElementException, and the inner
                                // catch handles it.
                                int latestApplicableBuildNumber = Integer.parseInt(Collections.max(applicableBuilds).toString());
                                logger.log(Level.INFO,"Latest rmm framework build : " + latestApplicableBuildNumber);
                                org.json.JSONObject latestApplicableJSON = (org.json.JSONObject) latestApplicableBuildJSON.get(String.valueOf(latestApplicableBuildNumber));
                                latestDcBuildAvailable = getLatestPointProductBuildNo(latestApplicableJSON, true);
                                latestOPMBuildAvailable = getLatestPointProductBuildNo(latestApplicableJSON, false);
                                // The newest point-product build for this product's own key: dc
                                // when isDC is true, opm otherwise.
                                Integer latestBuild = isDC ? latestDcBuildAvailable : latestOPMBuildAvailable;
                                // True when the applying framework build is less than or equal to
                                // the newest listed framework build.
                                if (applyingRMMBuildNo < latestApplicableBuildNumber || applyingRMMBuildNo == latestApplicableBuildNumber) {
                                    //check whether the latest Build of the respective Point Product is available
                                    Integer compatibleDcBuild = getLatestPointProductBuildNo(buildDetails.get(String.valueOf(applyingRMMBuildNo)),true);
                                    // A framework build missing from buildDetails yields null,
                                    // which the helper turns into -1.
                                    Integer compatibleOPMBuild = getLatestPointProductBuildNo(buildDetails.get(String.valueOf(applyingRMMBuildNo)),false);
                                    // The reported compatible build comes from the opposite key:
                                    // the opm list when isDC is true, the dc list otherwise.
                                    compatibleBuildNumber = isDC ? compatibleOPMBuild :compatibleDcBuild;
                                    // A missing or non-numeric latestBuildNumber throws into the
                                    // inner catch.
                                    Integer applyingBuildNumber = Integer.parseInt(latestBuildNumber);
                                    // Worked example: the applying framework build is 105 and
                                    // equals the newest, 105. With isDC true, a dc list ending at
                                    // 1200 and latestBuildNumber 1150, 1200 > 1150 gives
                                    // LATEST_BUILD_AVAILABLE (3). With an applying framework build
                                    // of 103, the result is LATEST_BUILD_AVAILABLE_RMM_FW (4)
                                    // whatever the point-product builds are.
                                    allowStatus = applyingRMMBuildNo == latestApplicableBuildNumber && latestBuild > applyingBuildNumber ? RMMUpdateManagerConstants.LATEST_BUILD_AVAILABLE : RMMUpdateManagerConstants.LATEST_BUILD_AVAILABLE_RMM_FW;
                                } else if (applyingRMMBuildNo > latestApplicableBuildNumber) {
                                    logger.log(Level.INFO,"Applying build number is greater that applicable build number. So deny to apply PPM");
                                    allowStatus = RMMUpdateManagerConstants.DENY_TO_APPLY_PPM;
                                }
                            }
                        } catch (Exception ex) {
                            logger.log(Level.WARNING,"Exception occurred while checking for the compatible latest build : ", ex);
                            allowStatus = RMMUpdateManagerConstants.UNABLE_TO_PROCESS;
                        }
                    } else {
                        logger.log(Level.INFO,"There is no rmm-build-details.json file in customer setup.");
                    }
                    // Any applying framework build higher than the other product's is reported
                    // INCOMPATIBLE, whatever allowStatus became.
                    compatibleStatus = RMMUpdateManagerConstants.INCOMPATIBLE;
                }
            } else {
                logger.log(Level.INFO,"Unable to get the rmm fw build nos in product.");
                allowStatus = RMMUpdateManagerConstants.UNABLE_TO_PROCESS;
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING,"Exception occurred while writing Large network Updates conf file. Exception : ", ex);
            // Failures outside the JSON block, such as missing or non-numeric build numbers, mark
            // both statuses UNABLE_TO_PROCESS.
            allowStatus = RMMUpdateManagerConstants.UNABLE_TO_PROCESS;
            compatibleStatus = RMMUpdateManagerConstants.UNABLE_TO_PROCESS;
        }
        // The map always gets all five keys, each holding an Integer; build numbers that were
        // never set stay -1.
        statusMap.put(RMMUpdateManagerConstants.PPM_STATUS,allowStatus);
        statusMap.put(RMMUpdateManagerConstants.LATEST_DC_BUILD,latestDcBuildAvailable);
        statusMap.put(RMMUpdateManagerConstants.LATEST_OPM_BUILD,latestOPMBuildAvailable);
        statusMap.put(RMMUpdateManagerConstants.COMPATIBILITY_STATUS,compatibleStatus);
        statusMap.put(RMMUpdateManagerConstants.COMPATIBILITY_BUILD_NUMBER,compatibleBuildNumber);
        logger.log(Level.INFO," RMMPPMUpdateUtil : checkForRMMCompatibility() Return Map : "+statusMap.toString());
        return statusMap;
    }

    /**
     * Method to get the Point Product Latest Build Available
     * @param latestApplicableJSON
     * @param isDC
     * @return
     */
    protected int getLatestPointProductBuildNo(org.json.JSONObject latestApplicableJSON,Boolean isDC) {
        logger.log(Level.INFO," RMMPPMUpdateUtil : getLatestPointProductBuildNo : "+latestApplicableJSON);
        // Stays -1 when the JSON is null, which is what callers get for framework builds absent
        // from the version data.
        int latestBuild = -1;
        if (latestApplicableJSON != null) {
            String key = isDC ? "dc" : "opm";
            // getString throws when the dc or opm key is absent.
            String applicableBuilds = latestApplicableJSON.getString(key);
            // Worked example: 1101,1102,1205 splits into three parts and the last, 1205, is
            // returned, so list order matters, not magnitude. An empty value splits into one empty
            // string and parseInt throws, as it does for entries with spaces around them.
            String[] applicableBuildSeries = applicableBuilds.split(",");
            if (applicableBuildSeries.length > 0) {
                latestBuild = Integer.parseInt(applicableBuildSeries[applicableBuildSeries.length - 1]);
            }
        }
        return latestBuild;
    }

    /**
     * Converts the JSON at ppmUpdatesConfFile into properties merged into lnwUpdateConfFile.
     * Returns DOWNLOAD_SUCCESS (1) even when the source file is absent or holds an empty object,
     * and 0 when any step throws.
     */
    public int writeLNWUpdatesConfFileStatus(String ppmUpdatesConfFile, String lnwUpdateConfFile, Boolean isDC) {
        logger.log(Level.INFO, "inside writeLNWUpdatesConfFileStatus: "+ ppmUpdatesConfFile);
        Properties versionProps = new Properties();
        try {
            File lnwUpdatesConfFile = new File(ppmUpdatesConfFile);
            if (lnwUpdatesConfFile.exists()) {
                JSONParser jsonParser = new JSONParser();
                FileReader updatesReader = new FileReader(lnwUpdatesConfFile);
                JSONObject updatesJSON = (JSONObject) jsonParser.parse(updatesReader);
                // An empty JSON object leaves versionProps empty, so nothing is written.
                if (updatesJSON.size() > 0) {
                    Map<String, String> largeNwKeyMap = new HashMap<>();
                    // The LargeNetwork object is read only when isDC is true, and it must then be
                    // present, or the lookups throw and 0 is returned.
                    if (isDC) {
                        largeNwKeyMap.put("BuildNumber", RMMUpdateManagerConstants.LNW_APPLICABLE_BUILD_NUMBER);
                        largeNwKeyMap.put("lnw-computer-count", RMMUpdateManagerConstants.LNW_COMPUTER_COUNT_KEY);
                        JSONObject largeNetworkJSON = (JSONObject) updatesJSON.get(RMMUpdateManagerConstants.LARGE_NETWORK);
                        // Only MajorVersion is cast to String, so it must be a JSON string; the
                        // other parts are appended as text. MajorVersion 10, ServicePack 4 and
                        // HotFix 2 give 1042, and a missing part appears as the text null.
                        String buildNumberOnWebSite = (String)largeNetworkJSON.get(RMMUpdateManagerConstants.MAJOR_VERSION) + largeNetworkJSON.get(RMMUpdateManagerConstants.SERVICE_PACK) + largeNetworkJSON.get(RMMUpdateManagerConstants.HOTFIX);
                        versionProps.put(RMMUpdateManagerConstants.BUILD_NUMBER_ON_WEBSITE,buildNumberOnWebSite);
                        Set<String> largeNwKeySet = largeNwKeyMap.keySet();
                        // The source keys BuildNumber and lnw-computer-count are stored under the
                        // applicable-build-number and lnw-computer-count property names. Absent
                        // values are skipped, and a non-string value makes the cast throw.
                        for (String key : largeNwKeySet) {
                            String largeNwValue = (String) largeNetworkJSON.get(key);
                            if (largeNwValue != null) {
                                versionProps.put(largeNwKeyMap.get(key), largeNwValue);
                            }
                        }
                    }
                    // The timestamp is the time of this conversion, not a value taken from the
                    // JSON, and it is written for both DC and non-DC.
                    versionProps.put(RMMUpdateManagerConstants.UPDATES_LAST_MODIFIED_AT, Long.toString(System.currentTimeMillis()));
                    // The RMMIntegration object is stored as it is; storeProperties writes its
                    // toString, which is the JSON text.
                    if (updatesJSON.containsKey(RMMUpdateManagerConstants.RMM_INTEGRATION)) {
                        versionProps.put(RMMUpdateManagerConstants.RMM_INTEGRATION, updatesJSON.get(RMMUpdateManagerConstants.RMM_INTEGRATION));
                    }
                }
                if (!versionProps.isEmpty()) {
                    storeProperties(versionProps,lnwUpdateConfFile,"write large network properties");
                }
            }
            else {
                logger.log(Level.INFO, "large network conf file doesn't exists in location : "+ ppmUpdatesConfFile);
            }
            return RMMUpdateManagerConstants.DOWNLOAD_SUCCESS;
        }
        catch (Exception ex) {
            logger.log(Level.WARNING,"Exception occurred while writing Large network Updates conf file. Exception : ", ex);
            // 0 differs from both DOWNLOAD_SUCCESS and DOWNLOAD_FAILURE, so callers can tell an
            // exception apart.
            return 0;
        }
    }

    /**
     * Method to get properties from file
     *
     * @param confFileName - name of the file
     * @return props - properties
     */
    public Properties getPropertiesFromFile(String confFileName) {
        // Returns an empty Properties when the file is missing; read errors are only logged.
        Properties props = new Properties();
        FileInputStream fis = null;
        try {
            // Read the configuration file
            if(new File(confFileName).exists()) {
                fis = new FileInputStream(confFileName);
                props.load(fis);
            }
        }
        catch (Exception e) {
            logger.log(Level.WARNING, "Exception PPMMessageLoader : in getPropertiesFromFile() : ", e);
        }
        finally {
            try {
                // Closing happens in finally so the stream is released even when load throws.
                if (fis != null)
                    fis.close();//closing the file stream
            }
            catch (Exception e) {
                logger.log(Level.WARNING, "Exception PPMMessageLoader :"+"getPropertiesFromFile() in closing stream : ", e);
            }
        }
        return props;
    }

    /**
     * Method to write properties to file
     *
     * @param newprops - properties
     * @param confFileName - file name
     * @param comments - comments written to the file
     */
    public void storeProperties(Properties newprops, String confFileName, String comments) {
        // Merges rather than overwrites: existing keys are loaded first, new values replace
        // matching keys, and all other keys are kept.
        Properties props = new Properties();

        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            //load the existing properties
            if(new File(confFileName).exists())
            {
                fis = new FileInputStream(confFileName);
                props.load(fis);
                // Closed before the output stream opens on the same path. The finally block closes
                // it again, which FileInputStream allows.
                fis.close();
            }

            //modify the properties
            Enumeration keys = newprops.propertyNames();
            while(keys.hasMoreElements())
            {
                String key = (String)keys.nextElement();
                // Each value is written through toString, so non-string values such as JSON
                // objects are stored as their text.
                props.setProperty(key, newprops.getOrDefault(key,"").toString());
            }

            //write in to the properties file
            fos = new FileOutputStream(confFileName);
            // store rewrites the whole file, writing the comment and a date header first. A
            // failure is only logged, so callers cannot tell whether the write happened.
            props.store(fos, comments);
            fos.close();
        }

        catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception: ", ex);
        }
        finally {
            try {
                if (fis != null)
                    fis.close();
                if (fos != null)
                    fos.close();
            }
            catch(Exception excep) {}
        }
    }

    /**
     * Method to get product link
     * @return
     */
    public static String getProductLink(){
        // Message-loader key for the fallback link, used when no download URL is configured.
        String productLinkKey = "rmm.ppm.rmm_ppm_website_link";
        try{
            // Depends on the server.home system property; if it is unset, the path begins with the
            // text null.
            String ppmUpdatesConfFile = System.getProperty("server.home")+ File.separator + DCUpdateManagerConstants.LNW_CONF_FILE;
            Properties props = PPMUpdateUtil.getPropertiesFromFile(ppmUpdatesConfFile);
            // The URL is used only when the file exists and has download-URL; otherwise the loader
            // value plus ?dci-upd is returned.
            if(new File(ppmUpdatesConfFile).exists() && props.containsKey("download-URL")){
                String url = props.getProperty("download-URL");
                // replace changes every occurrence of ?dci to ?dci-upd.
                if(url.contains("?dci")){
                    url = url.replace("?dci","?dci-upd");
                }
                return url;
            }
        }catch (Exception ex){
            logger.log(Level.WARNING, "Exception occurred while getting Service Pack link. Exception : ", ex);
        }
        return PPMMessageLoader.getInstance().getValue(productLinkKey)+"?dci-upd";
    }

    /**
     * Method to get product related properties info
     *
     * @param key
     * @return
     */
    public static String getProductProperty(String key)
    {
        String value = null;
        try
        {
            // The file is read again on every call; nothing is cached.
            String fname = System.getProperty("server.home") + File.separator + "conf" + File.separator + "rmm-product.conf";
            logger.log(Level.FINE, "***********getProductProperty***********fname: "+fname);
            Properties props = FileAccessUtil.readProperties(fname);
            value = props.getProperty(key);
            // A missing key gives an empty string, while an exception leaves null, so callers get
            // null only when the read fails.
            if(value == null)
            {
                value = "";
            }
        }
        catch(Exception ex)
        {
            logger.log(Level.WARNING,"Caught exception while getting product property: "+key, ex);
        }
        return value;
    }

}
