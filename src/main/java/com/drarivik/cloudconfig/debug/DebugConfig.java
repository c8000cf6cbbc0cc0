/*
 * Tells whether the running app is debuggable by testing the FLAG_DEBUGGABLE bit of the context
 * held by CloudConfigEnv. It is false before that context is set.
 */
package com.drarivik.cloudconfig.debug;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.drarivik.cloudconfig.env.CloudConfigEnv;

public class DebugConfig {

    /**
     * Whether the app is a debuggable build.
     */
    public static boolean isDebug() {
        Context context = CloudConfigEnv.getContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
