/*
 * Builds the connections, tasks and tag tables when the database file is first created. On a
 * version change from 1 to 2, it adds only the tag table.
 */
package com.nortaZo.tasker.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Opens the database and creates the connections, tasks and tags tables on first open.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public final static String TAG = "DATABASE_HELPER";

    /**
     * The version is passed through to SQLiteOpenHelper, and raising it makes onUpgrade run on the
     * next open.
     */
    public DatabaseHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DataBaseConnections.DB_CREATE_CONNECTIONS_TABLE);
        db.execSQL(DataBaseTasks.DB_CREATE_TABLE);
        db.execSQL(DataBaseTag.DB_CREATE_TAG_TABLE);
        Log.d(TAG, "Database creating...");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Only this exact version pair runs any SQL. Any other version change leaves the tables
        // and their data as they are.
        if (oldVersion == 1 && newVersion == 2) {
            db.execSQL(DataBaseTag.DB_CREATE_TAG_TABLE);
        }


        Log.d(TAG, "Database updating...");
        Log.d(TAG, "All data is lost.");
    }

}
