/*
 * On a long press of a task row, expands that row's description container with an ExpandAnimation,
 * but only when the description text is non-empty.
 */
package com.nortaZo.tasker.ui.listener;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortaZo.tasker.R;
import com.nortaZo.tasker.ui.anim.ExpandAnimation;

public class ListViewOnItemLongClickListener implements AdapterView.OnItemLongClickListener {

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,
			long id) {
		Log.v("long clicked", "pos: " + pos);
		int textLength = ((TextView) view
				.findViewById(R.id.textView_item_task_desc)).getText().length();
		if (textLength > 0) {
			LinearLayout desc = (LinearLayout) view
					.findViewById(R.id.textView_item_task_desc_container);
			ExpandAnimation expandAni = new ExpandAnimation(desc, 500);
			desc.startAnimation(expandAni);
		}
		// Returning true consumes the long press, even when nothing was animated.
		return true;
	}

}
