package com.nortaZo.tasker.ui.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nortaZo.tasker.model.entity.Task;

import java.util.ArrayList;

/**
 * Lists the tasks of the "tasks" argument, each with its deadline time, under the "Date" argument.
 */
public class ShowTaskInDateDialogFragment extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getArguments().getString("Date"));
        ArrayList<Task> tasks = getArguments().getParcelableArrayList("tasks");
        ArrayList<String> rows = new ArrayList<>();
        for (Task task : tasks) {
            // A parcelled task carries its deadline but not its date and time strings.
            task.setDeadlineDataFromDb(task.getDeadline());
            rows.add((task.getName() + "  " + task.getTime()).trim());
        }
        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        return list;
    }
}
