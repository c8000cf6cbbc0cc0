/*
 * Static holder for the cloud config context and storage prefix. Both stay null until init runs.
 */
package com.drarivik.cloudconfig.env;

import android.content.Context;

/**
 * Where the config cache keeps its store; set once by the app's start.
 */
public class CloudConfigEnv {
    private static Context sContext;
    private static String sStoragePrefix;

    public static void init(Context context, String storagePrefix) {
        // Stores the application context, not the one passed, so no activity is held.
        sContext = context.getApplicationContext();
        sStoragePrefix = storagePrefix;
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getStoragePrefix() {
        return sStoragePrefix;
    }
}
