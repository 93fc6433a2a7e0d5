/*
 * Schedules the deadline alarm for one Task: the task's pk becomes the request code and the Task
 * is parcelled into the broadcast intent for AlarmReceiver.
 */
package com.nortaZo.tasker.controller.alarmService;

import android.content.Context;

import com.nortaZo.tasker.model.entity.Task;

public class AlarmTaskHelper extends AlarmHelper{
    private Task task;
    public static final String TASK_IN_INTENT_NAME = "task";
    /**
     * Offset in seconds, 12 hours, added when getDeadlineTime() is false; a deadline of 1000 then
     * fires at 44200.
     */
    public static final long defaultTime = 43200;

    /**
     * Use AlarmTaskHelper(Context context, Task task)
     * @param context
     * @param timeInSeconds
     * @param requestCode
     */
    public AlarmTaskHelper(Context context, long timeInSeconds, int requestCode) {
        super(context, timeInSeconds, requestCode);
    }

    public AlarmTaskHelper(Context context, Task task) {
        // The long pk is narrowed to int for the request code, and cancel has to use the same task
        // to reach the same alarm.
        super(context, task.getDeadline(), (int) task.getPk());

        if (!task.getDeadlineTime()) {
            this.timeInSeconds += this.defaultTime;
        }
        this.task = task;

        putTaskToIntent();
    }

    @Override
    public void start() {
        // Checks the task's own deadline, not the shifted time, so a deadline of 0 or below is
        // never scheduled; finished tasks are skipped as well.
        if(!task.getFinished() && task.getDeadline() > 0) {
            super.start();
        }
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    private void putTaskToIntent() {
        intent.putExtra(TASK_IN_INTENT_NAME, task);
    }
}
