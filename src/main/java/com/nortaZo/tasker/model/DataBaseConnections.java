/*
 * Static schema and query helpers for the connections table. Each method takes the SQLiteDatabase
 * to act on, so the class holds no state of its own. Every column has a name, a zero-based
 * position and its SQL options, and DB_CREATE_CONNECTIONS_TABLE is built from them in that order.
 * Values go through ? placeholders and ContentValues: sentByCurrentUser is stored as 1 or 0, and
 * statuses as the integers of ConnectionStatus and SynchronizationStatus. Queries return SELECT *
 * cursors, so their column indexes match the *_COLUMN constants.
 */
package com.nortaZo.tasker.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DataBaseConnections {

    public static final String TAG = "com.nortaZo.tasker.model.DataBaseConnections";

    public static final String DB_CONNECTIONS_TABLE = "connections";

    public static final String PK = "pk";
    /**
     * Indexes follow the column order of DB_CREATE_CONNECTIONS_TABLE, which SELECT * cursors keep,
     * so reordering columns means updating these too.
     */
    public static final int PK_COLUMN = 0;
    /**
     * An INTEGER PRIMARY KEY column aliases SQLite's rowid, so insert assigns its value and
     * returns it.
     */
    public static final String PK_OPTIONS = "INTEGER PRIMARY KEY";

    public static final String FK = "fk";
    public static final int FK_COLUMN = 1;
    public static final String FK_OPTIONS = "INTEGER";

    public static final String KEY_MAIL = "mail";
    public static final int MAIL_COLUMN = 2;
    public static final String MAIL_OPTIONS = "TEXT NOT NULL";

    public static final String KEY_NAME = "name";
    public static final int NAME_COLUMN = 3;
    public static final String NAME_OPTIONS = "TEXT NOT NULL";

    public static final String KEY_STATUS = "status";
    public static final int STATUS_COLUMN = 4;
    public static final String STATUS_OPTIONS = "INTEGER";

    public static final String KEY_SENT_BY_CURRENT_USER = "sentByCurrentUser";
    public static final int SENT_BY_CURRENT_USER_COLUMN = 5;
    public static final String SENT_BY_CURRENT_USER_OPTIONS = "INTEGER";

    public static final String KEY_SYNCHRONIZATION_STATUS = "synchronization";
    public static final int SYNCHRONIZATION_STATUS_COLUMN = 6;
    public static final String SYNCHRONIZATION_STATUS_OPTIONS = "INTEGER";

    public static final String DB_CREATE_CONNECTIONS_TABLE =
            "CREATE TABLE " + DB_CONNECTIONS_TABLE + "("
                    + PK + " " + PK_OPTIONS + ", "
                    + FK + " " + FK_OPTIONS + ", "
                    + KEY_MAIL + " " + MAIL_OPTIONS + ", "
                    + KEY_NAME + " " + NAME_OPTIONS + ", "
                    + KEY_STATUS + " " + STATUS_OPTIONS + ", "
                    + KEY_SENT_BY_CURRENT_USER + " " + SENT_BY_CURRENT_USER_OPTIONS + ", "
                    + KEY_SYNCHRONIZATION_STATUS + " " + SYNCHRONIZATION_STATUS_OPTIONS
                    + ");";

    public static final String DB_DESTROY_CONNECTIONS_TABLE = "DROP TABLE IF EXISTS " + DB_CONNECTIONS_TABLE;

    public static void clearTable(SQLiteDatabase db){
        // A null where clause deletes every row but keeps the table.
        db.delete(DB_CONNECTIONS_TABLE, null, null);
    }

    // add a new connection record
    public static long insertConnection(SQLiteDatabase db, Integer fk, String mail, String name, Integer status, Boolean sentByCurrentUser, Integer synchronization) {
        ContentValues newConnection = new ContentValues();
        newConnection.put(FK, fk);
        newConnection.put(KEY_MAIL, mail);
        newConnection.put(KEY_NAME, name);
        newConnection.put(KEY_STATUS, status);
        // true becomes 1 and false 0; a null Boolean throws NullPointerException when unboxed.
        newConnection.put(KEY_SENT_BY_CURRENT_USER, sentByCurrentUser ? 1 : 0);
        newConnection.put(KEY_SYNCHRONIZATION_STATUS, synchronization);

        // Returns the new row id, or -1 if the insert failed.
        return db.insert(DB_CONNECTIONS_TABLE, null, newConnection);
    }

    public static long updateConnection(SQLiteDatabase db, Long pk, Integer fk, String mail,
                                        String name, Integer status, Boolean sentByCurrentUser,
                                        Integer synchronization) {
        // Every column except pk is overwritten, so callers pass the row's full values, not only
        // the changed ones.
        ContentValues newConnection = new ContentValues();
        newConnection.put(FK, fk);
        newConnection.put(KEY_MAIL, mail);
        newConnection.put(KEY_NAME, name);
        newConnection.put(KEY_STATUS, status);
        newConnection.put(KEY_SENT_BY_CURRENT_USER, sentByCurrentUser ? 1 : 0);
        newConnection.put(KEY_SYNCHRONIZATION_STATUS, synchronization);

        Log.i(TAG, "update Connection");

        // Returns the number of rows changed, 0 when no row has this pk.
        return db.update(DB_CONNECTIONS_TABLE, newConnection, PK + "=?", new String[]{String.valueOf(pk)});
    }

    public static Cursor getConnectionsBySynchronizationStatus(SQLiteDatabase db, SynchronizationStatus synchronizationStatus){
        String sql = "SELECT * FROM " + DB_CONNECTIONS_TABLE +
                " WHERE " + KEY_SYNCHRONIZATION_STATUS + " = ? ;";
        Log.d(TAG, sql);

        // The enum's status integer is bound as text; SQLite converts it to a number when
        // comparing it with the INTEGER column.
        return db.rawQuery(sql, new String[]{String.valueOf(synchronizationStatus.status)});
    }

    public static Cursor getAllConnections(SQLiteDatabase db) {
        String sql = "SELECT * FROM " + DB_CONNECTIONS_TABLE + ";";
        Log.d(TAG, sql);
        return db.rawQuery(sql, null);
    }

    public static Cursor getAllActiveConnectionsByCurrentUser(SQLiteDatabase db) {
        // The sent flag is fixed at 1 in the SQL, while the status comes from the bound argument
        // 1, the value of ConnectionStatus.accepted.
        String sql = "SELECT * FROM " + DB_CONNECTIONS_TABLE + " WHERE " + KEY_SENT_BY_CURRENT_USER + " = 1 AND " + KEY_STATUS + " = ?;";

        Log.d(TAG, sql);
        return db.rawQuery(sql, new String[]{String.valueOf(1)});
    }

    public static Cursor getConnectionByPk(SQLiteDatabase db, int pk) {
        String sql = "SELECT * FROM " + DB_CONNECTIONS_TABLE + " WHERE " + PK + "=?;";
        Log.d(TAG, sql);
        return db.rawQuery(sql, new String[]{String.valueOf(pk)});
    }

    /**
     * The parameter named pk is matched against the fk column.
     */
    public static Cursor getConnectionByFk(SQLiteDatabase db, int pk) {
        String sql = "SELECT * FROM " + DB_CONNECTIONS_TABLE + " WHERE " + FK + "=?;";
        Log.d(TAG, sql);
        return db.rawQuery(sql, new String[]{String.valueOf(pk)});
    }

    public static Cursor getConnectionsByCurrentUser(SQLiteDatabase db, Boolean currentUser) {
        String sql = "SELECT * FROM " + DB_CONNECTIONS_TABLE + " WHERE " + KEY_SENT_BY_CURRENT_USER + "=?;";
        Log.d(TAG, sql);

        // true binds "1" and false binds "0", the same encoding used on insert.
        return db.rawQuery(sql, new String[]{String.valueOf(currentUser ? "1" : "0")});
    }

    public static Cursor getConnectionsByStatus(SQLiteDatabase db, ConnectionStatus connStat) {
        String sql = "SELECT * FROM " + DB_CONNECTIONS_TABLE + " WHERE " + KEY_STATUS + "=?;";
        Log.d(TAG, sql);

        return db.rawQuery(sql, new String[]{String.valueOf(connStat.status)});
    }

    public static Cursor getConnectionsByStatusAndSentByCurrentUser(SQLiteDatabase db, ConnectionStatus connStat) {
        // Only the status is bound; the sent flag is fixed at 0, so only rows not sent by the
        // current user match.
        String sql = "SELECT * FROM " + DB_CONNECTIONS_TABLE + " WHERE " + KEY_STATUS + "= ? AND " + KEY_SENT_BY_CURRENT_USER + " = 0 ;";
        Log.d(TAG, sql);

        return db.rawQuery(sql, new String[]{String.valueOf(connStat.status)});
    }

    public static Cursor getConnectionByMail(SQLiteDatabase db, String mail){
        String sql = "SELECT * FROM " + DB_CONNECTIONS_TABLE + " WHERE " + KEY_MAIL + "=?;";
        Log.d(TAG, sql);

        return db.rawQuery(sql, new String[]{String.valueOf(mail)});
    }

    /**
     * Both filters are bound in placeholder order: first the sent flag as "1" or "0", then the
     * status integer.
     */
    public static Cursor getConnectionsByCurrentUserAndConnectionStatus(SQLiteDatabase db, Boolean currentUser, ConnectionStatus c) {
        String sql = "SELECT * FROM " + DB_CONNECTIONS_TABLE + " WHERE " + KEY_SENT_BY_CURRENT_USER + "=?"+" AND "+KEY_STATUS+" = ?;";
        Log.d(TAG, sql);

        return db.rawQuery(sql, new String[]{String.valueOf(currentUser ? "1" : "0"), String.valueOf(c.status)});
    }

    public static long setSynchronizationStatus(SQLiteDatabase db, Integer pk, Integer fk, SynchronizationStatus ss){
        ContentValues newConnection = new ContentValues();
        // fk is overwritten together with the sync status in the same row update.
        newConnection.put(FK, fk);
        newConnection.put(KEY_SYNCHRONIZATION_STATUS, ss.status);

        // Rows are matched by pk only, so this returns 0 when no row has that pk.
        int rowsAffected = db.update(DB_CONNECTIONS_TABLE, newConnection, PK + "=?", new String[]{String.valueOf(pk)});
        Log.i(TAG, "synchronozation status. Rows affected: "+String.valueOf(rowsAffected));

        return rowsAffected;
    }
}
