/*
 * Sets up the Robolectric shadows the portal page reads: connectivity, the Wi-Fi connection info,
 * saved configuration and DHCP, the telephony operator, and the location grant. It also holds the
 * page's own start intent. wifi() builds on network() and rssi(). PortalRun sets the network and
 * the grant before calling open().
 */
package com.special.wifi.lib.antivirus.scan.network.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The Android host's part in running the portal page: the network the device is on, the
 * location permission as a user grants it, and the page started as launch() starts it.
 */
final class PortalHost {
    static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static WifiManager wifiManager() {
        return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
    }

    /** Wi-Fi with the given SSID and RSSI; its DHCP info gives the loopback subnet 127.0.0.0/24. */
    static void wifi(String ssid, int rssi, boolean secured) {
        network(ConnectivityManager.TYPE_WIFI, 0);
        WifiConfiguration config = new WifiConfiguration();
        // The saved SSID is quoted, as Android stores it, while the connection info gets the bare
        // name.
        config.SSID = "\"" + ssid + "\"";
        config.allowedKeyManagement.set(secured ? WifiConfiguration.KeyMgmt.WPA_PSK : WifiConfiguration.KeyMgmt.NONE);
        // The id from addNetwork is put on the connection info, so
        // WifiUtils.getCurrentConfiguration can match the two by network id.
        int networkId = wifiManager().addNetwork(config);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(networkId);
        shadowOf(wifiManager()).setConnectionInfo(info);
        // rssi() reads back the connection info set just above, so it must come after
        // setConnectionInfo.
        rssi(rssi);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F;
        dhcp.netmask = 0x00FFFFFF;
        shadowOf(wifiManager()).setDhcpInfo(dhcp);
    }

    static void rssi(int rssi) {
        // Changes the RSSI on the current connection info and sets that info again, so later reads
        // see the new strength.
        WifiInfo info = wifiManager().getConnectionInfo();
        shadowOf(info).setRssi(rssi);
        shadowOf(wifiManager()).setConnectionInfo(info);
    }

    /** Mobile data of a TelephonyManager network type, from the operator "Carrier". */
    static void mobile(int networkType) {
        // The network type goes in as the NetworkInfo subtype, e.g.
        // TelephonyManager.NETWORK_TYPE_LTE.
        network(ConnectivityManager.TYPE_MOBILE, networkType);
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Carrier");
    }

    /** A connection of another kind (ConnectivityManager type), or none with -1. */
    static void network(int type, int subtype) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type sets no active network at all. Any other type gives a connected,
        // available NetworkInfo of that type and subtype.
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    static void grantLocation() {
        shadowOf(app()).grantPermissions(LOCATION);
    }

    /**
     * Starts the page as WifiSpeedTestPortalActivity.launch does, through to resumed. Frames come
     * only as the clock is moved on: the page's ring animation restarts itself for ever, and a
     * free-running vsync would keep the looper busy without end.
     */
    static ActivityController<WifiSpeedTestPortalActivity> open(int enterFrom) {
        ShadowChoreographer.setPaused(true);
        WifiSpeedTestPortalActivity.launch(app(), enterFrom);
        // The intent that launch() recorded is reused, so the page gets the same extras, such as
        // enterFrom. setup() then takes it through create, start and resume and makes it visible.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return Robolectric.buildActivity(WifiSpeedTestPortalActivity.class, intent).setup();
    }
}
