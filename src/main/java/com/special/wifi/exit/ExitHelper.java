package com.special.wifi.exit;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * How a page is left, by where it was entered from. Each exit is recorded to android's Log under
 * the tag "exit".
 */
public class ExitHelper {

    /**
     * A page opened from a notification is alone in its task: leaving it goes to the app's own
     * start page, when the app has one.
     */
    public static void exitFromNotification(Activity activity) {
        Log.i("exit", "notification");
        Intent home = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (activity.isTaskRoot() && home != null) {
            activity.startActivity(home);
        }
    }

    public static void exitFromSwitch() {
        Log.i("exit", "switch");
    }

    public static void exitDefault() {
        Log.i("exit", "default");
    }
}
