/*
 * Writes debug lines only when DebugConfig reports a debuggable build, and otherwise drops them.
 */
package com.drarivik.cloudconfig.util;

import android.util.Log;

import com.drarivik.cloudconfig.debug.DebugConfig;

public class CloudConfigLog {

    public static void log(String tag, String msg) {
        if (DebugConfig.isDebug()) {
            Log.d(tag, msg);
        }
    }
}
