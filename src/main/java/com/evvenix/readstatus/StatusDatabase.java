/*
 * Keeps one SQLiteOpenHelper per process, made lazily by getInstance, and hands callers such as
 * ResponseCache its writable database. onCreate makes the status table, keyed by id and status
 * type, and the response_cache table, keyed by URL.
 */
package com.evvenix.readstatus;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database: read states (table status) and cached API replies (table
 * response_cache). One instance per process.
 */
public class StatusDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "status.db";

    private static final int DATABASE_VERSION = 1;

    private static StatusDatabase instance;

    public static synchronized StatusDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the process-wide instance from holding on to an
            // activity passed in.
            instance = new StatusDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private StatusDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public SQLiteDatabase getDatabase() {
        // The first call opens or creates the file, running onCreate; failures throw, which
        // ResponseCache catches.
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS status (_id TEXT NOT NULL, status_type INTEGER NOT NULL, "
                + "read INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (_id, status_type))");
        db.execSQL("CREATE TABLE IF NOT EXISTS response_cache (url TEXT PRIMARY KEY, type INTEGER NOT NULL, "
                + "response TEXT, time INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The IF NOT EXISTS statements only add missing tables; existing ones keep their columns
        // and rows.
        onCreate(db);
    }
}
