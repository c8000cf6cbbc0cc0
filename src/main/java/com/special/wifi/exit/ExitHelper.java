/*
 * Three static exit hooks, each writing one fixed info line: "notification", "switch" or
 * "default". They return nothing and change no state.
 */
package com.special.wifi.exit;

import android.app.Activity;
import android.util.Log;

/**
 * How a page is left, by where it was entered from: each exit is recorded to android's Log under
 * the tag "exit"; the page finishes itself.
 */
public class ExitHelper {

    public static void exitFromNotification(Activity activity) {
        Log.i("exit", "notification");
    }

    public static void exitFromSwitch() {
        Log.i("exit", "switch");
    }

    public static void exitDefault() {
        Log.i("exit", "default");
    }
}
