/*
 * Starts AlarmRebootService on any broadcast it receives, without checking the action, so alarms
 * are rebuilt from the database.
 */
package com.nortaZo.tasker.controller.alarmService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, AlarmRebootService.class);
        context.startService(i);
    }
}
