/*
 * Classifies the active network into this module's own type codes and reads the operator name.
 * getNetworkType asks ConnectivityManager for the active network and returns TYPE_NONE when there
 * is none or it is not connected. It then separates Wi-Fi, non-mobile networks and the mobile
 * generations by subtype. The remaining helpers only test those codes.
 */
package com.special.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {
    /**
     * The codes are ordered so that the mobile generations form the unbroken range 2 to 4 that
     * isMobileNetwork checks.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_2G = 2;
    public static final int TYPE_3G = 3;
    public static final int TYPE_4G = 4;
    /** Any other network: ethernet, 5G, an unknown mobile kind. */
    public static final int TYPE_OTHER = 5;

    public static boolean isNetworkConnected(Context context) {
        return getNetworkType(context) != TYPE_NONE;
    }

    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated the same as having no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return TYPE_OTHER;
        }
        // Mobile subtypes are grouped by generation. Any subtype not listed falls to TYPE_OTHER,
        // which is 5 and lies outside the range isMobileNetwork accepts.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return TYPE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return TYPE_4G;
            default:
                return TYPE_OTHER;
        }
    }

    public static boolean isMobileNetwork(int type) {
        return type >= TYPE_2G && type <= TYPE_4G;
    }

    public static boolean isWifiNetwork(int type) {
        return type == TYPE_WIFI;
    }

    public static String getOperatorName(Context context, String defaultName) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = manager == null ? null : manager.getNetworkOperatorName();
        // A missing telephony service and an empty name both give defaultName.
        return StringUtils.isEmpty(name) ? defaultName : name;
    }
}
