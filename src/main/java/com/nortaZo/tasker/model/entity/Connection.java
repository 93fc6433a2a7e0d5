/*
 * Holds one row of the connections table and moves it to and from the database through the
 * DataBase singleton. insert and update push all the fields, while the Cursor constructor and
 * getConnectionFromDb fill them from the columns of the cursor's current row. Status and
 * synchronization state are kept as integers, and getConnectionStatus turns the status code back
 * into a ConnectionStatus.
 */
package com.nortaZo.tasker.model.entity;

import android.content.Context;
import android.database.Cursor;

import com.nortaZo.tasker.controller.activity.TasksMainActivity;
import com.nortaZo.tasker.model.ConnectionStatus;
import com.nortaZo.tasker.model.DataBase;
import com.nortaZo.tasker.model.DataBaseConnections;
import com.nortaZo.tasker.model.SynchronizationStatus;

public class Connection extends Entity {
    /**
     * Starts at -1 and takes the value that insertConnection returns, so later calls to update and
     * getConnectionFromDb target that row.
     */
    private long pk = -1;
    private Integer fk = -1;
    private String name = "";
    private Integer status = 0;
    private Boolean sentByCurrentUser = true;
    private Integer synchronizationStatus = SynchronizationStatus.waiting.status;
    private String mail;

    public Connection() {
    }

    public Connection(long pk, String mail, String name, ConnectionStatus status,
                      Boolean sentByCurrentUser, SynchronizationStatus synchronizationStatus) {
        this.pk = pk;
        this.mail = mail;
        this.status = status.status;
        this.name = name;
        this.sentByCurrentUser = sentByCurrentUser;
        this.synchronizationStatus = synchronizationStatus.status;
    }

    /**
     * The cursor must already be positioned on a connections row, because getConnection reads from
     * it without moving it.
     */
    public Connection(Cursor c) {
        getConnection(c);
    }

    public long insert(Context context) {
        DataBase db = DataBase.getInstance(context);
        // An empty name is replaced by the mail so that toString still has something to show. A
        // null mail leaves name null.
        if(name.isEmpty()) {name = mail;}
        pk = db.insertConnection(
                fk,
                mail,
                name,
                status,
                sentByCurrentUser,
                synchronizationStatus);
        return pk;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void update(Context context) {
        DataBase db = DataBase.getInstance(context);
        // Writes every field to the row with this pk, so pk must first be set by insert or read
        // from the database.
        db.updateConnection(pk, fk, mail, name, status, sentByCurrentUser, synchronizationStatus);
    }

    public void getConnectionFromDb() {
        // Gets its Context from TasksMainActivity.context rather than from a parameter.
        DataBase db = DataBase.getInstance(TasksMainActivity.context);
        Cursor c = db.getConnectionByPk((int) pk);
        // When no row matches, the fields keep their current values.
        if (c != null && c.getCount() > 0) {
            if (c.moveToFirst()) {
                getConnection(c);
            }
        }
        c.close();
    }

    // columns: pk, fk, mail, name, status, sentByCurrentUser, synchronization
    private void getConnection(Cursor c) {
        // Reads at the cursor's current position, so the cursor must already be on a row. The
        // column positions follow the order of DataBaseConnections.DB_CREATE_CONNECTIONS_TABLE.
        setFk(c.getInt(DataBaseConnections.FK_COLUMN));
        setPk(c.getInt(DataBaseConnections.PK_COLUMN));
        setMail(c.getString(DataBaseConnections.MAIL_COLUMN));
        setStatus(c.getInt(DataBaseConnections.STATUS_COLUMN));
        setName(c.getString(DataBaseConnections.NAME_COLUMN));
        setSynchronizationStatus(c.getInt(DataBaseConnections.SYNCHRONIZATION_STATUS_COLUMN));
        // Only a stored value of 1 reads as true; 0 or any other value gives false.
        setSentByCurrentUser(c.getInt(DataBaseConnections.SENT_BY_CURRENT_USER_COLUMN) == 1);
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public Integer getStatus() {
        return status;
    }

    public ConnectionStatus getConnectionStatus() {
        // Codes 0 to 3 map in order to waiting, accepted, rejected and revoked. Any other code
        // keeps the waiting default.
        ConnectionStatus response = ConnectionStatus.waiting;
        switch (status) {
            case 0:
                response = ConnectionStatus.waiting;
                break;
            case 1:
                response = ConnectionStatus.accepted;
                break;
            case 2:
                response = ConnectionStatus.rejected;
                break;
            case 3:
                response = ConnectionStatus.revoked;
                break;
        }
        return response;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setStatus(ConnectionStatus status) {
        this.status = status.status;
    }

    public long getPk() {
        return pk;
    }

    public void setPk(long pk) {
        this.pk = pk;
    }

    public Integer getSynchronizationStatus() {
        return synchronizationStatus;
    }

    public void setSynchronizationStatus(Integer synchronizationStatus) {
        this.synchronizationStatus = synchronizationStatus;
    }

    public void setSynchronizationStatus(SynchronizationStatus ss) {
        this.synchronizationStatus = ss.status;
    }

    public Integer getFk() {
        return fk;
    }

    public void setFk(Integer fk) {
        this.fk = fk;
    }

    public Boolean getSentByCurrentUser() {
        return sentByCurrentUser;
    }

    public void setSentByCurrentUser(Boolean sentByCurrentUser) {
        this.sentByCurrentUser = sentByCurrentUser;
    }



    @Override
    public String toString() {
        // Returns the name, so string conversion shows the display name, which insert fills from
        // the mail when it is empty.
        return name;
    }
}
