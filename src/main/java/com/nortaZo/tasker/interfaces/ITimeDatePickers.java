/*
 * Contract for reading and setting the deadline date and time as strings, and for filling in a
 * default date when none is set.
 */
package com.nortaZo.tasker.interfaces;

public interface ITimeDatePickers {
    public void setDeafaultDeadlineDateIfEmpty();

    public String getDeadlineDate();

    public String getDeadlineTime();

    public void setDeadlineDate(String date);

    public void setDeadlineTime(String time);
}
