/*
 * Reads the speed-test portal's boost settings from cloud config func 9, section "wifi". Each
 * reader falls back to its own default when the key is absent.
 */
package com.special.wifi.lib.antivirus.scan.network;

import com.drarivik.cloudconfig.deepcloudconfig.CloudConfigFacade;

/**
 * Cloud settings of the boost entry (func 9, section "wifi").
 */
public class BoostConfig {

    public static boolean isEnabled() {
        return CloudConfigFacade.getBooleanValue(9, "wifi", "wifi_speed_test_portal_boost_enabled", true);
    }

    /** How long a boost result counts as recent, in ms; the cloud value is in hours (default 24). */
    public static long getValidDuration() {
        // With the default of 24 hours this gives 3600000 × 24 = 86400000 ms. The long factor
        // keeps the product in long arithmetic.
        return 3600000L * CloudConfigFacade.getLongValue(9, "wifi", "wifi_speed_test_portal_boost_valid_hours", 24);
    }

    /** A boost result must count more than this many items to be shown. */
    public static int getMinCount() {
        return CloudConfigFacade.getIntValue(9, "wifi", "wifi_speed_test_portal_boost_min_count", 0);
    }
}
