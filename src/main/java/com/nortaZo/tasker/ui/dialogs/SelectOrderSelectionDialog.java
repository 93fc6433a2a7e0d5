/*
 * Shows the order names as a list dialog and passes the tapped index to the static
 * TasksMainActivity.setOrder; tapping an item also closes the dialog.
 */
package com.nortaZo.tasker.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.nortaZo.tasker.R;
import com.nortaZo.tasker.controller.activity.TasksMainActivity;

/**
 * Lists the task orders; the position of R.array.orders is the order code of
 * DataBaseTasks: 0 deadline, 1 name, 2 newest, 3 oldest.
 */
public class SelectOrderSelectionDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.order_title)
                .setItems(R.array.orders, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped item's index in R.array.orders, so reordering that
                        // array changes which order each entry selects.
                        TasksMainActivity.setOrder(which);
                    }
                })
                .create();
    }
}
