/*
 * Creates or edits a task: its name, description, finished flag, deadline date and time, and
 * whether it is the user's own or assigned to a connection. onResume reads the task key from the
 * intent and loads active connections into the owner spinner. For an existing key it fills the
 * views from the stored task; a key of -1 means a new task. Date and time pickers write back
 * through the ITimeDatePickers methods, which keep a time from standing without a date. saveTask
 * copies the views into the task, rejects an empty name, inserts or updates, refreshes both task
 * lists, and cancels and restarts the task's alarms before closing.
 */
package com.nortaZo.tasker.controller.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.nortaZo.tasker.R;
import com.nortaZo.tasker.TaskFragment.TasksByMeTasksListFragment;
import com.nortaZo.tasker.TaskFragment.TasksMyTasksListFragment;
import com.nortaZo.tasker.controller.alarmService.AlarmTaskHelper;
import com.nortaZo.tasker.controller.application.MyApplication;
import com.nortaZo.tasker.interfaces.ITimeDatePickers;
import com.nortaZo.tasker.model.DataBase;
import com.nortaZo.tasker.model.SynchronizationStatus;
import com.nortaZo.tasker.model.entity.Connection;
import com.nortaZo.tasker.model.entity.Task;
import com.nortaZo.tasker.ui.TimePickerFragment;
import com.nortaZo.tasker.ui.dialogs.DatePickerFragment;

import java.util.Calendar;

public class EditTaskActivity extends Activity implements ITimeDatePickers {

    private AdView adView;

    private int pk = -1;
    /**
     * Recreated in every onResume with the key from the intent; saveTask relies on that key to
     * choose between insert and update.
     */
    private Task task = null;

    /**
     * Static, so each resume's setViews overwrites them with the current instance's views, and
     * they can be read from other classes without an instance.
     */
    public static TextView editName;
    public static TextView editDesc;
    public static TextView deadlineDate;
    public static TextView deadlineTime;
    public static CheckBox status;

    private Spinner taskOwnerSpinner;
    private ArrayAdapter<Connection> mAdapter = null;
    /**
     * Fk of the last connection chosen in the spinner; stays 0 until the spinner reports a
     * selection.
     */
    private long selectedConnectionId;
    public static CheckBox myTask;

    ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_task);

        // Set up the action bar.
        actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayHomeAsUpEnabled(true); // Show a Home/Up button that leads the user to the parent activity
        actionBar.setHomeButtonEnabled(true); //Enable the ActionBar to act as a button to take the user to the home screen

        // Config Google Analytics
        MyApplication application = (MyApplication)getApplication();
        application.getTracker(MyApplication.TrackerName.APP_TRACKER);

        // Ad
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }

    // Google Analytics
    @Override
    protected void onStart() {
        super.onStart();
        // Get an Analytics tracker to report app starts & uncaught exceptions etc.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my_task, menu);

        return true;
    }

    @Override
    protected void onResume() {

        Intent intent = getIntent();
        // -1 when the intent has no key, which makes this a new task.
        pk = intent.getIntExtra(TasksMyTasksListFragment.TASK_EDIT_NAME, -1);

        // Connections are loaded first, and setViews runs before the spinner and task views are
        // filled, since both use the views it looks up.
        Connection[] connectionArray = getConnections();
        setViews();
        setSpinnerData(connectionArray);
        task = new Task();
        task.setPk(pk);
        // Only an existing task is loaded; for a new one the owner controls keep the defaults set
        // by setViews.
        if (pk != -1) { // Get the task from Db by pk
            setDateToViews(pk, connectionArray);
        }
        // Attached after setDateToViews has set the initial selection.
        setTaskOwnerSpinnerListener();

        super.onResume();
    }

    private void setSpinnerData(Connection[] connectionArray) {
        // Spinner
        if (connectionArray != null && connectionArray.length > 0) {
            mAdapter = new ArrayAdapter<Connection>(this,R.layout.spinner_view, connectionArray);
            mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            taskOwnerSpinner.setAdapter(mAdapter);
        }
    }

    private void setTaskOwnerSpinnerListener() {
        taskOwnerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                Connection mSelected = (Connection) parent.getItemAtPosition(pos);
                Log.i("Id:", String.valueOf(mSelected.getFk()));
                // Stored as the connection's fk, which saveTask later uses as the task owner when
                // My task is unchecked.
                selectedConnectionId = mSelected.getFk().intValue();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // The previous selection is kept.
                Log.i("Message", "Nothing is selected");
            }
        });
    }

    private void setDateToViews(int pk, Connection[] connectionArray) {
        // Loads the row for the pk set on the task in onResume.
        task.getTaskFromDb();
        this.editName.setText(task.getName());
        this.editDesc.setText(task.getDesc());
        this.status.setChecked(task.getFinished());
        this.deadlineDate.setText(task.getDate());
        this.deadlineTime.setText(task.getTime());
        // Owner 0 means the task is the user's own: the checkbox is checked and the spinner
        // hidden, the same pairing setViews sets up.
        if (task.getOwner() == 0) {
            this.myTask.setChecked(true);
            this.taskOwnerSpinner.setVisibility(View.GONE);
        }
        else {
            this.myTask.setChecked(false);
            this.taskOwnerSpinner.setVisibility(View.VISIBLE);
        }
        // A task made by someone else has its owner controls locked, and saveTask likewise leaves
        // its owner untouched.
        if (task.getMaker() != 0) { // Task was NOT created by user
            this.myTask.setEnabled(false);
            this.taskOwnerSpinner.setEnabled(false);
        }

        else {
            this.myTask.setEnabled(true);
            this.taskOwnerSpinner.setEnabled(true);
        }

        // Set Task/Connection spinner data
        int defaultSpinnerSelectionPosition = 0;
        // Picks the last connection whose fk equals the owner; with no match the position stays 0.
        // Example: owner 5 with connection fks 3 and 5 gives position 1.
        if (connectionArray != null && connectionArray.length > 0 && task.getOwner() != 0) {
            // If the task belongs to a connection of mine
            for (int i = 0; i < connectionArray.length; i++) {
                if (task.getOwner().equals(connectionArray[i].getFk())){
                    defaultSpinnerSelectionPosition = i;
                }

            }
        //else -> the task belongs to me -> default selection
        }
        // Runs even for an own task or with no connections, selecting position 0.
        taskOwnerSpinner.setSelection(defaultSpinnerSelectionPosition);
    }

    private void setViews() {
        this.editName = (TextView)findViewById(R.id.editTaskName);
        this.editDesc = (TextView)findViewById(R.id.editTaskDesc);
        this.deadlineTime = (TextView)findViewById(R.id.editTaskDeadlineTime);
        this.deadlineDate = (TextView)findViewById(R.id.editTaskDeadlineDate);
        this.status = (CheckBox)findViewById(R.id.editTaskStatus);
        this.taskOwnerSpinner = (Spinner)findViewById(R.id.editTaskOwnerSpinner);
        this.myTask = (CheckBox)findViewById(R.id.editMyTaskCheckbox);

        // Spinner hidden by default
        this.myTask.setChecked(true);
        // Defaults for a new task: owned by the user, so the spinner is hidden until the checkbox
        // is cleared.
        this.taskOwnerSpinner.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stop the analytics tracking
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home closes without saving, like the dismiss button but without its toast.
                finish();
                break;
            case R.id.saveTaskChangesActionBarButton:
                // Not followed by finish(): saveTask closes the screen only when it saves, so an
                // empty name leaves the user here.
                saveTask();
                break;
            case R.id.dissmissTaskChangesActionBarButton:
                Toast.makeText(this, getString(R.string.cancel_save_task), Toast.LENGTH_LONG).show();
                finish();
                break;
            default:
                ret= super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    private void saveTask() {

        task.setName(this.editName.getText().toString());
        task.setDesc(this.editDesc.getText().toString());

        task.setDate(this.deadlineDate.getText().toString());
        task.setTime(this.deadlineTime.getText().toString());
        task.setDeadline();

        task.setFinished(this.status.isChecked());

        // An unfinished task is never hidden.
        if (!task.getFinished()) {
            task.setHidden(false);
        }

        // Update owner according to checkbox
        if (task.getMaker() == 0) { // Task was created by user
            // When My task is unchecked, the owner becomes the selected connection's fk cast to
            // int. If no selection was ever reported, that fk is 0, the same as an own task.
            int owner = 0;
            if (!this.myTask.isChecked()) {
                owner = (int) selectedConnectionId;
            }
            task.setOwner(owner);
        }

        // Every save marks the task as waiting for synchronization.
        task.setSynchronizationStatus(SynchronizationStatus.waiting.status);

        //Alert if no name but not if no deadline
        if (task.getName().isEmpty()) {
            // Nothing is saved, and the screen stays open.
            Toast.makeText(this, getResources().getString(R.string.error_new_task_empty_name), Toast.LENGTH_LONG).show();
        }
        else{
            Toast.makeText(this, getString(R.string.save_task), Toast.LENGTH_LONG).show();

            // A pk of -1, which comes from a missing intent key in onResume, means the task has
            // not been stored yet.
            if (task.getPk() == -1) {
                task.insert(this);
            }
            else {
                task.update(this);
            }

            // Refresh task lists
            TasksMyTasksListFragment.refreshList();
            TasksByMeTasksListFragment.refreshList();

            // Reset the task's alarms
            new AlarmTaskHelper(this, task).cancel();
            new AlarmTaskHelper(this, task).start();
            finish();
        }

    }

    /**
     * Takes a View so it can serve as a layout onClick handler. The picker gets this activity as
     * its ITimeDatePickers parent, whose methods below read and write the deadline views.
     */
    public void showTimePickerDialog(View v) {
        TimePickerFragment newFragment = new TimePickerFragment();
        newFragment.setParentClass(this); // Pass object as reference (Interface) to the fragment
        newFragment.show(getFragmentManager(), "timePicker");
    }
    public void showDatePickerDialog(View v) {
        DatePickerFragment newFragment = new DatePickerFragment();
        newFragment.setParentClass(this); // Pass object as reference (Interface) to the fragment
        newFragment.show(getFragmentManager(), "datePicker");
    }

    private Connection[] getConnections(){

        DataBase db = DataBase.getInstance(this);
        Cursor c = db.getActiveConnections();
        return getConnectionArray(c);
    }

    private Connection[] getConnectionArray(Cursor c){

        // The array is sized from the row count and filled in cursor order. With no rows it is
        // empty, which setSpinnerData treats as no connections. The cursor is closed before
        // returning.
        int arrayCount = c.getCount();
        Connection[] connectionArray = new Connection[arrayCount];
        if (c != null && c.getCount() > 0) {
            if (c.moveToFirst()) {
                int i = 0;
                do {
                    connectionArray[i] = new Connection(c);
                    i++;
                } while (c.moveToNext());
            }
        }
        c.close();

        return connectionArray;
    }

    public void myTaskCheckBoxClicked(View v) {
        // Toggles on the spinner's visibility rather than the checkbox state, relying on the
        // pairing kept by setViews and setDateToViews, where checked means hidden.
        if (this.taskOwnerSpinner.getVisibility() == View.GONE) {
            this.taskOwnerSpinner.setVisibility(View.VISIBLE);
        }
        else {
            this.taskOwnerSpinner.setVisibility(View.GONE);
        }
    }

    @Override
    public String getDeadlineDate() {
        return this.deadlineDate.getText().toString();
    }

    @Override
    public void setDeadlineDate(String date) {
        this.deadlineDate.setText(date);
    }

    @Override
    public void setDeafaultDeadlineDateIfEmpty() {
        // Only an empty date is replaced, so a date already picked is kept.
        if (this.deadlineDate.getText().toString().isEmpty()) {
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            // Calendar months start at 0, hence the +1. Month and day are zero-padded, so month
            // index 2 and day 5 give 03 and 05 in a yyyy-MM-dd string.
            int month = c.get(Calendar.MONTH) + 1;
            int day = c.get(Calendar.DAY_OF_MONTH);
            setDeadlineDate(Integer.toString(year) + "-" + String.format("%02d", month) + "-" + String.format("%02d", day));
        }
    }

    @Override
    public String getDeadlineTime() {
        return this.deadlineTime.getText().toString();
    }

    @Override
    public void setDeadlineTime(String time) {
        this.deadlineTime.setText(time);
        // A picked time without a date gets today's date, so the time never stands alone.
        setDeafaultDeadlineDateIfEmpty();
    }
    public void resetDeadline(View v) {

        switch(v.getId()) {
            // Clearing the date also clears the time, so no time is left without a date; clearing
            // the time leaves the date. Any other view id does nothing.
            case R.id.resetDeadlineDateButton:
                this.deadlineTime.setText("");
                this.deadlineDate.setText("");
                break;
            case R.id.resetDeadlineTimeButton:
                this.deadlineTime.setText("");
                break;
        }
    }
}
