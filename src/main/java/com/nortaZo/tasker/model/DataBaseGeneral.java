package com.nortaZo.tasker.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens the app's database through DatabaseHelper, which creates the tables on first open.
 */
public abstract class DataBaseGeneral {
    private static final String DB_NAME = "tasker.db";
    private static final int DB_VERSION = 2;
    protected SQLiteDatabase db;
    protected Context context;

    protected void setContext(Context context) {
        this.context = context;
    }

    protected void open() {
        db = new DatabaseHelper(context, DB_NAME, null, DB_VERSION).getWritableDatabase();
    }
}
