/*
 * Opens a time dialog on the parent's deadline time and writes the chosen time back to the same
 * parent, which setParentClass must supply before the dialog is created.
 */
package com.nortaZo.tasker.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.nortaZo.tasker.interfaces.ITimeDatePickers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Picks the deadline time. It opens on the parent's time, or now when that is empty, and hands
 * the choice back as "HH:mm".
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    private ITimeDatePickers parent;

    public void setParentClass(ITimeDatePickers parent) {
        this.parent = parent;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        // Only an "HH:mm" string is parsed, and only its hour and minute are read afterwards; if
        // parsing fails, the stack trace is printed and the picker starts at the current time.
        if (!parent.getDeadlineTime().isEmpty()) {
            try {
                c.setTime(new SimpleDateFormat("HH:mm").parse(parent.getDeadlineTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The dialog shows 12- or 24-hour style according to the device setting, but onTimeSet
        // always receives a 0 to 23 hour.
        return new TimePickerDialog(getActivity(), this, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Each part is zero-padded to two digits, so hour 9 and minute 5 become "09:05".
        parent.setDeadlineTime(String.format("%02d:%02d", hourOfDay, minute));
    }
}
