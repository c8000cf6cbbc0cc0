/*
 * Single-method hook that hands a query's cursor to the code that reads it.
 */
package com.special.wifi.common.db.query;

import android.database.Cursor;

/**
 * Receives a query's cursor, and closes it.
 */
public interface CursorCallback {

    void onCursor(Cursor cursor);
}
