/*
 * Thin helpers that start activities from any kind of context.
 */
package com.special.common.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ActivityLauncher {

    public static void startActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }

    /**
     * Also starts from a context that is not an Activity, which needs a new task.
     */
    public static void startActivityCompat(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // A non-activity context, such as the application or a service, has no task to put the
            // activity in, and Android refuses the start without this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
