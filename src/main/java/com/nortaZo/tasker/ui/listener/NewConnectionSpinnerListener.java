/*
 * When a connection is chosen in a spinner, stores that Connection's fk in the static
 * TasksMainActivity.selectedConnectionId, sharing the choice through that field.
 */
package com.nortaZo.tasker.ui.listener;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.nortaZo.tasker.controller.activity.TasksMainActivity;
import com.nortaZo.tasker.model.entity.Connection;

public class NewConnectionSpinnerListener implements AdapterView.OnItemSelectedListener {
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// An item was selected; it is retrieved by its position
		Connection mSelected = (Connection) parent.getItemAtPosition(pos); 
		Log.i("Id:",String.valueOf(mSelected.getFk()));
		TasksMainActivity.selectedConnectionId = mSelected.getFk();
	}

	/**
	 * Only logs, so selectedConnectionId keeps the last chosen value.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Another interface callback
		Log.i("Message", "Nothing is selected");
	}

}
