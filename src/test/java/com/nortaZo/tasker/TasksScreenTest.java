/*
 * Exercises the tasks screen through Robolectric the way a user does. setUp resets the shared app
 * state and adds a device account. A test then stores tasks or an accepted connection straight in
 * the database and calls start(), which opens SplashScreen and follows it to TasksMainActivity.
 * The helpers cover steps that repeat: reading task names from a cursor, picking a date in the
 * date dialog, and laying out a pager tab's list so its rows exist. Data that a test expects on
 * screen is stored before start().
 */
package com.nortaZo.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nortaZo.tasker.TaskFragment.TasksMyTasksListFragment;
import com.nortaZo.tasker.controller.activity.CalendarActivity;
import com.nortaZo.tasker.controller.activity.ConnectionsMainActivity;
import com.nortaZo.tasker.controller.activity.EditTaskActivity;
import com.nortaZo.tasker.controller.activity.TasksMainActivity;
import com.nortaZo.tasker.model.ConnectionStatus;
import com.nortaZo.tasker.model.DataBase;
import com.nortaZo.tasker.model.SynchronizationStatus;
import com.nortaZo.tasker.model.entity.Connection;
import com.nortaZo.tasker.model.entity.Task;
import com.nortaZo.tasker.ui.anim.ExpandAnimation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TasksScreenTest {
    /**
     * Set only by start(), so a test must call start() before it touches activity or list().
     */
    private TasksMainActivity activity;

    @Before
    public void setUp() throws Exception {
        // reset() picks a new TestApp.mail for each test, so the account has to be added after it
        // or it would carry the previous test's mail.
        TestApp.reset();
        TestApp.addAccount(TestApp.mail);
    }

    private void start() {
        // The controller has already been set up and the main looper idled, so the screen is ready
        // when it is returned.
        activity = TestApp.start().get();
    }

    /**
     * Column 2 holds the task name in every cursor these tests pass in. The cursor is read to its
     * end and closed, so each cursor can go through here only once.
     */
    private static List<String> names(Cursor c) {
        List<String> names = new ArrayList<>();
        while (c.moveToNext()) {
            names.add(c.getString(2));
        }
        c.close();
        return names;
    }

    private static Task storeTask(String name, String date, String time, int maker, int owner, boolean finished) {
        // Maker and owner take 0 for the current user or FRIEND for the connection. In the list
        // test, maker FRIEND with owner 0 lands in "My tasks", and owner FRIEND lands in the
        // second list.
        Task task = new Task(-1, name, "", date, time, maker, owner, 0, finished);
        task.insert(RuntimeEnvironment.getApplication());
        return task;
    }

    /** Taps a date field and picks the date; months count from 0. */
    private static void pickDate(View field, int year, int month, int day) {
        field.performClick();
        // Lets the click's work run so the picker is showing before getLatestDialog reads it.
        TestApp.idle();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // For example, (2030, 4, 6) is shown in the field as "2030-05-06".
        datePicker.updateDate(year, month, day);
        TestApp.clickPositive(datePicker);
    }

    /** A server id that no user of the web service replacement gets in a test run. */
    private static final int FRIEND = 9999;

    /** An accepted connection whose user has the server id FRIEND. */
    private static Connection friend() {
        Connection friend = new Connection(-1, "friend@example.com", "Friend", ConnectionStatus.accepted, true, SynchronizationStatus.finished);
        // Ties the local connection to server id FRIEND, which is the value stored tasks use as
        // maker or owner.
        friend.setFk(FRIEND);
        friend.insert(RuntimeEnvironment.getApplication());
        return friend;
    }

    /** The list view of a task list tab: 1 my tasks, 2 tasks by me. */
    private ListView list(int position) {
        // TestApp.list measures the list and lays it out at 480 by 800, so getChildAt returns real
        // rows.
        return TestApp.list(activity, position);
    }

    @Test
    public void tabsAndSwipesMoveTogether() {
        start();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // The pager opens on item 1, "My tasks". The assertions then check that each control
        // follows the other in both directions.
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        assertEquals(2, activity.getActionBar().getSelectedNavigationIndex());
        activity.getActionBar().setSelectedNavigationItem(0);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void newTaskTabStoresTheTaskAndOpensItsList() {
        friend();
        start();
        // Tab 0 holds the new task form.
        activity.getActionBar().setSelectedNavigationItem(0);
        // Runs the tab switch before the form's views are looked up.
        TestApp.idle();

        // An empty name is refused.
        shadowOf(activity).clickMenuItem(R.id.new_task_commit);
        // An empty name gives a toast, and no task is left waiting for sync.
        assertEquals(activity.getString(R.string.error_new_task_empty_name), ShadowToast.getTextOfLatestToast());
        assertEquals(0, DataBase.getInstance(activity).getTasksBySynchronizationStatus(SynchronizationStatus.waiting).getCount());

        ((TextView) activity.findViewById(R.id.editTextName)).setText("Buy milk");
        ((TextView) activity.findViewById(R.id.editDesc)).setText("Two bottles");
        // Month 4 counts from 0, so the field shows May, as the assertion below checks.
        pickDate(activity.findViewById(R.id.deadlineDate), 2030, 4, 6);
        activity.findViewById(R.id.deadlineTime).performClick();
        TestApp.idle();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(9, 5);
        TestApp.clickPositive(timePicker);
        assertEquals("2030-05-06", ((TextView) activity.findViewById(R.id.deadlineDate)).getText().toString());
        assertEquals("09:05", ((TextView) activity.findViewById(R.id.deadlineTime)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.new_task_commit);
        // A saved task for the user switches to tab 1. The static tasksArray of that list then
        // holds the new task first, and the form is emptied.
        assertEquals(1, activity.getActionBar().getSelectedNavigationIndex());
        assertEquals("Buy milk", TasksMyTasksListFragment.tasksArray.get(0).getName());
        assertEquals("2030-05-06", TasksMyTasksListFragment.tasksArray.get(0).getDate());
        assertEquals("09:05", TasksMyTasksListFragment.tasksArray.get(0).getTime());
        assertEquals("", ((TextView) activity.findViewById(R.id.editTextName)).getText().toString());
        assertEquals("", ((TextView) activity.findViewById(R.id.deadlineDate)).getText().toString());

        // For a connection: the owner spinner holds the accepted connections.
        activity.getActionBar().setSelectedNavigationItem(0);
        TestApp.idle();
        ((TextView) activity.findViewById(R.id.editTextName)).setText("Call back");
        // Unticking the "my task" box shows the owner spinner. Friend is the only accepted
        // connection, so it is the selected item.
        activity.findViewById(R.id.myTaskCheckbox).performClick();
        Spinner owner = (Spinner) activity.findViewById(R.id.taskOwnerSpinner);
        assertEquals(View.VISIBLE, owner.getVisibility());
        assertEquals("Friend", owner.getSelectedItem().toString());
        shadowOf(activity).clickMenuItem(R.id.new_task_commit);
        // A task for someone else switches to tab 2. The cursor holds only "Call back", not the
        // user's own "Buy milk".
        assertEquals(2, activity.getActionBar().getSelectedNavigationIndex());
        Cursor byMe = DataBase.getInstance(activity).getTasksByCurrentOwner();
        assertEquals(List.of("Call back"), names(byMe));

        // Dismiss clears the form and returns to "My tasks".
        activity.getActionBar().setSelectedNavigationItem(0);
        ((TextView) activity.findViewById(R.id.editTextName)).setText("Draft");
        // Dismiss empties the form and moves to tab 1 without storing "Draft".
        shadowOf(activity).clickMenuItem(R.id.new_task_dismiss);
        assertEquals("", ((TextView) activity.findViewById(R.id.editTextName)).getText().toString());
        assertEquals(1, activity.getActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void listRowsShowTasksAndTheirCheckboxFinishesThem() {
        friend();
        storeTask("Late", "2001-02-03", "", 0, 0, false).getPk();
        Task fromFriend = storeTask("From friend", "2030-01-02", "10:00", FRIEND, 0, false);
        storeTask("For friend", "", "", 0, FRIEND, false);
        start();

        // Two rows show: "Late" and "From friend". "For friend" is owned by FRIEND, so it shows
        // only in list 2.
        ListView mine = list(1);
        assertEquals(2, mine.getCount());
        View late = mine.getChildAt(0);
        assertEquals("Late", ((TextView) late.findViewById(R.id.textView_item_task_name)).getText().toString());
        // "Late" has a deadline in 2001, so its warning shows; the 2030 deadline below shows none.
        assertEquals(View.VISIBLE, late.findViewById(R.id.imageView_item_task_warning).getVisibility());
        View friendRow = mine.getChildAt(1);
        // The row joins date and time with a space after "Deadline: ".
        assertEquals("Deadline: 2030-01-02 10:00", ((TextView) friendRow.findViewById(R.id.textView_item_task_deadline)).getText().toString());
        assertEquals("Made by: Friend", ((TextView) friendRow.findViewById(R.id.textView_item_task_person)).getText().toString());
        assertEquals(View.INVISIBLE, friendRow.findViewById(R.id.imageView_item_task_warning).getVisibility());
        assertEquals("Made for: Friend", ((TextView) list(2).getChildAt(0).findViewById(R.id.textView_item_task_person)).getText().toString());

        // The checkbox marks the task finished, stored and waiting for sync, without taking the row's focus.
        CheckBox check = (CheckBox) friendRow.findViewById(R.id.check);
        // A focusable checkbox in a row would take clicks away from the row itself.
        assertFalse(check.isFocusable());
        check.performClick();
        // Reloads the task by key into a fresh Task, so the values come from the database and not
        // from the row's object.
        Task stored = new Task(-1);
        stored.setPk((int) fromFriend.getPk());
        stored.getTaskFromDb();
        assertTrue(stored.getFinished());
        // Finishing a task sets it waiting, so the next sync sends the change.
        assertEquals(SynchronizationStatus.waiting.status, (int) stored.getSynchronizationStatus());
        TextView name = (TextView) friendRow.findViewById(R.id.textView_item_task_name);
        assertTrue((name.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // A second click undoes the first and clears the strike-through.
        check.performClick();
        assertEquals(0, name.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);

        // A long click unfolds the description, the next one folds it.
        View desc = late.findViewById(R.id.textView_item_task_desc_container);
        ((TextView) late.findViewById(R.id.textView_item_task_desc)).setText("Details");
        // The listener is called directly for row 0, since no touch events run here.
        mine.getOnItemLongClickListener().onItemLongClick(mine, late, 0, 0);
        ExpandAnimation expand = (ExpandAnimation) desc.getAnimation();
        // Nothing draws, so the animation is stepped by hand at 0 ms and 1000 ms. The height
        // assertions show 1000 ms is past its end.
        expand.getTransformation(0, new android.view.animation.Transformation());
        expand.getTransformation(1000, new android.view.animation.Transformation());
        assertTrue(desc.getLayoutParams().height > 0);
        // The same long click on a row that is already open folds it back to height 0.
        mine.getOnItemLongClickListener().onItemLongClick(mine, late, 0, 0);
        expand = (ExpandAnimation) desc.getAnimation();
        expand.getTransformation(0, new android.view.animation.Transformation());
        expand.getTransformation(1000, new android.view.animation.Transformation());
        assertEquals(0, desc.getLayoutParams().height);

        // A row click opens the editor on that task.
        mine.performItemClick(friendRow, 1, mine.getItemIdAtPosition(1));
        // The editor's intent carries the task key under TASK_EDIT_NAME; -1 would mean the extra
        // is missing.
        assertEquals((int) fromFriend.getPk(), shadowOf(activity).getNextStartedActivity()
                .getIntExtra(TasksMyTasksListFragment.TASK_EDIT_NAME, -1));
    }

    @Test
    public void drawerHidesShowsAndSortsFinishedTasks() {
        // "b" is finished and has no place in the list while finished tasks are hidden. "c" has
        // the earliest deadline.
        storeTask("b", "2030-01-02", "", 0, 0, true);
        storeTask("A", "2030-01-03", "", 0, 0, false);
        storeTask("c", "2030-01-01", "", 0, 0, false);
        start();
        assertEquals(TestApp.mail, ((TextView) activity.findViewById(R.id.drawer_header_mail)).getText().toString());
        ListView drawer = (ListView) activity.findViewById(R.id.list_slidermenu_child);
        assertEquals(3, drawer.getCount());

        // Drawer item 0 hides finished tasks, leaving c then A, which is deadline order. Item 1
        // brings all three back.
        drawer.performItemClick(null, 0, 0);
        assertEquals(List.of("c", "A"), names(DataBase.getInstance(activity).getTasksForCurrentOwner()));
        assertEquals(2, list(1).getCount());
        drawer.performItemClick(null, 1, 1);
        assertEquals(3, list(1).getCount());

        // Item 2 opens the sort order dialog. Choosing entry 1 orders the rows by name: A, b, c.
        drawer.performItemClick(null, 2, 2);
        TestApp.idle();
        AlertDialog order = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(order).clickOnItem(1);
        assertEquals("A", ((Task) list(1).getItemAtPosition(0)).getName());
        assertEquals("b", ((Task) list(1).getItemAtPosition(1)).getName());
    }

    @Test
    public void editTaskActivityCreatesAndEditsTasks() {
        friend();
        // A task made by the user for FRIEND, so it appears in list 2 and the editor shows FRIEND
        // as owner.
        Task existing = storeTask("Old", "2030-03-04", "08:30", 0, FRIEND, false);
        start();

        shadowOf(activity).clickMenuItem(R.id.icon_add_new_task);
        // follow throws unless the last intent the activity started was for EditTaskActivity.
        EditTaskActivity editor = TestApp.follow(activity, EditTaskActivity.class).get();
        assertEquals("", ((TextView) editor.findViewById(R.id.editTaskName)).getText().toString());
        shadowOf(editor).clickMenuItem(R.id.saveTaskChangesActionBarButton);
        assertEquals(editor.getString(R.string.error_new_task_empty_name), ShadowToast.getTextOfLatestToast());
        // An empty name keeps the editor open and stores nothing.
        assertFalse(editor.isFinishing());
        assertTrue(names(DataBase.getInstance(activity).getTasksForCurrentOwner()).isEmpty());

        shadowOf(activity).clickMenuItem(R.id.icon_add_new_task);
        editor = TestApp.follow(activity, EditTaskActivity.class).get();
        ((TextView) editor.findViewById(R.id.editTaskName)).setText("New one");
        // Month 0 is January, so the saved date reads "2031-01-15".
        pickDate(editor.findViewById(R.id.editTaskDeadlineDate), 2031, 0, 15);
        shadowOf(editor).clickMenuItem(R.id.saveTaskChangesActionBarButton);
        assertTrue(editor.isFinishing());
        assertEquals(List.of("New one"), names(DataBase.getInstance(activity).getTasksForCurrentOwner()));
        assertEquals("2031-01-15", TasksMyTasksListFragment.tasksArray.get(0).getDate());

        // A row opens the editor filled; the reset buttons and status are saved.
        list(2).performItemClick(null, 0, existing.getPk());
        editor = TestApp.follow(activity, EditTaskActivity.class).get();
        assertEquals("Old", ((TextView) editor.findViewById(R.id.editTaskName)).getText().toString());
        assertEquals("08:30", ((TextView) editor.findViewById(R.id.editTaskDeadlineTime)).getText().toString());
        // The box is unticked because the owner is FRIEND and not the user.
        assertFalse(((CheckBox) editor.findViewById(R.id.editMyTaskCheckbox)).isChecked());
        assertEquals("Friend", ((Spinner) editor.findViewById(R.id.editTaskOwnerSpinner)).getSelectedItem().toString());
        // The reset button empties the time, so the stored time is "" while the owner stays
        // FRIEND.
        editor.findViewById(R.id.resetDeadlineTimeButton).performClick();
        ((CheckBox) editor.findViewById(R.id.editTaskStatus)).setChecked(true);
        shadowOf(editor).clickMenuItem(R.id.saveTaskChangesActionBarButton);
        Task stored = new Task(-1);
        stored.setPk((int) existing.getPk());
        stored.getTaskFromDb();
        assertTrue(stored.getFinished());
        assertEquals("", stored.getTime());
        assertEquals(FRIEND, (int) stored.getOwner());

        // Dismiss leaves without saving.
        list(2).performItemClick(null, 0, existing.getPk());
        editor = TestApp.follow(activity, EditTaskActivity.class).get();
        ((TextView) editor.findViewById(R.id.editTaskName)).setText("Changed");
        shadowOf(editor).clickMenuItem(R.id.dissmissTaskChangesActionBarButton);
        assertTrue(editor.isFinishing());
        // Reloads the same key after dismiss; the name in the database is still "Old".
        stored.getTaskFromDb();
        assertEquals("Old", stored.getName());
    }

    @Test
    public void manualsShowOnceEach() {
        start();
        // The first start shows the main screen's manual.
        Dialog manual = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.manual_title_main_activity), shadowOf(manual).getTitle());
        manual.dismiss();
        activity.getActionBar().setSelectedNavigationItem(0);
        TestApp.idle();
        assertEquals(activity.getString(R.string.manual_title_new_task_tab), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        ShadowDialog.getLatestDialog().dismiss();
        // Leaving the new task tab and coming back does not show its manual again. The latest
        // dialog is still the one dismissed above, so it is not showing.
        activity.getActionBar().setSelectedNavigationItem(1);
        activity.getActionBar().setSelectedNavigationItem(0);
        TestApp.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(activity.findViewById(R.id.drawer_linearlayout));
        // Nothing draws here, so the drawer's slide is stepped by hand.
        for (int frame = 0; frame < 60; frame++) {
            // 60 frames of 16 ms give the drawer about 960 ms to open, and the drawer manual
            // appears once it is open.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertEquals(activity.getString(R.string.manual_title_on_drawer_open), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        shadowOf(activity).clickMenuItem(R.id.connections);
        TestApp.follow(activity, ConnectionsMainActivity.class);
        assertEquals(activity.getString(R.string.manual_title_connection_activity), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        shadowOf(activity).clickMenuItem(R.id.icon_calendar);
        TestApp.follow(activity, CalendarActivity.class);
        assertEquals(activity.getString(R.string.manual_title_calendar), shadowOf(ShadowDialog.getLatestDialog()).getTitle());

        // Forgets earlier dialogs, so getLatestDialog gives null unless a new one is shown.
        ShadowDialog.reset();
        // Starts the app again without reset(), so the record of which manuals were shown is kept.
        TestApp.start();
        shadowOf(activity).clickMenuItem(R.id.connections);
        TestApp.follow(activity, ConnectionsMainActivity.class);
        // The connections manual was shown above, so opening that screen again shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }
}

