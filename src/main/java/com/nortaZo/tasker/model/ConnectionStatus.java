/*
 * Connection states, each carrying the integer stored in the connections table's status column.
 */
package com.nortaZo.tasker.model;

public enum ConnectionStatus {
    waiting(0), accepted(1), rejected(2), revoked(3);
    public int status;

    ConnectionStatus(int status) {
        this.status = status;
    }

}
