/*
 * Static helpers for the SQLite "tasks" table that work on a SQLiteDatabase the caller supplies.
 * The name and type constants are joined into DB_CREATE_TABLE, and the *_COLUMN indices give the
 * positions of those same columns in cursors from SELECT * or t.*. Writes go through
 * ContentValues, and reads return raw Cursors that the caller must position and close. The two
 * owner-based listings join the connections table and build their filter from a hidden flag and
 * their ORDER BY from setOrderString.
 */
package com.nortaZo.tasker.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DataBaseTasks {

    private static final String TAG = "com.nortaZo.tasker.model";

    // String constants
    public static final String DB_TASK_TABLE = "tasks";

    /**
     * These indices follow the column order in DB_CREATE_TABLE, so reordering or adding a column
     * there means renumbering here. In the joined listings t.* comes first, so 0 to 12 still hold
     * there, with cName at 13 and cMail at 14.
     */
    public static final int PK_COLUMN = 0;
    public static final int FK_COLUMN = 1;
    public static final int NAME_COLUMN = 2;
    public static final int DESC_COLUMN = 3;
    public static final int DEADLINE_COLUMN = 4;
    public static final int DEADLINE_TIME_COLUMN = 5;
    public static final int MAKER_COLUMN = 6;
    public static final int OWNER_COLUMN = 7;
    public static final int STATUS_COLUMN = 8;
    public static final int FINISHED_COLUMN = 9;
    public static final int SYNCHRONIZATION_STATUS_COLUMN = 10;
    public static final int HIDDEN_COLUMN = 11;
    public static final int DELETED_COLUMN = 12;

    public static final String PK = "pk";
    public static final String PK_OPTIONS = "INTEGER PRIMARY KEY";

    public static final String FK = "fk";
    public static final String FK_OPTIONS = "INTEGER";

    public static final String KEY_NAME = "name";
    public static final String NAME_OPTIONS = "TEXT NOT NULL";

    public static final String KEY_DESC = "desc";
    public static final String DESC_OPTIONS = "TEXT";

    public static final String KEY_DEADLINE = "deadline";
    public static final String DEADLINE_OPTIONS = "INT8 UNSIGNED";

    public static final String KEY_DEADLINE_TIME = "deadline_time";
    public static final String DEADLINE_TIME_OPTIONS = "INTEGRER";

    public static final String KEY_MAKER = "maker";
    public static final String MAKER_OPTIONS = "INTEGRER";

    public static final String KEY_OWNER = "owner";
    public static final String OWNER_OPTIONS = "INTEGRER";

    public static final String KEY_STATUS = "status";
    public static final String STATUS_OPTIONS = "INTEGER";

    public static final String KEY_FINISHED = "finished";
    public static final String FINISHED_OPTIONS = "INTEGER";

    public static final String KEY_SYNCHRONIZATION_STATUS = "synchronization";
    public static final String SYNCHRONIZATION_STATUS_OPTIONS = "INTEGER";

    public static final String KEY_HIDDEN = "hidden";
    public static final String HIDDEN_OPTIONS = "INTEGER";

    public static final String KEY_DELETED = "deleted";
    public static final String DELETED_OPTIONS = "INTEGER";

    public final static String LOG_CAT_TAG_NAME = "com.nortaZo.tasker.model.DataBaseTasks";

    // commands
    public static final String DB_CREATE_TABLE =
            "CREATE TABLE " + DB_TASK_TABLE +
                    "(" +
                    PK + " " + PK_OPTIONS + ", " +
                    FK + " " + FK_OPTIONS + ", " +
                    KEY_NAME + " " + NAME_OPTIONS + ", " +
                    KEY_DESC + " " + DESC_OPTIONS + ", " +
                    KEY_DEADLINE + " " + DEADLINE_OPTIONS + ", " +
                    KEY_DEADLINE_TIME + " " + DEADLINE_TIME_OPTIONS + ", " +
                    KEY_MAKER + " " + MAKER_OPTIONS + ", " +
                    KEY_OWNER + " " + OWNER_OPTIONS + ", " +
                    KEY_STATUS + " " + STATUS_OPTIONS + ", " +
                    KEY_FINISHED + " " + FINISHED_OPTIONS + ", " +
                    KEY_SYNCHRONIZATION_STATUS + " " + SYNCHRONIZATION_STATUS_OPTIONS + ", " +
                    KEY_HIDDEN + " " + HIDDEN_OPTIONS + ", " +
                    KEY_DELETED + " " + DELETED_OPTIONS +
                    ");";

    /**
     * IF EXISTS turns the drop into a no-op rather than an error when the table is missing.
     */
    public static final String DB_DESTROY_TABLE =
            "DROP TABLE IF EXISTS " + DB_TASK_TABLE;

    // Clear table
    public static void clearTable(SQLiteDatabase db) {
        // A null where clause deletes every row but keeps the table and its schema.
        db.delete(DB_TASK_TABLE, null, null);
    }

    // Insert task
    public static long insertTask(SQLiteDatabase db, Integer fk, String name, String desc, Long deadline, Integer deadlineTime,
                                  Integer maker, Integer owner,  Integer status, Integer finished, Integer synchronizationStatus,
                                  Integer hidden, Integer deleted) {
        // pk is left out, so SQLite assigns the INTEGER PRIMARY KEY itself. The return is that new
        // row ID, or -1 if the insert fails, for example when a null name breaks NOT NULL. Null
        // arguments for the other columns are stored as NULL.
        ContentValues newTask = new ContentValues();
        newTask.put(FK, fk);
        newTask.put(KEY_NAME, name);
        newTask.put(KEY_DESC, desc);
        newTask.put(KEY_DEADLINE, deadline);
        newTask.put(KEY_DEADLINE_TIME, deadlineTime);
        newTask.put(KEY_MAKER, maker);
        newTask.put(KEY_OWNER, owner);
        newTask.put(KEY_STATUS, status);
        newTask.put(KEY_FINISHED, finished);
        newTask.put(KEY_SYNCHRONIZATION_STATUS, synchronizationStatus);
        newTask.put(KEY_HIDDEN, hidden);
        newTask.put(KEY_DELETED, deleted);
        Log.i(TAG, "insert Task");
        return db.insert(DB_TASK_TABLE, null, newTask);
    }

    // Update task
    public static long updateTask(SQLiteDatabase db, Long pk, Integer fk, String name, String desc, Long deadline, Integer deadlineTime,
                                  Integer maker, Integer owner,  Integer status, Integer finished, Integer synchronizationStatus,
                                  Integer hidden, Integer deleted) {
        // Every column is written, so a null argument overwrites the stored value with NULL rather
        // than leaving it alone. To change one field, the caller must pass the current values of
        // all the others. Returns the number of rows changed, which is 0 when no row has this pk.
        ContentValues newTask = new ContentValues();
        newTask.put(FK, fk);
        newTask.put(KEY_NAME, name);
        newTask.put(KEY_DESC, desc);
        newTask.put(KEY_DEADLINE, deadline);
        newTask.put(KEY_DEADLINE_TIME, deadlineTime);
        newTask.put(KEY_MAKER, maker);
        newTask.put(KEY_OWNER, owner);
        newTask.put(KEY_STATUS, status);
        newTask.put(KEY_FINISHED, finished);
        newTask.put(KEY_SYNCHRONIZATION_STATUS, synchronizationStatus);
        newTask.put(KEY_HIDDEN, hidden);
        newTask.put(KEY_DELETED, deleted);
        Log.i(TAG, "update Task");
        return db.update(DB_TASK_TABLE, newTask, PK + "=?",new String[]{String.valueOf(pk)});
    }

    // Get all tasks
    public static Cursor getAllTasks(SQLiteDatabase db) {
        // Returns every row, including rows flagged deleted or hidden, with no join and no
        // ordering.
        String sql = "SELECT * FROM " + DB_TASK_TABLE +
                ";";
        Log.d(LOG_CAT_TAG_NAME, sql);
        return db.rawQuery(sql, null);
    }

    // get taks by current owner
    public static Cursor getTasksByCurrentOwner(SQLiteDatabase db, boolean hidden, int order) {
        // Lists tasks that have a nonzero owner and are not deleted, joining connections on owner
        // = c.fk so that cName and cMail describe the owner's connection. The LEFT JOIN keeps
        // tasks with no matching connection and leaves cName and cMail NULL for them.
        String hiddenLocal = "";
        String orderLocal = setOrderString(order);
        // With hidden false, only rows with hidden = 0 pass; with hidden true, hidden rows are
        // included. The clause comes before orderLocal because ORDER BY has to end the statement.
        if(!hidden) {hiddenLocal = " AND hidden = 0 ";}
        String sql =
                "SELECT t.*, c.name as cName, c.mail as cMail FROM " + DB_TASK_TABLE + " t " +
                "LEFT JOIN connections c ON " +
                "owner =  c.fk " +
                "WHERE " +
                "deleted =0 AND " +
                "owner != 0 " + hiddenLocal + orderLocal +
                ";";
        Log.d(LOG_CAT_TAG_NAME, sql);
        return db.rawQuery(sql, null);
    }

    // get taks for current owner
    public static Cursor getTasksForCurrentOwner(SQLiteDatabase db, boolean hidden, int order) {
        String hiddenLocal = "";
        String orderLocal = setOrderString(order);
        if(!hidden) {hiddenLocal = " AND hidden = 0 ";}
        // Mirrors getTasksByCurrentOwner for rows with owner = 0, but joins on maker so that cName
        // and cMail describe the maker's connection.
        String sql =
                "SELECT t.*, c.name as cName, c.mail as cMail FROM " + DB_TASK_TABLE + " t " +
                "LEFT JOIN connections c ON " +
                "maker =  c.fk WHERE " +
                "deleted = 0 AND " +
                "owner= 0" + hiddenLocal + orderLocal +
                ";";
        Log.d(LOG_CAT_TAG_NAME, sql);
        return db.rawQuery(sql, null);
    }

    // get taks by synchronization status
    public static Cursor getTasksBySynchronizationStatus(SQLiteDatabase db, SynchronizationStatus synchronizationStatus) {
        String sql = "SELECT * FROM " + DB_TASK_TABLE +
                " WHERE " +
                KEY_SYNCHRONIZATION_STATUS + "=?;";
        Log.d(LOG_CAT_TAG_NAME, sql);
        // The enum's integer code is bound as the parameter; for example, inProgress matches
        // synchronization = 1.
        return db.rawQuery(sql, new String[]{String.valueOf(synchronizationStatus.status)});
    }

    // get unfinished tasks with deadline between start and stop
    public static Cursor getTasksByDeadlineMonth(SQLiteDatabase db, Long deadlineStart, Long deadlineStop) {
        // Both bounds are exclusive. With start 100 and stop 200, only deadlines 101 to 199 are
        // returned, and only for rows with finished = 0. Deleted and hidden rows are not filtered
        // out.
        String sql = "SELECT * FROM " + DB_TASK_TABLE +
                " WHERE " +
                KEY_DEADLINE + ">" + deadlineStart + " AND " +
                KEY_DEADLINE + " < " + deadlineStop + " AND "+
                KEY_FINISHED + " = 0;";
        Log.d(LOG_CAT_TAG_NAME, sql);
        return db.rawQuery(sql, null);
    }

    // get tasks by primary key
    public static Cursor getTasksByPk(SQLiteDatabase db, int pk) {
        String sql = "SELECT * FROM " + DB_TASK_TABLE +
                " WHERE " +
                PK + "=?;";
        Log.d(LOG_CAT_TAG_NAME, sql);
        return db.rawQuery(sql, new String[]{String.valueOf(pk)});
    }

    // get task by foreign key
    public static Cursor getTasksByFk(SQLiteDatabase db, int fk) {
        String sql = "SELECT * FROM " + DB_TASK_TABLE +
                " WHERE " +
                FK + "=?;";
        Log.d(LOG_CAT_TAG_NAME, sql);
        return db.rawQuery(sql, new String[]{String.valueOf(fk)});
    }

    // set synchronization status
    public static long setSynchronizationStatus(SQLiteDatabase db, Integer pk, Integer fk, SynchronizationStatus ss) {
        // Changes only fk and the synchronization column of the row with this pk and leaves the
        // other columns as they are. Returns the number of rows changed.
        ContentValues newTask = new ContentValues();
        newTask.put(FK, fk);
        newTask.put(KEY_SYNCHRONIZATION_STATUS, ss.status);
        Log.i(TAG, "synchronozation status");
        return db.update(
                DB_TASK_TABLE,
                newTask,
                PK + "=?",
                new String[]{String.valueOf(pk)}
        );
    }

    // hide all finished tasks
    public static long setHidden(SQLiteDatabase db){
        // Sets hidden = 1 on every row with finished = 1 and returns how many rows matched.
        // Nothing here clears the flag again.
        ContentValues task = new ContentValues();
        task.put(KEY_HIDDEN, 1);
                return db.update(
                        DB_TASK_TABLE,
                        task,
                        KEY_FINISHED + "= 1",
                        null
                );
    }

    // ORDER BY clause for the given sort order
    private static String setOrderString(int order) {
        String response;
        // Codes 0 to 3 choose the sort, and any other value falls back to the code 0 sort. For
        // code 0, "deadline == 0" yields 0 or 1, so tasks with a deadline come first in ascending
        // order and tasks with deadline 0 go last. For example, deadlines 0, 500 and 300 sort as
        // 300, 500, 0.
        switch (order) {
            case 0:
                response = " ORDER BY deadline == 0, deadline";
                break;
            case 1:
                // NOCASE compares ASCII letters regardless of case, so "b" and "B" sort together.
                response = " ORDER BY name COLLATE NOCASE ASC";
                break;
            case 2:
                // Puts the largest pk first, which lists the most recently inserted rows first as
                // long as SQLite assigns increasing row IDs. Code 3 gives the reverse order.
                response = " ORDER BY pk DESC";
                break;
            case 3:
                response = " ORDER BY pk";
                break;
            default:
                response = " ORDER BY deadline == 0, deadline";
        }
        return response;
    }
}
