/*
 * Base activity that returns itself as a Context, sets the status bar colour and forwards
 * permission answers to the PermissionHelper registered on it.
 */
package com.special.wifi.common.safe.bridge;

import android.app.Activity;
import android.content.Context;

import com.special.wifi.common.controls.dynamicpermissions.permission.PermissionHelper;

/**
 * The app's base activity.
 */
public class KsBaseActivity extends Activity {
    private PermissionHelper permissionHelper;

    public Context getContext() {
        return this;
    }

    public void applyStatusColor(int color) {
        getWindow().setStatusBarColor(color);
    }

    public void setPermissionHelper(PermissionHelper helper) {
        permissionHelper = helper;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // With no helper registered, answers stop at the superclass.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
