/*
 * Stand-in for the analytics service, which is not rebuilt here: the record is written to
 * android's Log under the tag "stat".
 */
package com.special.common.stat;

import android.util.Log;

/**
 * Reports that a page was shown.
 */
public class PageReporter {

    public static void report(int page) {
        // Writes one info line; page 7 logs "page page=7".
        Log.i("stat", "page page=" + page);
    }
}
