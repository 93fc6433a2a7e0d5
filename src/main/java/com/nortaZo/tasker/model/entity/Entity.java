/*
 * Shared type for Connection and Task, so callers can read either one the same way. pk, fk, name
 * and status are abstract, while the other getters return null or false unless a subclass
 * overrides them.
 */
package com.nortaZo.tasker.model.entity;

public abstract class Entity {

    public abstract long getPk();

    public abstract Integer getFk();

    public abstract String getName();

    public String getMail() {
        return null;
    }

    public abstract Integer getStatus();

    public Boolean getSentByCurrentUser() {
        return null;
    }

    public String getDesc() {
        return null;
    }

    public Long getDeadline() {
        return null;
    }

    public Boolean getDeadlineTime() {
        return false;
    }

    public Integer getMaker() {
        return null;
    }

    public Integer getOwner() {
        return null;
    }

    public boolean getFinished() {
        return false;
    }

    public boolean getDeleted() {
        return false;
    }

}
