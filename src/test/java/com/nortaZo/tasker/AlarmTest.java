/*
 * Robolectric tests of task alarms: saving from the new-task tab and from the editor sets alarms
 * at the deadline, or 12 hours after 23:59 when no time is given, and sets none for finished or
 * undated tasks. Further tests cover an alarm firing into AlarmService, which posts a notification
 * that opens SplashScreen, and a boot broadcast starting AlarmRebootService, which sets the alarms
 * again. Every test reads the alarms through the shadow of the AlarmManager.
 */
package com.nortaZo.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nortaZo.tasker.controller.activity.EditTaskActivity;
import com.nortaZo.tasker.controller.activity.SplashScreen;
import com.nortaZo.tasker.controller.activity.TasksMainActivity;
import com.nortaZo.tasker.controller.alarmService.AlarmRebootService;
import com.nortaZo.tasker.controller.alarmService.AlarmService;
import com.nortaZo.tasker.controller.alarmService.AlarmTaskHelper;
import com.nortaZo.tasker.model.entity.Task;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        app = RuntimeEnvironment.getApplication();
        // Alarms are later read by index, so the tests depend on this list keeping the order in
        // which the alarms were set.
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Parses in the JVM's default time zone, giving the same local epoch milliseconds that the
     * app's alarms are compared against.
     */
    private static long millis(String dateTime) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateTime).getTime();
    }

    @Test
    public void savingATaskSetsOneAlarmAtItsDeadline() throws Exception {
        TasksMainActivity activity = TestApp.start().get();
        // Tab 0 is the new-task page; idling lets its views exist before they are looked up and
        // filled.
        activity.getActionBar().setSelectedNavigationItem(0);
        TestApp.idle();
        ((TextView) activity.findViewById(R.id.editTextName)).setText("Pay rent");
        ((TextView) activity.findViewById(R.id.deadlineDate)).setText("2030-06-01");
        ((TextView) activity.findViewById(R.id.deadlineTime)).setText("18:45");
        shadowOf(activity).clickMenuItem(R.id.new_task_commit);
        assertEquals(1, alarms.getScheduledAlarms().size());
        // An entered time means the alarm is set at exactly that minute.
        assertEquals(millis("2030-06-01 18:45"), alarms.getScheduledAlarms().get(0).triggerAtTime);

        // From the editor: without a time, 12 hours after the end of the day; finished or without a deadline, none.
        shadowOf(activity).clickMenuItem(R.id.icon_add_new_task);
        EditTaskActivity editor = TestApp.follow(activity, EditTaskActivity.class).get();
        ((TextView) editor.findViewById(R.id.editTaskName)).setText("Tax return");
        ((TextView) editor.findViewById(R.id.editTaskDeadlineDate)).setText("2030-07-01");
        shadowOf(editor).clickMenuItem(R.id.saveTaskChangesActionBarButton);
        assertEquals(2, alarms.getScheduledAlarms().size());
        // With no time given, 2030-07-01 23:59 plus 43,200,000 ms gives 2030-07-02 11:59 local.
        assertEquals(millis("2030-07-01 23:59") + 12 * 3600 * 1000, alarms.getScheduledAlarms().get(1).triggerAtTime);

        shadowOf(activity).clickMenuItem(R.id.icon_add_new_task);
        editor = TestApp.follow(activity, EditTaskActivity.class).get();
        ((TextView) editor.findViewById(R.id.editTaskName)).setText("Done");
        ((TextView) editor.findViewById(R.id.editTaskDeadlineDate)).setText("2030-08-01");
        ((CheckBox) editor.findViewById(R.id.editTaskStatus)).setChecked(true);
        shadowOf(editor).clickMenuItem(R.id.saveTaskChangesActionBarButton);
        shadowOf(activity).clickMenuItem(R.id.icon_add_new_task);
        editor = TestApp.follow(activity, EditTaskActivity.class).get();
        ((TextView) editor.findViewById(R.id.editTaskName)).setText("Someday");
        shadowOf(editor).clickMenuItem(R.id.saveTaskChangesActionBarButton);
        // Neither the finished task nor the one without a date added an alarm, so the count stays
        // at 2.
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    @Test
    public void theAlarmPostsANotificationThatOpensSplashScreen() throws Exception {
        Task task = new Task(-1, "Water plants", "", "2030-06-01", "07:00", 0, 0, 0, false);
        task.insert(app);
        new AlarmTaskHelper(app, task).start();
        // Saved again under another name, as EditTaskActivity does: the alarm carries the new name.
        Task renamed = new Task((int) task.getPk(), "Water plants and herbs", "", "2030-06-01", "07:00", 0, 0, 0, false);
        renamed.update(app);
        // Cancelling before restarting is why exactly one alarm is left, rather than one for each
        // name.
        new AlarmTaskHelper(app, renamed).cancel();
        new AlarmTaskHelper(app, renamed).start();
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Sends the scheduled PendingIntent directly; idling lets the service start it causes be
        // recorded.
        alarms.getScheduledAlarms().get(0).operation.send();
        TestApp.idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
        // The shadow only records the start, so the service is built and started by hand with the
        // captured intent.
        Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        // The notification text is the name from the last start, not the name that was first
        // inserted.
        assertEquals("Water plants and herbs", shadowOf(posted.get(0)).getContentText());
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        // Tapping the notification leads to SplashScreen, the launcher, rather than to a task
        // screen.
        assertEquals(SplashScreen.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void afterARebootTheAlarmsOfBothListsAreSetAgain() throws Exception {
        new Task(-1, "Mine", "", "2030-06-01", "07:00", 0, 0, 0, false).insert(app);
        new Task(-1, "For a friend", "", "2030-06-02", "", 0, 9999, 0, false).insert(app);
        new Task(-1, "Finished", "", "2030-06-03", "", 0, 0, 0, true).insert(app);
        // Only the boot broadcast is sent; nothing here calls AlarmTaskHelper.start for these
        // three tasks.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestApp.idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlarmRebootService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(AlarmRebootService.class, started).create().startCommand(0, 1);
        // Two alarms: the finished task gets none, and the timeless task falls back to 23:59 plus
        // 12 hours.
        assertEquals(2, alarms.getScheduledAlarms().size());
        long mine = millis("2030-06-01 07:00");
        long forFriend = millis("2030-06-02 23:59") + 12 * 3600 * 1000;
        // Matched by trigger time rather than by index, because the test does not fix the order in
        // which the reboot service sets alarms.
        assertTrue(alarms.getScheduledAlarms().stream().anyMatch(a -> a.triggerAtTime == mine));
        assertTrue(alarms.getScheduledAlarms().stream().anyMatch(a -> a.triggerAtTime == forFriend));
    }
}

