package com.nortaZo.tasker.controller.alarmService;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Schedules one broadcast alarm at an absolute time in epoch seconds. The request code plus the
 * intent identify it, so start and cancel must use the same values. Each start replaces the
 * extras of that alarm with the intent's current ones.
 */
abstract class AlarmHelper {
    private Context context;
    private PendingIntent alarmIntent;
    private AlarmManager alarmMgr;
    protected Intent intent;
    private int ALARM_MANAGER_TYPE;
    private int requestCode = 0;
    protected long timeInSeconds;
    Class<?> cls = AlarmReceiver.class;
    protected boolean setAlarmInThePast = false;

    public AlarmHelper(Context context, long timeInSeconds, int requestCode){
        this.context = context;
        this.ALARM_MANAGER_TYPE = AlarmManager.RTC_WAKEUP;
        this.timeInSeconds = timeInSeconds;
        this.requestCode = requestCode;

        setIntent();
        setAlarmManager();
    }

    public void setClass(Class<?> cls) {
        this.cls = cls;
    }

    /**
     * Takes effect on the next start or cancel, which rebuild the PendingIntent.
     */
    public void setPendingIntentRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    private void setIntent(){
        intent = new Intent(this.context, this.cls);
    }
    private void setPendingIntent() {
        alarmIntent = PendingIntent.getBroadcast(this.context, this.requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void setAlarmManager() {
        alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    }

    public void start() {
        setPendingIntent();
        Calendar cal = Calendar.getInstance();
        // Seconds become milliseconds, e.g. 1700000000 becomes 1700000000000. Past times are
        // skipped unless setAlarmInThePast is set.
        if(cal.getTimeInMillis() < timeInSeconds * 1000 || setAlarmInThePast) {
            alarmMgr.set(ALARM_MANAGER_TYPE, timeInSeconds * 1000, alarmIntent);
        }
    }

    public void cancel() {
        setPendingIntent();
        alarmMgr.cancel(alarmIntent);
    }

}
