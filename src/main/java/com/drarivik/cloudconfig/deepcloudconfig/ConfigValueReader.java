/*
 * Reads one keyed config value from CloudConfigCache and converts it to the requested type. Each
 * getter fetches the raw string through readRawValue. It returns defaultValue when the key is
 * absent or, for numeric types, when parsing fails.
 */
package com.drarivik.cloudconfig.deepcloudconfig;

class ConfigValueReader {
    public static String getString(Integer configID, String sectionName, String key, String defaultValue) {
        String value = readRawValue(configID, sectionName, key);
        return value != null ? value : defaultValue;
    }

    public static int getInt(Integer configID, String sectionName, String key, int defaultValue) {
        String value = readRawValue(configID, sectionName, key);
        if (value != null) {
            try {
                // Integer.parseInt does not trim or accept fractions, so " 5" or "3.5" throws and
                // the default is returned.
                return Integer.parseInt(value);
            } catch (Exception e) {
            }
        }
        return defaultValue;
    }

    public static long getLong(Integer configID, String sectionName, String key, long defaultValue) {
        String value = readRawValue(configID, sectionName, key);
        if (value != null) {
            try {
                return Long.parseLong(value);
            } catch (Exception e) {
            }
        }
        return defaultValue;
    }

    public static boolean getBoolean(Integer configID, String sectionName, String key, boolean defaultValue) {
        String value = readRawValue(configID, sectionName, key);
        if (value != null) {
            try {
                // parseBoolean never throws: only "true" in any letter case gives true, so a
                // stored "yes" yields false, not defaultValue.
                return Boolean.parseBoolean(value);
            } catch (Exception e) {
            }
        }
        return defaultValue;
    }

    public static double getDouble(Integer configID, String sectionName, String key, double defaultValue) {
        String value = readRawValue(configID, sectionName, key);
        if (value != null) {
            try {
                return Double.parseDouble(value);
            } catch (Exception e) {
            }
        }
        return defaultValue;
    }

    public static float getFloat(Integer configID, String sectionName, String key, float defaultValue) {
        String value = readRawValue(configID, sectionName, key);
        if (value != null) {
            try {
                // Float.parseFloat trims surrounding whitespace, so " 2.5" parses to 2.5.
                return Float.parseFloat(value);
            } catch (Exception e) {
            }
        }
        return defaultValue;
    }

    /**
     * Synchronized on the class, so reads through this reader reach the store one at a time.
     */
    private static synchronized String readRawValue(Integer configID, String sectionName, String key) {
        return CloudConfigCache.getInstance().getConfigValue(configID, sectionName, key);
    }
}
