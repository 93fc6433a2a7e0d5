/*
 * Shows the task calendar fragment and reacts to events published on the application-wide
 * observer: horizontal swipes change the month, and a cell click opens a dialog of the tasks due
 * that day. Touch events go into a GestureDetectorCompat with a GestureListener. update() handles
 * the gesture and cell-click notifications by driving the TaskCallendar fragment. For a click,
 * onCellClick queries the database for the day's deadline range before showing
 * ShowTaskInDateDialogFragment. The activity registers as observer in onCreate and unregisters in
 * onDestroy.
 */
package com.nortaZo.tasker.controller.activity;

import android.app.Activity;
import android.app.DialogFragment;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.nortaZo.tasker.R;
import com.nortaZo.tasker.TaskFragment.TaskCallendar;
import com.nortaZo.tasker.controller.application.MyApplication;
import com.nortaZo.tasker.controller.listener.GestureListener;
import com.nortaZo.tasker.controller.manual.UserManualActivitiesEnum;
import com.nortaZo.tasker.controller.manual.UserManualController;
import com.nortaZo.tasker.controller.observer.MyObserverActionsAndTypes;
import com.nortaZo.tasker.controller.observer.MyObserverEntity;
import com.nortaZo.tasker.model.DataBase;
import com.nortaZo.tasker.model.entity.Task;
import com.nortaZo.tasker.ui.dialogs.ShowTaskInDateDialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

public class CalendarActivity extends Activity implements Observer {

    private GestureDetectorCompat mDetector;
    private GestureListener mGestureDetectorListener;
    /**
     * Set in onCreate, either as a new fragment or as the one the fragment manager restored;
     * update() calls it, so it must be non-null before any notification arrives.
     */
    private TaskCallendar taskCallendar;

    // Initialization.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        // Swipe
        mGestureDetectorListener = new GestureListener();
        mDetector = new GestureDetectorCompat(this, mGestureDetectorListener);
        // The same listener also receives the double-tap callbacks.
        mDetector.setOnDoubleTapListener(mGestureDetectorListener);

        // Observer
        MyApplication.getMyObserver().addObserver(this);

        // Add the Calendar
        if(savedInstanceState == null)
        {
            // else -> multiple instances of the fragment will be added to the container on every orientation change
            taskCallendar = new TaskCallendar();
            getFragmentManager().beginTransaction().add(R.id.container, taskCallendar).commit();
        }
        else
        {
            // Reuse the calendar restored by the fragment manager
            taskCallendar = (TaskCallendar) getFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserManualController userManualController = new UserManualController();
        // Asks the manual controller for the Calendar screen's manual on every resume, not only on
        // first creation.
        userManualController.show(this, UserManualActivitiesEnum.Calendar);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getMyObserver().deleteObserver(this); // Observer
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mDetector.onTouchEvent(event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_calendar, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event is fed to the detector before normal dispatch, so swipes are seen even when
        // a child view consumes the touch.
        mDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
    @Override
    public void update(Observable observable, Object data) {
        // data must be a MyObserverEntity; any other object throws ClassCastException here.
        String action = ((MyObserverEntity)data).getAction();
        String type = ((MyObserverEntity)data).getType();

        Log.i("Observer", "notified");

        // Gesture
        if (action == MyObserverActionsAndTypes.gesture.action) {
            // A right swipe goes back one month; any other gesture type moves forward.
            if (type == MyObserverActionsAndTypes.gesture.right) {
                taskCallendar.onPreviousMonthClick();
            }
            else {
                taskCallendar.onNextMonthClick();
            }
        }

        // Cell click
        else if (action == MyObserverActionsAndTypes.onCellClick.action) {
            // For a cell click, the type carries the clicked date: the dialog gets it as is, while
            // the fragment gets it with the day padded to two digits.
            onCellClick(type);
            taskCallendar.onCellClick(formatDate(type));
        }
    }
    /**
     * Splits on dashes and zero-pads only the third part, so a day part of 7 becomes 07 while year
     * and month pass through unchanged. Fewer than three parts throws
     * ArrayIndexOutOfBoundsException, and a non-numeric day throws NumberFormatException.
     */
    private String formatDate(String date) {
        String[] split = date.split("-");
        return split[0] + "-" + split[1] + "-" + String.format("%02d", Integer.parseInt(split[2]));
    }
    public void onCellClick(String date) {
        // Get the tasks per the date of the deadline.
        // Add them to a list and send them as arguments to ShowTaskInDateDialogFragment fragment

        ArrayList<Task> taskList = new ArrayList<Task>();
        // Date range. Start - stop of day.
        long start = 1;
        // Start and end of the day in seconds since the epoch, since the parsed milliseconds are
        // divided by 1000 below; if a parse fails, that bound keeps its initial value of 1 or 2.
        long stop = 2;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date dateStart = formatter.parse(date + " 00:00");
            start = dateStart.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            // The default formatter is lenient, so 24:00 rolls over to midnight of the next day
            // and the range spans the whole date.
            Date dateStop = formatter.parse(date + " 24:00");
            stop = dateStop.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        DataBase db = DataBase.getInstance(TasksMainActivity.context);
        Cursor c = db.getTasksByDeadlineMonth(start, stop);
        c.moveToFirst();
        // Reads every row into a Task, advancing the cursor after each one.
        for (int i = 0; i < c.getCount(); i++) {
            Task t = new Task(c);
            taskList.add(t);
            c.moveToNext();
        }
        c.close();

        // The dialog opens only when the day has at least one task; an empty day does nothing.
        if (c.getCount() > 0) {
            ShowTaskInDateDialogFragment sd = new ShowTaskInDateDialogFragment();
            Bundle args = new Bundle();
            // The dialog reads the list under the key tasks and the clicked date under Date.
            args.putParcelableArrayList("tasks", taskList);
            args.putString("Date", date);
            sd.setArguments(args);
            sd.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyTheme);
            sd.show(getFragmentManager(), "orderPicker");
        }
    }
}
