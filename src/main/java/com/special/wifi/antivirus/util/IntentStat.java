/*
 * Stand-in for the analytics service, which is not rebuilt here: the record is written to
 * android's Log under the tag "stat".
 */
package com.special.wifi.antivirus.util;

import android.content.Intent;
import android.util.Log;

/**
 * Reports the intent a page was opened with.
 */
public class IntentStat {

    public static void report(Intent intent) {
        // Writes one info line holding the intent's toString text, and leaves the intent
        // unchanged.
        Log.i("stat", "intent " + intent);
    }
}
