/*
 * Synchronization states, each carrying the integer code stored in the database's synchronization
 * columns.
 */
package com.nortaZo.tasker.model;

public enum SynchronizationStatus {
    waiting(0),
    inProgress(1),
    finished(2);

    public int status;

    // constructor
    SynchronizationStatus(int status) {
        this.status = status;
    }
}
