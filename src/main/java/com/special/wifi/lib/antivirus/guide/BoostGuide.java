/*
 * Stores the flag under "enabled" with apply. The context comes from ContextBridge, so
 * BaseApplication.onCreate must have run first.
 */
package com.special.wifi.lib.antivirus.guide;

import android.content.Context;

import com.special.wifi.common.safe.bridge.ContextBridge;

/**
 * Whether the boost guide is offered; kept in the preferences file "boost_guide".
 */
public class BoostGuide {

    public static void setEnabled(boolean enabled) {
        ContextBridge.getContext().getSharedPreferences("boost_guide", Context.MODE_PRIVATE)
                .edit().putBoolean("enabled", enabled).apply();
    }
}
