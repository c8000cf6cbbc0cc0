/*
 * Runtime permission flow over one KsBaseActivity. request splits the asked permissions into
 * granted and missing ones. It answers at once when none are missing; otherwise it parks the
 * callback and the partial results until the activity forwards the system's answer. Only one
 * request is tracked, so a second request before the answer replaces the parked callback.
 */
package com.special.wifi.common.controls.dynamicpermissions.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.special.wifi.common.safe.bridge.KsBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks an activity's runtime permissions and hands the answers to a callback. Permissions that
 * are not yet granted go through the activity's requestPermissions; the activity hands the
 * system's answer back to onRequestPermissionsResult.
 */
public class PermissionHelper {
    /**
     * A fixed code, so answers to the activity's other permission requests are ignored here.
     */
    private static final int REQUEST_CODE = 0x5e1;

    public interface Callback {
        void onResult(Map<String, PermissionResult> permissions);
    }

    private final KsBaseActivity activity;
    private Callback pendingCallback;
    private Map<String, PermissionResult> pendingResults;

    public PermissionHelper(KsBaseActivity activity) {
        this.activity = activity;
        // Registers itself on the activity so that answers reach this helper. A later helper on
        // the same activity replaces this one.
        activity.setPermissionHelper(this);
    }

    public static boolean checkPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasPermission(Context context, String permission) {
        return checkPermission(context, permission);
    }

    public void request(Callback callback, String... permissions) {
        Map<String, PermissionResult> results = new HashMap<>();
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (checkPermission(activity, permission)) {
                results.put(permission, PermissionResult.GRANTED);
            } else {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // When everything is already granted, the callback runs before request returns.
            callback.onResult(results);
            return;
        }
        pendingCallback = callback;
        pendingResults = results;
        // Only missing permissions are asked. For example, asking CAMERA and LOCATION with CAMERA
        // held sends only LOCATION, but the callback later gets both.
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Callback callback = pendingCallback;
        // Empty answers are the system cancelling a request made while another was pending:
        // the pending one's answer is still to come.
        if (requestCode != REQUEST_CODE || callback == null || permissions.length == 0) {
            return;
        }
        Map<String, PermissionResult> results = pendingResults;
        // Cleared before the callback runs, so the callback may start a new request.
        pendingCallback = null;
        pendingResults = null;
        for (int i = 0; i < permissions.length; i++) {
            PermissionResult result;
            // A permission with no matching grant entry counts as not granted.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                result = PermissionResult.GRANTED;
            } else if (activity.shouldShowRequestPermissionRationale(permissions[i])) {
                result = PermissionResult.DENIED;
            } else {
                result = PermissionResult.REJECTED;
            }
            results.put(permissions[i], result);
        }
        callback.onResult(results);
    }
}
