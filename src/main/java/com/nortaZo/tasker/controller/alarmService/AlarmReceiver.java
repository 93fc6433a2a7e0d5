/*
 * Receives a fired task alarm and hands its parcelled Task to AlarmService, which posts the
 * notification; it also logs and shows a toast.
 */
package com.nortaZo.tasker.controller.alarmService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.nortaZo.tasker.model.entity.Task;

public class AlarmReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        Task task = intent.getExtras().getParcelable(AlarmTaskHelper.TASK_IN_INTENT_NAME);
        Intent i = new Intent(context, AlarmService.class);
        // Uses the same extra key that AlarmService reads, so the service can take the Task back
        // out.
        i.putExtra(AlarmTaskHelper.TASK_IN_INTENT_NAME, task);
        context.startService(i);

        Log.i("ALARM_RECIVER", "poszlo");
        Toast.makeText(context, "Alarm received!",Toast.LENGTH_LONG).show();


    }

}
