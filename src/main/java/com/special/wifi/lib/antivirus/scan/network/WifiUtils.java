/*
 * Helpers over Android's Wi-Fi state. They find the current network's name and saved configuration
 * through WifiManager, classify that configuration's security, turn RSSI into bars and format
 * speeds. All are stateless static methods, and each call asks the system service afresh.
 */
package com.special.wifi.lib.antivirus.scan.network;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

public class WifiUtils {
    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_PSK = 2;
    public static final int SECURITY_EAP = 3;
    private static final int MIN_RSSI = -100;
    private static final int MAX_RSSI = -55;

    /**
     * Takes the system service from the application context, whatever context is passed in.
     */
    private static WifiManager wifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** The plain name of the Wi-Fi network in use, or "" when there is none. */
    public static String getCurrentSsid(Context context) {
        WifiInfo info = wifiManager(context).getConnectionInfo();
        return info == null ? "" : decodeSsid(info.getSSID());
    }

    /** The saved configuration of the Wi-Fi network in use, or null. */
    public static WifiConfiguration getCurrentConfiguration(Context context) {
        WifiManager manager = wifiManager(context);
        WifiInfo info = manager.getConnectionInfo();
        // The connection and the saved list are joined by network id. A null list, a null
        // connection or no matching id gives null.
        List<WifiConfiguration> configurations = manager.getConfiguredNetworks();
        if (info == null || configurations == null) {
            return null;
        }
        for (WifiConfiguration configuration : configurations) {
            if (configuration.networkId == info.getNetworkId()) {
                return configuration;
            }
        }
        return null;
    }

    /**
     * Key management is checked in order, so a configuration allowing both WPA_PSK and WPA_EAP
     * counts as PSK. With neither, a key in WEP slot 0 makes it WEP. The configuration must not be
     * null.
     */
    public static int getSecurityType(WifiConfiguration configuration) {
        if (configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return SECURITY_PSK;
        }
        if (configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return SECURITY_EAP;
        }
        return configuration.wepKeys[0] != null ? SECURITY_WEP : SECURITY_NONE;
    }

    public static String removeQuotes(String text) {
        // Strips exactly one pair of quotes. A lone quote mark (length 1), or text quoted on one
        // side only, comes back unchanged.
        if (text != null && text.length() > 1 && text.startsWith("\"") && text.endsWith("\"")) {
            return text.substring(1, text.length() - 1);
        }
        return text;
    }

    /**
     * An SSID in Android's stored form, quoted text or bare hex bytes, to its plain name; null
     * gives "".
     */
    public static String decodeSsid(String ssid) {
        if (ssid == null) {
            return "";
        }
        if (ssid.startsWith("\"")) {
            return removeQuotes(ssid);
        }
        // Only unquoted text of even length made purely of hex digits is read as bytes, two digits
        // each, then decoded as UTF-8. For example, "4869" gives bytes 0x48 0x69, the text "Hi".
        // Any other unquoted text is returned as it is.
        if (ssid.length() > 0 && ssid.length() % 2 == 0 && ssid.matches("[0-9a-fA-F]+")) {
            byte[] bytes = new byte[ssid.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(ssid.substring(2 * i, 2 * i + 2), 16);
            }
            return new String(bytes, StandardCharsets.UTF_8);
        }
        return ssid;
    }

    /**
     * The signal strength as a level from 0 to levels - 1, linear from -100 dBm (0) to -55 dBm
     * (the top level), as Android counts its bars.
     */
    public static int calculateSignalLevel(int rssi, int levels) {
        if (rssi <= MIN_RSSI) {
            return 0;
        }
        if (rssi >= MAX_RSSI) {
            return levels - 1;
        }
        // Integer division truncates. For example, rssi -70 with 5 levels gives 30 × 4 / 45 = 2,
        // while -100 or below gives 0 and -55 or above gives 4.
        return (rssi - MIN_RSSI) * (levels - 1) / (MAX_RSSI - MIN_RSSI);
    }

    /**
     * A speed in bits per second, in the largest unit it reaches: bps, Kbps, Mbps or Gbps (steps
     * of 1000).
     */
    public static class SpeedValue {
        private static final String[] UNITS = {"bps", "Kbps", "Mbps", "Gbps"};
        private double value;
        private int unit;

        public SpeedValue(long bitsPerSecond) {
            value = bitsPerSecond;
            // Divides by 1000 until the value is below 1000 or the unit is Gbps. So 12345678 bps
            // becomes 12.345678 Mbps, and 5000000000000 bps stops at 5000 Gbps. Negative speeds
            // stay in bps.
            while (value >= 1000 && unit < UNITS.length - 1) {
                value /= 1000;
                unit++;
            }
        }

        /** The value in getUnit()'s unit, with two decimals or as a whole number. */
        public String getValue(boolean decimals) {
            // The default locale picks the decimal mark. With decimals, 12.345678 prints as 12.35
            // in an English locale.
            return String.format(Locale.getDefault(), decimals ? "%.2f" : "%.0f", value);
        }

        public String getUnit() {
            return UNITS[unit];
        }
    }
}
