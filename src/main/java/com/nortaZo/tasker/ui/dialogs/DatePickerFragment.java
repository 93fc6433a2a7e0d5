package com.nortaZo.tasker.ui.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import com.nortaZo.tasker.interfaces.ITimeDatePickers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Picks the deadline date. It opens on the parent's date, or today when that is empty, and hands
 * the choice back as "yyyy-MM-dd".
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private ITimeDatePickers parent;

    public void setParentClass(ITimeDatePickers parent) {
        this.parent = parent;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        if (!parent.getDeadlineDate().isEmpty()) {
            try {
                c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(parent.getDeadlineDate()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // DatePicker months count from 0.
        parent.setDeadlineDate(String.format("%04d-%02d-%02d", year, month + 1, day));
    }
}
