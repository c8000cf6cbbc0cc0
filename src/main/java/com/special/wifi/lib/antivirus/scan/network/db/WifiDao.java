/*
 * Opens the SQLite file "wifi.db" at schema version 1 and creates the Wi-Fi table from WifiTable's
 * column list on first open. It also lends callers a cursor over all rows of that table.
 */
package com.special.wifi.lib.antivirus.scan.network.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.special.wifi.common.db.query.CursorCallback;
import com.special.wifi.common.safe.bridge.ContextBridge;

/**
 * The Wi-Fi database ("wifi.db").
 */
public class WifiDao extends SQLiteOpenHelper {
    private static WifiDao instance;
    private final Context context;

    private WifiDao(Context context) {
        super(context, "wifi.db", null, 1);
        this.context = context;
    }

    /** One helper for the application context in use. */
    public static synchronized WifiDao getInstance() {
        Context context = ContextBridge.getContext();
        // The helper is rebuilt whenever ContextBridge returns a different context object,
        // compared by identity. This keeps the cached helper tied to the current context.
        if (instance == null || instance.context != context) {
            instance = new WifiDao(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(WifiTable.createSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Hands a cursor over every row, columns in WifiTable.Column's order, to the callback. */
    public void queryAll(CursorCallback callback) {
        // The query has no selection, grouping or order, so rows come in SQLite's own order. The
        // callback receives the open cursor.
        callback.onCursor(getReadableDatabase().query(WifiTable.NAME, WifiTable.columns(),
                null, null, null, null, null));
    }
}
