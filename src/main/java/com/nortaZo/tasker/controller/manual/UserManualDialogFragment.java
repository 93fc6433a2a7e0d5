/*
 * Packs a UserManualDialogDetails into the fragment arguments as a Parcelable in newInstance, then
 * reads it back in onCreateDialog to build an AlertDialog.
 */
package com.nortaZo.tasker.controller.manual;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Shows one manual: the title and layout of its UserManualDialogDetails.
 */
public class UserManualDialogFragment extends DialogFragment {
    private static final String DETAILS = "details";

    /**
     * Build the fragment through this method; onCreateDialog reads the details only from the
     * arguments and has no other source for them.
     */
    public static UserManualDialogFragment newInstance(UserManualDialogDetails details) {
        UserManualDialogFragment fragment = new UserManualDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(DETAILS, details);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        UserManualDialogDetails details = getArguments().getParcelable(DETAILS);
        // The OK button has no listener, so tapping it only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(details.getTitle())
                .setView(getActivity().getLayoutInflater().inflate(details.getLayout(), null))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
