/*
 * Stand-in for the analytics service, which is not rebuilt here: the record is written to
 * android's Log under the tag "stat".
 */
package com.special.base.stat;

import android.util.Log;

/**
 * Records from which source a page was entered.
 */
public class SourceRecorder {
    /**
     * One shared instance, which keeps no state.
     */
    private static final SourceRecorder INSTANCE = new SourceRecorder();

    public static SourceRecorder getInstance() {
        return INSTANCE;
    }

    /**
     * Writes one info line: page 2 and source 5 log "source page=2 source=5".
     */
    public void record(int page, int source) {
        Log.i("stat", "source page=" + page + " source=" + source);
    }
}
