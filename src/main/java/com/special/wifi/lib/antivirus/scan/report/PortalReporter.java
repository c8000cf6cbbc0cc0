/*
 * Stand-in for the analytics service, which is not rebuilt here: the record is written to
 * android's Log under the tag "stat".
 */
package com.special.wifi.lib.antivirus.scan.report;

import android.util.Log;

/**
 * Reports the portal page's show and clicks, by entry source.
 */
public class PortalReporter {

    /**
     * Writes one info line; for example, enterFrom 5 and action 2 give "portal show enter_from=5
     * action=2". The byte prints as a signed decimal.
     */
    public static void reportShow(int enterFrom, byte action) {
        Log.i("stat", "portal show enter_from=" + enterFrom + " action=" + action);
    }

    /**
     * Same line shape for a click, with "click" and "button=" instead.
     */
    public static void reportClick(int enterFrom, byte button) {
        Log.i("stat", "portal click enter_from=" + enterFrom + " button=" + button);
    }
}
