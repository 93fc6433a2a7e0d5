/*
 * Fills the header and body TextViews of an empty-list placeholder with one of four message pairs,
 * picked once in the constructor from an integer id.
 */
package com.nortaZo.tasker.ui;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.nortaZo.tasker.R;

public class ListViewSetEmptyText {
	private static String TAG = "ListViewSetEmptyText";
	private TextView header;
	private TextView text;
	private int type;
	private View root;
	
	/**
	 * root must contain list_empty_header and list_empty_text. Ids 1 to 4 select tasks for you,
	 * tasks by you, waiting connections and active connections; any other id logs and falls back
	 * to the tasks-for-you text.
	 */
	public ListViewSetEmptyText(View root, int id){
		this.root=root;
		this.type=id;
		this.header=(TextView)root.findViewById(com.nortaZo.tasker.R.id.list_empty_header);
		this.text=(TextView)root.findViewById(com.nortaZo.tasker.R.id.list_empty_text);
		switch (id){
		case 1:
			taskForYou();
			break;
		case 2:
			taskByYou();
			break;
		case 3:
			connWaiting(); 
			break;
		case 4:
			connActive();
			break;
		default:
			taskForYou();
			Log.i(TAG, "id out of the bounds");
			break;
		}
	}

	private void taskForYou() {
		this.header.setText(R.string.empty_list_task_for_you_header);
		this.text.setText(R.string.empty_list_task_for_you_text);
		
	}
	private void taskByYou() {
		this.header.setText(R.string.empty_list_task_by_you_header);
		this.text.setText(R.string.empty_list_task_by_you_text);
		
	}
	private void connWaiting() {
		this.header.setText(R.string.empty_list_connections_waiting_header);
		this.text.setText(R.string.empty_list_connections_waiting_text);
		
	}
	private void connActive() {
		this.header.setText(R.string.empty_list_connections_active_header);
		this.text.setText(R.string.empty_list_connections_active_text);
		
	}
}
