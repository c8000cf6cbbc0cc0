/*
 * Application whose onCreate sets up process-wide state before the app's components run. It sets
 * the static app context, MMKV, the cloud config environment and the router, then asks a service
 * to update the cloud config.
 */
package com.special.base.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drarivik.cloudconfig.deepcloudconfig.WifiCloudCfgIntentService;
import com.drarivik.cloudconfig.env.CloudConfigEnv;
import com.special.connector.result.ResultProvider;
import com.tencent.mmkv.MMKV;

import java.util.Collections;

/**
 * The app's Application: its onCreate is the app's start.
 */
public class BaseApplication extends Application {
    private static Context sAppContext;

    public static Context getAppContext() {
        return sAppContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();
        MMKV.initialize(this);
        CloudConfigEnv.init(this, "wifi");
        // Registers ResultProvider as the class reached at "/result/service".
        ARouter.init(Collections.<String, Class<?>>singletonMap("/result/service", ResultProvider.class));
        // Started last, so the state set up above already exists when the update request runs.
        startService(new Intent(this, WifiCloudCfgIntentService.class)
                .setAction("com.alterel.service.ACTION_UPDATE_CLOUD_CFG"));
    }
}
