/*
 * Static schema and write helpers for the tags table, where each row links one tag string to a
 * task through task_pk. The CREATE statement lists pk, task_pk and tag in the order of the
 * *_COLUMN indexes. Every helper takes the database to act on, so the class holds no state.
 */
package com.nortaZo.tasker.model;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DataBaseTag {

    public static final String TAG = "tasker.model.DataBaseTags";

    public static final String DB_TAGS_TABLE = "tags";

    public static final String PK = "pk";
    public static final int PK_COLUMN = 0;
    public static final String PK_OPTIONS = "INTEGER PRIMARY KEY";

    public static final String KEY_TASK_PK = "task_pk";
    public static final int TASK_PK_COLUMN = 1;
    public static final String TASK_PK_OPTIONS = "INTEGER";

    public static final String KEY_TAG = "tag";
    public static final int TAG_COLUMN = 2;
    public static final String TAG_OPTIONS = "TEXT NOT NULL";

    public static final String DB_CREATE_TAG_TABLE =
            "CREATE TABLE " + DB_TAGS_TABLE + "("
                    + PK + " " + PK_OPTIONS + ", "
                    + KEY_TASK_PK + " " + TASK_PK_OPTIONS + ", "
                    + KEY_TAG + " " + TAG_OPTIONS
                    + ");";

    public static final String DB_DESTROY_TAG_TABLE = "DROP TABLE IF EXISTS " + DB_TAGS_TABLE;

    public static void clearTable(SQLiteDatabase db){
        // Deletes all rows but keeps the table.
        db.delete(DB_TAGS_TABLE, null, null);
    }

    public static long insertTag(SQLiteDatabase db, Integer task_pk, String tag){
        ContentValues newTag = new ContentValues();
        newTag.put(KEY_TASK_PK, task_pk);
        newTag.put(KEY_TAG, tag);

        Log.i(TAG, "insert Tag");

        // Returns the new row id, or -1 if the insert fails, for example when tag is null, since
        // that column is NOT NULL.
        return db.insert(DB_TAGS_TABLE, null, newTag);
    }

    public static long updateTag(SQLiteDatabase db, Long pk, Integer task_pk, String tag){
        ContentValues newTag = new ContentValues();
        newTag.put(KEY_TASK_PK, task_pk);
        newTag.put(KEY_TAG, tag);

        Log.i(TAG, "update Tag");

        // Overwrites task_pk and tag of the row with this pk and returns the number of changed
        // rows, 0 if none matched.
        return db.update(DB_TAGS_TABLE, newTag, PK + "=?", new String[]{String.valueOf(pk)});
    }
}
