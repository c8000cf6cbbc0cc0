/*
 * Typed accessors over one private SharedPreferences file. getInstance builds a new wrapper on the
 * application context each time. Reads return the given default when a key is absent, and JSON
 * values come back parsed or as null. Writes use apply, so they reach disk asynchronously.
 */
package com.special.wifi.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.special.wifi.common.safe.bridge.ContextBridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Wi-Fi module's stored values, in the preferences file "wifi_prefs".
 */
public class WifiPrefs {
    private final SharedPreferences prefs;

    private WifiPrefs(Context context) {
        prefs = context.getSharedPreferences("wifi_prefs", Context.MODE_PRIVATE);
    }

    /** A view of the application's preferences; the context keeps the file itself loaded once. */
    public static WifiPrefs getInstance() {
        return new WifiPrefs(ContextBridge.getContext());
    }

    /** How often the boost page has been entered. */
    public int getBoostEntryCount() {
        return prefs.getInt("boost_entry_count", 0);
    }

    /** The last boost's result: {"time": ms, "count": n, "improve_percent": p}, or null. */
    public JSONObject getBoostResult() {
        return readJson("boost_result");
    }

    /** The highest mobile speed measured: {"speed": bytes per second, "time": ms}, or null. */
    public JSONObject getMobileMaxSpeed() {
        return readJson("mobile_max_speed");
    }

    public void setPortalPid(int pid) {
        prefs.edit().putInt("portal_pid", pid).apply();
    }

    public void setPublicHintShown(boolean shown) {
        prefs.edit().putBoolean("public_hint_shown", shown).apply();
    }

    public boolean isDeviceCountDisabled() {
        return prefs.getBoolean("device_count_disabled", false);
    }

    /** The device count is shown until its expiry time, when one is stored. */
    public boolean isDeviceCountExpired() {
        long expiry = prefs.getLong("device_count_expiry", 0);
        // A stored 0, or no value, means no expiry. With an expiry of 5000 ms, the count is
        // expired once the clock passes 5000.
        return expiry > 0 && System.currentTimeMillis() > expiry;
    }

    public void setBadSignal(boolean badSignal) {
        prefs.edit().putBoolean("bad_signal", badSignal).apply();
    }

    private JSONObject readJson(String key) {
        String json = prefs.getString(key, null);
        // A missing key and unparsable JSON below both give null, so callers handle a single
        // no-value case.
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
