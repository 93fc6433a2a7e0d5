/*
 * Lists the tasks returned by the database's getTasksForCurrentOwner query, using the same static
 * list, adapter and reload methods as the other task list fragment. onCreateView clears and
 * reloads the shared list, wraps it in a TasksCustomListAdapter and loads an ad banner.
 * refreshList can then refill the list from elsewhere, but only once that adapter exists. Tapping
 * a row starts EditTaskActivity with the task's primary key.
 */
package com.nortaZo.tasker.TaskFragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nortaZo.tasker.R;
import com.nortaZo.tasker.controller.activity.EditTaskActivity;
import com.nortaZo.tasker.controller.activity.TasksMainActivity;
import com.nortaZo.tasker.model.DataBase;
import com.nortaZo.tasker.model.DataBaseTasks;
import com.nortaZo.tasker.model.entity.Connection;
import com.nortaZo.tasker.model.entity.Task;
import com.nortaZo.tasker.ui.ListViewSetEmptyText;
import com.nortaZo.tasker.ui.listener.ListViewOnItemLongClickListener;

import java.util.ArrayList;

public class TasksMyTasksListFragment  extends ListFragment
{
	private static final String TAG=".MyTasksListFragment";
	public static final String ARG_SECTION_NUMBER = "section_number";
	public static ArrayAdapter<Task> adapter;
	/**
	 * Public and static, so other code can read this single list; the adapter wraps this same
	 * object, and refreshList refills it in place.
	 */
	public static ArrayList<Task> tasksArray = new ArrayList<Task>();
	/**
	 * Not final here, so any assignment to it changes the extra key used for every later tap.
	 */
	public static String TASK_EDIT_NAME = "taskPk";


	
	ListView myList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_elements_list, container, false);
		tasksArray.clear();
		getTasks();
		adapter = new TasksCustomListAdapter (TasksMainActivity.context, android.R.layout.simple_list_item_1, tasksArray);
		myList = (ListView) rootView.findViewById(android.R.id.list);
		myList.setAdapter(adapter);
		
		myList.setLongClickable(true);
		myList.setOnItemLongClickListener(new ListViewOnItemLongClickListener());
		
		new ListViewSetEmptyText(rootView,1);
		// Ad
        AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
		
		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		Log.i(TAG,"click" + Long.toString(id));
		super.onListItemClick(l, v, position, id);
		Intent nextActivityIntent = new Intent(TasksMainActivity.context, EditTaskActivity.class);
		// id is the task primary key reported through the adapter's getItemId, cast to int for
		// EditTaskActivity's extra.
		nextActivityIntent.putExtra(TASK_EDIT_NAME, (int)id);
		startActivity(nextActivityIntent);
	}

	
	
	public static void getTasks()
	{
		DataBase db = DataBase.getInstance(TasksMainActivity.context);
		// The hidden flag and sort order are taken from the activity on each call, so a refresh
		// picks up changed settings.
		db.setHidden(TasksMainActivity.isHidden());
		db.setSortOrder(TasksMainActivity.getSortOrder());
		Cursor c = db.getTasksForCurrentOwner();
		getTaskArray(c);


	}
	
	private static void getTaskArray(Cursor c)
	{	 
		Task task = null;
		// Cleared first so an empty or row-less cursor leaves an empty list; a value of 1 in the
		// finished and deadline-time columns means true, and anything else means false.
		tasksArray.clear();
		if(c!= null && c.getCount() > 0)
		{ 		
			if(c.moveToFirst())
			{
				do
				{
					task = new Task(c.getString(DataBaseTasks.NAME_COLUMN));

					// parseInt throws NumberFormatException if the foreign or primary key column
					// holds null or non-numeric text.
					task.setFk(Integer.parseInt(c.getString(DataBaseTasks.FK_COLUMN)));
					task.setPk(Integer.parseInt(c.getString(DataBaseTasks.PK_COLUMN)));
					task.setDesc(c.getString(DataBaseTasks.DESC_COLUMN));
					task.setStatus(c.getInt(DataBaseTasks.STATUS_COLUMN));
					task.setFinished(c.getInt(DataBaseTasks.FINISHED_COLUMN) == 1);
					task.setMaker(c.getInt(DataBaseTasks.MAKER_COLUMN));
					task.setOwner(c.getInt(DataBaseTasks.OWNER_COLUMN));

					task.setDeadlineTime(c.getInt(DataBaseTasks.DEADLINE_TIME_COLUMN) == 1 );
					task.setDeadlineDataFromDb(c.getLong(DataBaseTasks.DEADLINE_COLUMN));

					Connection co = new Connection();
					co.setName(c.getString(c.getColumnIndex("cName")));
					co.setMail(c.getString(c.getColumnIndex("cMail")));
					task.setConnection(co);

					tasksArray.add(task);

				}while(c.moveToNext());
			}
		}
		c.close();
	}
	
	public static void refreshList()
	{
		// adapter.clear() empties the backing list, which is tasksArray; getTasks refills that
		// same list, and notifyDataSetChanged makes the list view redraw from it.
		adapter.clear();
		tasksArray.clear();
		getTasks();
		adapter.notifyDataSetChanged();
	}
}
