/*
 * Handles intents on the IntentService worker thread, starting a CloudConfigUpdater update when
 * the cloud-config update action arrives; null intents and other actions are ignored.
 */
package com.drarivik.cloudconfig.deepcloudconfig;

import android.app.IntentService;
import android.content.Intent;

public class WifiCloudCfgIntentService extends IntentService {
    public WifiCloudCfgIntentService() {
        super("CloudCfgService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent == null) {
            return;
        }
        if("com.alterel.service.ACTION_UPDATE_CLOUD_CFG".equals(intent.getAction())) {
            CloudConfigUpdater.getInstance().update(true);
        }
    }
}
