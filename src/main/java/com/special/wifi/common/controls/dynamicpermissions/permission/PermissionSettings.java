/*
 * Opens the system screen where the app's permissions can be changed.
 */
package com.special.wifi.common.controls.dynamicpermissions.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PermissionSettings {

    /**
     * Opens the app's page in the system settings, where a permission denied for good can still
     * be granted.
     */
    public static void openSettings(Activity activity, String permission) {
        // The details page is chosen by a "package" URI built from this app's package name.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
