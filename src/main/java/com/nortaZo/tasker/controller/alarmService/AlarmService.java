/*
 * Posts a notification whose text is the name of the task carried in the start intent, then stops;
 * tapping the notification opens SplashScreen. Each start handles its own intent.
 */
package com.nortaZo.tasker.controller.alarmService;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.nortaZo.tasker.R;
import com.nortaZo.tasker.controller.activity.SplashScreen;
import com.nortaZo.tasker.model.entity.Task;

public class AlarmService extends Service {

    /**
     * One fixed id for every alarm, so a new notification replaces the previous one instead of
     * adding another.
     */
    public static final int NOTIFICATION_ID = 2;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    private Task task;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        // Expects the Task parcel put there by AlarmReceiver under TASK_IN_INTENT_NAME.
        task = intent.getExtras().getParcelable(AlarmTaskHelper.TASK_IN_INTENT_NAME);
        sendNotification(task.getName());
        // stopSelf with startId keeps the service alive if another alarm's start arrived in the
        // meantime.
        stopSelf(startId);
        return Service.START_NOT_STICKY;
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void sendNotification(String msg) {
        mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        // Request code 0 and no flags, so every notification shares one PendingIntent that only
        // launches SplashScreen.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, SplashScreen.class), 0);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_logo)
                        .setContentTitle("Tasker - Look at your deadlines!")
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                        .setContentText(msg);

        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

}
