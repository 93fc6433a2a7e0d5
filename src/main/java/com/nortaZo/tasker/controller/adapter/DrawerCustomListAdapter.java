package com.nortaZo.tasker.controller.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nortaZo.tasker.ui.DrawerListElement;

import java.util.ArrayList;

/**
 * Shows each drawer element as its title with its icon before it. The row layout must be a
 * TextView.
 */
public class DrawerCustomListAdapter extends ArrayAdapter<DrawerListElement> {

    public DrawerCustomListAdapter(Context context, int resource, ArrayList<DrawerListElement> elements) {
        super(context, resource, elements);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        DrawerListElement element = getItem(position);
        row.setText(element.getTitle());
        row.setCompoundDrawablesWithIntrinsicBounds(element.getIcon(), 0, 0, 0);
        return row;
    }
}
