package com.drarivik.cloudconfig.deepcloudconfig;

import com.drarivik.cloudconfig.model.ConfigInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Static read-only entry points over the local config cache.
 */
public class CloudConfigFacade {

    /**
     * Whole section as one raw string, or null when the section is absent.
     */
    public static String getData(int configID, String sectionName){
        return CloudConfigCache.getInstance().getRawValue(configID, sectionName);
    }

    /**
     * Returns null, not an empty list, when the section has no data. Otherwise returns a
     * one-element list holding the section string.
     */
    public static List<String> getDatas(int configID, String sectionName){
        List<ConfigInfo> configs = CloudConfigCache.getInstance().getConfigInfos(configID, sectionName);
        return parseString(configs);
    }

    /**
     * 支持 key
     * @param configID
     * @param sectionName
     * @param key
     * @param defaultValue
     * @return String
     */
    public static String getStringValue(int configID, String sectionName, String key, String defaultValue){

        // Typed getters return defaultValue when the key is absent or its text does not parse as
        // the requested type.
        return ConfigValueReader.getString(configID, sectionName, key, defaultValue);
    }

    /**
     * 支持 key
     * @param configID
     * @param sectionName
     * @param key
     * @param defaultValue
     * @return int
     */
    public static int getIntValue(int configID, String sectionName, String key, int defaultValue){
        return ConfigValueReader.getInt(configID, sectionName, key, defaultValue);
    }

    /**
     * 支持 key
     * @param configID
     * @param sectionName
     * @param key
     * @param defaultValue
     * @return long
     */
    public static long getLongValue(int configID, String sectionName, String key, long defaultValue){
        return ConfigValueReader.getLong(configID, sectionName, key, defaultValue);
    }

    /**
     * 支持 key
     * @param configID
     * @param sectionName
     * @param key
     * @param defaultValue
     * @return boolean
     */
    public static boolean getBooleanValue(int configID, String sectionName, String key, boolean defaultValue){
        return ConfigValueReader.getBoolean(configID, sectionName, key, defaultValue);
    }

    /**
     * 支持 key
     * @param configID
     * @param sectionName
     * @param key
     * @param defaultValue
     * @return double
     */
    public static double getDoubleValue(int configID, String sectionName, String key, double defaultValue){

        return ConfigValueReader.getDouble(configID, sectionName, key, defaultValue);
    }

    /**
     * 支持 key
     * @param configID
     * @param sectionName
     * @param key
     * @param defaultValue
     * @return float
     */
    public static float getFloatValue(int configID, String sectionName, String key, float defaultValue){

        return ConfigValueReader.getFloat(configID, sectionName, key, defaultValue);
    }


    /**
     * Null and empty input both yield null.
     */
    private static List<String> parseString(List<ConfigInfo> configs) {
        List<String> listStr = null;
        if (configs != null && configs.size() > 0) {
            listStr = new ArrayList<String>();
            for (ConfigInfo data : configs) {
                listStr.add(data.getKeyValue());
            }
        }
        return listStr;
    }
}
