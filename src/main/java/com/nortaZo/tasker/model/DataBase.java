/*
 * Process-wide singleton through which callers reach the local SQLite database. Each method passes
 * the inherited db handle to a static helper in DataBaseConnections or DataBaseTasks. getInstance
 * creates and opens the instance on the first call and afterwards only replaces the stored
 * context. It also holds two view settings, whether hidden tasks are shown and a sort order. These
 * are passed to the owner-based task queries, so they must be set before those queries run to take
 * effect.
 */
package com.nortaZo.tasker.model;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

public class DataBase extends DataBaseGeneral {
    private static DataBase instance = null;
    /**
     * Forwarded to getTasksByCurrentOwner and getTasksForCurrentOwner, and read back through
     * isHidden.
     */
    private boolean showHidden = true; // default
    /**
     * Sort selector forwarded to the same two owner queries; DataBaseTasks decides what each value
     * means.
     */
    private int sortOrder = 0; // default

    private DataBase(Context context) {
        setContext(context);
        // open runs only when the singleton is first built; later getInstance calls reuse this
        // connection.
        open();
    }

    @Override
    protected void setContext(Context context) {
        super.setContext(context);
    }

    public static DataBase getInstance(Context context) {
        if (DataBase.instance == null) {
            DataBase.instance = new DataBase(context);
        } else {
            // Later calls only replace the context; the database opened on the first call is kept.
            DataBase.instance.setContext(context);
        }
        return DataBase.instance;
    }

    // add a new connection record
    public long insertConnection(Integer fk, String mail, String name, Integer status, Boolean sentByCurrentUser, Integer synchronizationStatus) {
        Log.d("com.nortaZo.tasker.model.DataBase", "Added new record: " + mail);
        // The helper unboxes sentByCurrentUser to store 1 or 0, so passing null throws
        // NullPointerException.
        return DataBaseConnections.insertConnection(db, fk, mail, name, status, sentByCurrentUser, synchronizationStatus);
    }

    public long updateConnection(Long pk, Integer fk, String mail,
                                 String name, Integer status, Boolean sentByCurrentUser,
                                 Integer synchronizationStatus) {

        return DataBaseConnections.updateConnection(db, pk, fk, mail, name,
                status, sentByCurrentUser, synchronizationStatus);
    }


    // add a new task record
    public long insertTask(Integer fk, String name, String desc, Long deadline, Integer deadlineTime, Integer maker, Integer owner,
                           Integer status, Integer finished, Integer synchronizationStatus, Integer hidden, Integer deleted) {

        return DataBaseTasks.insertTask(db, fk, name, desc, deadline, deadlineTime,
                maker, owner, status, finished, synchronizationStatus, hidden, deleted);
    }

    public long updateTask(Long pk, Integer fk, String name, String desc, Long deadline,
                           Integer deadlineTime, Integer maker, Integer owner, Integer status,
                           Integer finished, Integer synchronizationStatus, Integer hidden, Integer deleted) {

        return DataBaseTasks.updateTask(db, pk, fk, name, desc, deadline, deadlineTime, maker, owner,
                status, finished, synchronizationStatus, hidden, deleted);
    }

    public long setTaskSynchronizationStatus(Integer pk, Integer fk, SynchronizationStatus ss){
        return DataBaseTasks.setSynchronizationStatus(db, pk, fk, ss);
    }

    /**
     * Rewrites fk and the sync status of the row with this pk, and returns how many rows changed,
     * 0 if no row matched.
     */
    public long setConnectionSynchronizationStatus(Integer pk, Integer fk, SynchronizationStatus ss){
        return DataBaseConnections.setSynchronizationStatus(db, pk, fk, ss);
    }

    public Cursor getAllConnections() {
        return DataBaseConnections.getAllConnections(db);
    }

    /**
     * Rows sent by the current user whose status is 1, the value of ConnectionStatus.accepted.
     */
    public Cursor getAllActiveConnectionsByCurrentUser() {
        return DataBaseConnections.getAllActiveConnectionsByCurrentUser(db);
    }

    public Cursor getConnectionsBySynchronizationStatus(SynchronizationStatus synchronization){
        return DataBaseConnections.getConnectionsBySynchronizationStatus(db, synchronization);
    }

    /**
     * Received means sentByCurrentUser is 0; getSentConnections below asks for 1.
     */
    public Cursor getRecivedConnections() {
        return DataBaseConnections.getConnectionsByCurrentUser(db, false);
    }

    public Cursor getSentConnections() {
        return DataBaseConnections.getConnectionsByCurrentUser(db, true);
    }

    public Cursor getWaitingConnections() {
        return DataBaseConnections.getConnectionsByStatus(db, ConnectionStatus.waiting);
    }

    /**
     * Waiting rows whose sentByCurrentUser is 0; the sent flag is fixed inside the helper's SQL.
     */
    public Cursor getConnectionsByStatusAndSentByCurrentUser() {
        return DataBaseConnections.getConnectionsByStatusAndSentByCurrentUser(db, ConnectionStatus.waiting);
    }

    /**
     * Active here means status accepted.
     */
    public Cursor getActiveConnections() {
        return DataBaseConnections.getConnectionsByStatus(db, ConnectionStatus.accepted);
    }

    public Cursor getConnectionByPk(int pk) {
        return DataBaseConnections.getConnectionByPk(db, pk);
    }

    public Cursor getConnectionByFk(int fk) {
        return DataBaseConnections.getConnectionByFk(db, fk);
    }

    public Cursor getConnectionByMail(String mail) { return DataBaseConnections.getConnectionByMail(db, mail);}

    public Cursor getTaskByFk(int fk){
        return DataBaseTasks.getTasksByFk(db, fk);
    }

    public Cursor getTasksByCurrentOwner(){
        return DataBaseTasks.getTasksByCurrentOwner(db, showHidden, sortOrder);
    }

    public Cursor getTasksForCurrentOwner(){
        return DataBaseTasks.getTasksForCurrentOwner(db, showHidden, sortOrder);
    }

    public Cursor getTasksByPk(int pk){
        return DataBaseTasks.getTasksByPk(db, pk);
    }

    public Cursor getTasksBySynchronizationStatus(SynchronizationStatus status){
        return DataBaseTasks.getTasksBySynchronizationStatus(db, status);
    }

    public Cursor getTasksByDeadlineMonth(Long start, Long stop){
        return DataBaseTasks.getTasksByDeadlineMonth(db, start, stop);
    }

    /**
     * Unlike setHidden(boolean), this overload acts on the database through DataBaseTasks and
     * leaves the show-hidden flag alone.
     */
    public long setHidden(){
        return DataBaseTasks.setHidden(db);
    }

    /**
     * Returns whether hidden tasks are shown, not whether anything is hidden.
     */
    public boolean isHidden() {
        return this.showHidden;
    }

    public void setHidden(boolean hidden) {
        this.showHidden = hidden;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}
