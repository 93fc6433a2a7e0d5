/*
 * Shows the new-task form and fills its owner spinner with the connections from the database's
 * getActiveConnections. onCreateView stores the deadline date and time views in static fields of
 * TasksMainActivity, and keeps the spinner in a static field, so code outside the fragment can
 * reach them. onStart reloads the connections each time the fragment starts and attaches a new
 * adapter only when at least one exists. The fragment also adds the new_task menu to the options
 * menu.
 */
package com.nortaZo.tasker.TaskFragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.nortaZo.tasker.R;
import com.nortaZo.tasker.controller.activity.TasksMainActivity;
import com.nortaZo.tasker.model.DataBase;
import com.nortaZo.tasker.model.entity.Connection;
import com.nortaZo.tasker.ui.listener.NewConnectionSpinnerListener;

public class TasksNewTaskFragment extends Fragment
{
        public static final String ARG_SECTION_NUMBER = "section_number";
        private static final String TAG = "com.nortaZo.tasker.TaskNewTaskFragment";
        public static Spinner taskOwnerSpinner;

        private static ArrayAdapter<Connection> mAdapter = null;

        private AdView adView;


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState)
        {
                View rootView = inflater.inflate(R.layout.fragment_new_task, container, false);
                // Stored in static fields of the activity so that code there can reach these
                // views, and replaced each time this view is created.
                TasksMainActivity.deadlineTime = (TextView)rootView.findViewById(R.id.deadlineTime);
                TasksMainActivity.deadlineDate = (TextView)rootView.findViewById(R.id.deadlineDate);
                taskOwnerSpinner = (Spinner)rootView.findViewById(R.id.taskOwnerSpinner);

                taskOwnerSpinner.setOnItemSelectedListener(new NewConnectionSpinnerListener());
                // Required for onCreateOptionsMenu below to be called.
                setHasOptionsMenu(true);
                return rootView;
        }

        @Override
        public void onStart()
        {
                super.onStart();
                Connection[] connectionArray = getConnections();
                // With no active connections the spinner keeps whatever adapter it had before, or
                // none on the first start.
                if(connectionArray != null && connectionArray.length > 0)
                {
                        mAdapter = new ArrayAdapter<Connection>(TasksMainActivity.context, R.layout.spinner_view, connectionArray);
                        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        taskOwnerSpinner.setAdapter(mAdapter);
                }
        }

        private Connection[] getConnections()
        {
                DataBase db = DataBase.getInstance(TasksMainActivity.context);
                Cursor c = db.getActiveConnections();
                return getConnectionArray(c);
        }

        private Connection[] getConnectionArray(Cursor c)
        {
                Connection[] connectionArray= null;
                int arrayCount = c.getCount();
                // Sized to the cursor's row count before any row is read, so an empty cursor
                // yields an empty array, which onStart then ignores.
                connectionArray = new Connection[arrayCount];
                if(c!= null && c.getCount() > 0)
                {
                        if(c.moveToFirst())
                        {
                                int i =0;
                                do
                                {
                                       // Each Connection is built from the cursor's current row,
                                       // and i advances once per row, so the array keeps the
                                       // cursor's row order.
                                       connectionArray[i] = new Connection(c);
                                        i++;

                                }while(c.moveToNext());
                        }
                }
                // Closed once every row has been copied, before the array is returned.
                c.close();
                return connectionArray;

        }
        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
        {
                inflater.inflate(R.menu.new_task, menu);
                super.onCreateOptionsMenu(menu, inflater);
        }
}
