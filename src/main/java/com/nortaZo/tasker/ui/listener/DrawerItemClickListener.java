/*
 * Forwards a click on a navigation drawer item to an IDrawer, passing only the clicked position;
 * the view and row id are ignored.
 */
package com.nortaZo.tasker.ui.listener;

import android.view.View;
import android.widget.AdapterView;

import com.nortaZo.tasker.interfaces.IDrawer;

public class DrawerItemClickListener implements AdapterView.OnItemClickListener {
	private IDrawer i;
	
	public DrawerItemClickListener(IDrawer i){
		this.i=i;
	}
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    	i.drawerOnItemClick(position);	
	    }
	 
	}
