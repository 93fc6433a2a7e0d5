/*
 * Rebuilds task alarms when started: it reads two cursors from the DataBase singleton, tasks made
 * by the current owner and tasks assigned to them. Each row becomes a Task with its Connection and
 * is scheduled through AlarmTaskHelper. Each alarm is keyed by the task's pk, so a task that is
 * already scheduled is replaced rather than doubled. All the work runs in onStartCommand, after
 * which the service stops itself.
 */
package com.nortaZo.tasker.controller.alarmService;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

import com.nortaZo.tasker.model.DataBase;
import com.nortaZo.tasker.model.DataBaseTasks;
import com.nortaZo.tasker.model.entity.Connection;
import com.nortaZo.tasker.model.entity.Task;

public class AlarmRebootService extends Service{

    private Context context;
    private DataBase db;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.context = getApplicationContext();
        db = DataBase.getInstance(this.context);

        addAlarm(getTasksByCurrentOwner());
        addAlarm(getTasksForCurrentOwner());
        // Stops only if no later start request has arrived, so a second start is not cut short by
        // this one finishing.
        stopSelf(startId);

        return Service.START_NOT_STICKY;
    }

    public Cursor getTasksForCurrentOwner(){
        return db.getTasksForCurrentOwner();
    }

    public Cursor getTasksByCurrentOwner(){
        return db.getTasksByCurrentOwner();
    }

    public void addAlarm(Cursor c){
        // moveToFirst must succeed before any column is read; an empty cursor schedules nothing.
        if(c != null && c.getCount() > 0 && c.moveToFirst() ){
            do{
                Task task = new Task(c.getString(DataBaseTasks.NAME_COLUMN));
                // The pk column is read as text and parsed, so a non-numeric value throws
                // NumberFormatException and ends the loop.
                task.setPk(Integer.parseInt(c.getString(DataBaseTasks.PK_COLUMN)));
                task.setDesc(c.getString(DataBaseTasks.DESC_COLUMN));

                task.setStatus(c.getInt(DataBaseTasks.STATUS_COLUMN));
                task.setFinished(c.getInt(DataBaseTasks.FINISHED_COLUMN) == 1 ? true : false);

                task.setMaker(c.getInt(DataBaseTasks.MAKER_COLUMN));
                task.setOwner(c.getInt(DataBaseTasks.OWNER_COLUMN));

                task.setDeadlineTime(c.getInt(DataBaseTasks.DEADLINE_TIME_COLUMN) == 1 ? true : false);
                task.setDeadlineDataFromDb(c.getLong(DataBaseTasks.DEADLINE_COLUMN));
                task.setDeadline();

                Connection co = new Connection();
                // Connection fields are looked up by the column aliases cName and cMail, which
                // both owner queries have to return for getString to find them.
                co.setName(c.getString(c.getColumnIndex("cName")));
                co.setMail(c.getString(c.getColumnIndex("cMail")));
                task.setConnection(co);

                // AlarmTaskHelper itself skips finished tasks and tasks with no deadline, so every
                // row can be handed to it.
                AlarmTaskHelper alarm = new AlarmTaskHelper(this.context, task);
                alarm.start();
            } while(c.moveToNext());
        }

        c.close();


    }


}
