/*
 * Lists the active connections read from the database and opens the edit screen for a tapped row.
 * onCreateView loads the rows into a static list, wraps it in a static adapter and attaches that
 * adapter to the list view. Every instance and the static refreshList share the list and the
 * adapter. refreshList does nothing until the first onCreateView has set the adapter.
 * getConnections runs the query and hands the cursor to getConnectionArray, which rebuilds the
 * list.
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

public class ConnectionsActiveConnectionsListFragment extends ListFragment {
    private static final String TAG = "com.nortaZo.tasker.ConnectionsRecivedConnectionsListFragment";
    /**
     * Public and static so refreshList can be reached without a fragment instance; null until
     * onCreateView runs.
     */
    public static ArrayAdapter<Connection> adapter = null;
    private static ArrayList<Connection> connectionArray = new ArrayList<>();
    ListView myList = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_elements_list, container, false);
        // The rows are loaded before the adapter is built, so it starts with current data.
        getConnections();
        this.myList = (ListView) rootView.findViewById(android.R.id.list);
        adapter = new ConnectionsCustomListAdapter(ConnectionsMainActivity.context, android.R.layout.simple_list_item_1, connectionArray);
        this.myList.setAdapter(adapter);
        new ListViewSetEmptyText(rootView, 4);
        return rootView;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Log.i("com.nortaZo.tasker.ConnectionsRecivedConnectionsListFragment", "click" + Long.toString(id));
        super.onListItemClick(l, v, position, id);
        Intent nextActivityIntent = new Intent(TasksMainActivity.context, EditConnectionActivity.class);
        // The row id is narrowed to int and passed under the CONNECTION_EDIT_NAME key.
        nextActivityIntent.putExtra(ConnectionsMainActivity.CONNECTION_EDIT_NAME, (int) id);
        startActivity(nextActivityIntent);
    }

    /**
     * The pk column must hold a numeric key or parseInt throws. The fk column is not read. A
     * non-null cursor is closed after reading.
     */
    private static void getConnectionArray(Cursor c) {
        // Clearing first makes each load replace the rows rather than append to them.
        connectionArray.clear();
        // A null or empty cursor leaves the list empty.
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
        // The database is fetched with TasksMainActivity's static context, not the fragment's own.
        DataBase db = DataBase.getInstance(TasksMainActivity.context);
        Cursor c = db.getActiveConnections();
        getConnectionArray(c);
    }

    public static void refreshList() {
        if (adapter != null) {
            // The order is clear, refill the shared list, then notify, so the adapter redraws only
            // once the new rows are in place.
            adapter.clear();
            getConnections();
            adapter.notifyDataSetChanged();
        }
    }
}
