/*
 * Shows a month grid with previous and next arrows and a header in year-month form, keeping the
 * displayed month and year in two int fields. onCreateView reads the current month from a
 * Calendar, routes both arrow clicks to this fragment, and builds the first grid through
 * setGridCellAdapterToDate. Each arrow click steps the month fields, rebuilds the grid and header
 * through that same method, and then posts a click entity to the application's observer. A
 * selected-day string passed to onCellClick is shown on the button.
 */
package com.nortaZo.tasker.TaskFragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortaZo.tasker.R;
import com.nortaZo.tasker.controller.activity.TasksMainActivity;
import com.nortaZo.tasker.controller.application.MyApplication;
import com.nortaZo.tasker.controller.observer.MyObserverActionsAndTypes;
import com.nortaZo.tasker.controller.observer.MyObserverEntity;

import java.util.Calendar;
import java.util.Locale;

public class TaskCallendar extends Fragment implements View.OnClickListener
{
	private View rootView;
	private static final String dateTemplate = "yyyy-MM";
	@SuppressLint("NewApi")
    private final DateFormat dateFormatter = new DateFormat();
	private static  final String TAG = "TaskCallendar";

	private static final String tag = "MyCalendarActivity";

	private GridView calendarView;
	private GridCellAdapter adapter;
	/**
	 * Used only to format the header; setGridCellAdapterToDate moves it to the first day of
	 * whichever month is shown.
	 */
	private Calendar mCalendar;
	@SuppressLint("NewApi")
	private int month, year;
	
	private Button selectedDayMonthYearButton;
	
	private ImageView nextMonth;
	private ImageView prevMonth;
	private TextView  currentMonth;

	private GridCellOnClickListener gridCellOnClickListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.my_calendar_view, container, false);
		setHasOptionsMenu(true);
		// Calendar instance to manipulate the current month
		mCalendar = Calendar.getInstance(Locale.getDefault());
		// Calendar.MONTH is 0-based, so January reads 0 and is stored here as 1.
		month = mCalendar.get(Calendar.MONTH)+1;
		year= mCalendar.get(Calendar.YEAR);
		Log.d(tag,"Calendar Instance:= "+"Month: "+month+" Year: "+year);
		
		selectedDayMonthYearButton = (Button) rootView.findViewById(R.id.selectedDayMonthYear);
		selectedDayMonthYearButton.setText("Selected: ");
		
		prevMonth = (ImageView) rootView.findViewById(R.id.prevMonth);
		prevMonth.setOnClickListener(this);
		

		currentMonth = (TextView) rootView.findViewById(R.id.currentMonth);
		currentMonth.setText(DateFormat.format(dateTemplate, mCalendar.getTime()));
		
		nextMonth = (ImageView) rootView.findViewById(R.id.nextMonth);
        nextMonth.setOnClickListener(this);

		calendarView = (GridView)rootView.findViewById(R.id.calendar);
		
		// Set spacing 
		calendarView.setVerticalSpacing(1);
		calendarView.setHorizontalSpacing(1);
		
		// One listener instance is created here and attached to every adapter that
		// setGridCellAdapterToDate builds later.
		gridCellOnClickListener = new GridCellOnClickListener();
		// Set Order: Month,Year for Calendar
		setGridCellAdapterToDate(month, year);

		return rootView;
	}

    /**
     * Adapter initialized and set the current Month and year to the gridview
     */
    private void setGridCellAdapterToDate(int month, int year)
    {

		// A fresh adapter is built for each month shown instead of updating the previous one, so
		// the grid always reflects the month and year passed in.
		adapter = new GridCellAdapter(TasksMainActivity.context, R.id.calendar_day_gridcell, month, year);
		adapter.setOnClickListener(gridCellOnClickListener);

		// Converts back to Calendar's 0-based month on its first day, so a day that the month
		// lacks does not roll the header into the next month.
		mCalendar.set(year, month - 1, 1);

		currentMonth.setText(DateFormat.format(dateTemplate, mCalendar.getTime()));


		adapter.notifyDataSetChanged();
		calendarView.setAdapter(adapter);
	}
	
	/**
	 * Only replaces the button label; the string is shown exactly as passed, after the fixed
	 * "Selected: " prefix.
	 */
	public void onCellClick(String dayMonthYear) {
		selectedDayMonthYearButton.setText("Selected: " + dayMonthYear);
	}

	
	@Override
	public void onClick(View v) 
    {
		// Views are matched by identity against the two arrow fields; the month changes first and
		// the observer is notified afterwards, with a type that tells previous from next.
		if (v == prevMonth)
        {
			onPreviousMonthClick();
			MyApplication.getMyObserver().setEntity(new MyObserverEntity.MyObserverEntityBuilder()
					.setAction(MyObserverActionsAndTypes.onClick.action)
					.setType(MyObserverActionsAndTypes.onClick.onPrevious)
					.createMyObserverEntity()
			);
		}
		if (v == nextMonth)
        {
			onNextMonthClick();
			MyApplication.getMyObserver().setEntity(new MyObserverEntity.MyObserverEntityBuilder()
							.setAction(MyObserverActionsAndTypes.onClick.action)
							.setType(MyObserverActionsAndTypes.onClick.onNext)
							.createMyObserverEntity()
			);
		}
	}
	
	/**
	 * Goto Next Month
	 */
	public void onNextMonthClick()
    {
		// Wraps from December: month 12 becomes 1 and the year goes up by one; any other month
		// steps up, for example 11 becomes 12.
		if (month > 11) {
			month = 1;
			year++;
		}else {
			month++;
		}
		Log.d( tag, "Setting Next Month in GridCellAdapter: " + "Month: " + month + " Year: " + year );
		setGridCellAdapterToDate( month, year );
	}
	
	/**
	 * Goto Prev Month
	 */
	public void onPreviousMonthClick()
    {
		// Wraps from January: month 1 becomes 12 and the year goes down by one; any other month
		// steps down, for example 5 becomes 4.
		if(month <= 1) {
			month = 12;
			year--;
		}else {
			month--;
		}
		Log.d( tag, "Setting Prev Month in GridCellAdapter: " + "Month: " + month + " Year: " + year );
		setGridCellAdapterToDate( month, year );
	}
	
	@Override
	public void onDestroy() {
		Log.d( tag, "Destroying View ..." );
		super.onDestroy();
	}
}
