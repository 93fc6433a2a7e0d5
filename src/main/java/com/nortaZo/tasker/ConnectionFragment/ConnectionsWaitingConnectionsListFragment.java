/*
 * Lists the connections returned by the database's waiting-connections query and opens the edit
 * screen when a row is tapped. onCreateView fills a static list through getConnections, builds a
 * static adapter over it and attaches it to the list view. Because the list and the adapter are
 * static, refreshList reloads the rows for whichever view last set the adapter. It does nothing
 * before the first onCreateView.
 */
package com.nortaZo.tasker.ConnectionFragment;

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

import com.nortaZo.tasker.R;
import com.nortaZo.tasker.controller.activity.ConnectionsMainActivity;
import com.nortaZo.tasker.controller.activity.EditConnectionActivity;
import com.nortaZo.tasker.controller.activity.TasksMainActivity;
import com.nortaZo.tasker.model.DataBase;
import com.nortaZo.tasker.model.DataBaseConnections;
import com.nortaZo.tasker.model.entity.Connection;
import com.nortaZo.tasker.ui.ListViewSetEmptyText;

import java.util.ArrayList;

public class ConnectionsWaitingConnectionsListFragment extends ListFragment {
    private static final String TAG = "com.nortaZo.tasker.ConnectionsRecivedConnectionsListFragment";
    public static ArrayAdapter<Connection> adapter = null;
    /**
     * Public and static, so code outside the fragment can read the same list the adapter shows.
     */
    public static ArrayList<Connection> connectionArray = new ArrayList<>();
    ListView myList = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_elements_list, container, false);
        getConnections();
        // Built after getConnections so the adapter starts with the freshly loaded rows.
        adapter = new ConnectionsCustomListAdapter(ConnectionsMainActivity.context, android.R.layout.simple_list_item_1, connectionArray);
        this.myList = (ListView) rootView.findViewById(android.R.id.list);
        this.myList.setAdapter(adapter);
        new ListViewSetEmptyText(rootView, 3);
        return rootView;
    }

    @Override
    public void onResume() {
        // Only defers to the base class, so rows are not reloaded on resume and refreshList is
        // what picks up new ones.
        super.onResume();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Log.i("com.nortaZo.tasker.ConnectionsRecivedConnectionsListFragment", "click" + Long.toString(id));
        super.onListItemClick(l, v, position, id);
        // Unlike the active list's click handler, this intent is built with
        // ConnectionsMainActivity's static context.
        Intent nextActivityIntent = new Intent(ConnectionsMainActivity.context, EditConnectionActivity.class);
        // The row id is cut to int before it is stored under the CONNECTION_EDIT_NAME key.
        nextActivityIntent.putExtra(ConnectionsMainActivity.CONNECTION_EDIT_NAME, (int) id);
        startActivity(nextActivityIntent);
    }

    /**
     * The pk column must be a numeric key or parseInt throws. A non-null cursor is closed after
     * reading.
     */
    private static void getConnectionArray(Cursor c) {
        // Emptied before reading so a reload never duplicates rows.
        connectionArray.clear();
        // getCount and moveToFirst guard the do-while, which would otherwise read a row from an
        // empty cursor.
        if (c != null && c.getCount() > 0 && c.moveToFirst()) {
            do {
                Connection connection = new Connection();
                connection.setPk(Integer.parseInt(c.getString(DataBaseConnections.PK_COLUMN)));
                connection.setMail(c.getString(DataBaseConnections.MAIL_COLUMN));
                connection.setName(c.getString(DataBaseConnections.NAME_COLUMN));
                connectionArray.add(connection);
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
    }

    private static void getConnections() {
        DataBase db = DataBase.getInstance(TasksMainActivity.context);
        Cursor c = db.getWaitingConnections();
        getConnectionArray(c);
    }

    public static void refreshList() {
        if (adapter != null) {
            // Clear, reload, then notify, so the adapter redraws only after the shared list holds
            // the new rows.
            adapter.clear();
            getConnections();
            adapter.notifyDataSetChanged();
        }
    }
}
