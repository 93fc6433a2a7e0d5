/*
 * Adapts a list of Connection entities to the platform's two-line list rows, filling a recycled
 * row when one is passed and inflating a new one otherwise.
 */
package com.nortaZo.tasker.ConnectionFragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nortaZo.tasker.model.entity.Connection;

import java.util.ArrayList;

/**
 * Shows each connection's name over its mail. Row ids are connection pks.
 */
public class ConnectionsCustomListAdapter extends ArrayAdapter<Connection> {

    public ConnectionsCustomListAdapter(Context context, int textViewResourceId, ArrayList<Connection> data) {
        super(context, textViewResourceId, data);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getPk();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows always come from simple_list_item_2, so the textViewResourceId given to the
            // constructor plays no part in what getView builds.
            convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(getItem(position).getMail());
        // The same view is returned whether it was recycled or newly inflated, so both text fields
        // are set on every call and no value from an earlier connection survives.
        return convertView;
    }
}
