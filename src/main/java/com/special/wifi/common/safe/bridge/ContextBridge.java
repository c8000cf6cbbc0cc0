/*
 * Static access to the context BaseApplication stores in onCreate. It is null before that.
 */
package com.special.wifi.common.safe.bridge;

import android.content.Context;

import com.special.base.application.BaseApplication;

public class ContextBridge {

    /** The application context. */
    public static Context getContext() {
        return BaseApplication.getAppContext();
    }
}
