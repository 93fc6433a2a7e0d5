/*
 * Builds the cell list for a month-view calendar grid and binds each cell to a button that shows
 * the day, a colour for its kind and the number of tasks due that day. The constructor takes a
 * one-based month and a year and records today's date. printMonth then lays out previous-month,
 * current-month and next-month cells in whole weeks. After that the database is asked for tasks
 * whose deadline falls in that month, and they are counted per day. getView reads the cell list
 * and the count map by position, tags each button with its date and attaches the listener given to
 * setOnClickListener.
 */
package com.nortaZo.tasker.TaskFragment;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.nortaZo.tasker.R;
import com.nortaZo.tasker.controller.activity.TasksMainActivity;
import com.nortaZo.tasker.model.DataBase;
import com.nortaZo.tasker.model.entity.Task;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public class GridCellAdapter extends BaseAdapter {
    private static final int DAY_OFFSET = 1;
    private static final String tag = "GridCellAdapter";
    private Button gridcell;
    private View.OnClickListener onClickListener;
    private int daysInMonth = 0;
    private final String[] weekdays = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    private final String[] months = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    /**
     * Month lengths for a common year, indexed from zero; printMonth adds the leap day itself.
     */
    private final int[] daysOfMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    private final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MMM-yyyy");
    private final Context _context;
    private final List<CellEntity> cellEntitiesList;
    /**
     * Task counts keyed by the unpadded day-of-month string, such as "7", which matches the day
     * strings the cells hold.
     */
    private final HashMap<String, Integer> eventsPerMonthMap;
    /**
     * Today's date is stored once in the constructor. currentMonth is zero-based, as
     * Calendar.MONTH is.
     */
    private int currentDayOfMonth = 0;
    private int currentWeekDay = 0;
    private int currentMonth = 0;
    /**
     * Reassigned by each getView call and holds nothing meaningful between calls.
     */
    private TextView num_events_per_day = null;

    /**
     * month is one-based, with 1 for January. printMonth subtracts one, while
     * findNumberOfEventsPerMonth uses it as given.
     */
    public GridCellAdapter(Context context, int textViewResourceId, int month, int year) {
        this._context = context;
        this.cellEntitiesList = new ArrayList<>();
        Log.d("GridCellAdapter", "==> Passed in Date FOR Month: " + month + " Year: " + year);
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK counts from 1 = Sunday, and MONTH is zero-based.
        setCurrentDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
        setCurrentWeekDay(calendar.get(Calendar.DAY_OF_WEEK));
        setCurrentMonth(calendar.get(Calendar.MONTH));
        Log.d("GridCellAdapter", "New Calendar:= " + calendar.getTime().toString());
        Log.d("GridCellAdapter", "CurrentDayOfWeek :" + getCurrentWeekDay());
        Log.d("GridCellAdapter", "CurrentDayOfMonth :" + getCurrentDayOfMonth());
        // Cells are laid out before counts are fetched, and both are ready before the constructor
        // returns, as getView needs both.
        printMonth(month, year);
        this.eventsPerMonthMap = findNumberOfEventsPerMonth(year, month);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Takes a zero-based month and returns it one-based with two digits, so 2 gives "03".
     */
    private String getMonthAsString(int i) {
        DecimalFormat myFormatter = new DecimalFormat("00");
        return myFormatter.format(i + 1);
    }

    /**
     * Index 0 is Sunday, matching DAY_OF_WEEK minus one.
     */
    private String getWeekDayAsString(int i) {
        return this.weekdays[i];
    }

    private int getNumberOfDaysOfMonth(int i) {
        return this.daysOfMonth[i];
    }

    @Override
    public CellEntity getItem(int position) {
        return this.cellEntitiesList.get(position);
    }

    @Override
    public int getCount() {
        return this.cellEntitiesList.size();
    }

    /**
     * Only appends to cellEntitiesList, and the constructor calls it once. For mm 3 and yy 2024, 1
     * March is a Friday, so five grey days 25 to 29 February come first (29 because of the leap
     * day). Then come 31 white or blue days and six grey days 1 to 6 April, 42 cells in all.
     */
    private void printMonth(int mm, int yy) {
        Log.d("GridCellAdapter", "==> printMonth: mm: " + mm + " yy: " + yy);
        // Zero-based from here on; this local hides the field of the same name.
        int currentMonth = mm - 1;
        String currentMonthName = getMonthAsString(currentMonth);
        this.daysInMonth = getNumberOfDaysOfMonth(currentMonth);
        Log.d("GridCellAdapter", "Current Month:  " + currentMonthName + " having " + this.daysInMonth + " days.");
        GregorianCalendar cal = new GregorianCalendar(yy, currentMonth, 1);
        Log.d("GridCellAdapter", "Gregorian Calendar:= " + cal.getTime().toString());
        int prevMonth;
        int daysInPrevMonth;
        int nextMonth;
        int prevYear;
        int nextYear;

        // December wraps the next month to January of the following year, and January wraps the
        // previous month to December of the year before.
        if (currentMonth == 11) {
            prevMonth = currentMonth - 1;
            daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
            nextMonth = 0;
            prevYear = yy;
            nextYear = yy + 1;
            Log.d("GridCellAdapter", "*->PrevYear: " + prevYear + " PrevMonth:" + prevMonth + " NextMonth: " + nextMonth + " NextYear: " + nextYear);
        } else if (currentMonth == 0) {
            prevMonth = 11;
            prevYear = yy - 1;
            nextYear = yy;
            daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
            nextMonth = 1;
            Log.d("GridCellAdapter", "**--> PrevYear: " + prevYear + " PrevMonth:" + prevMonth + " NextMonth: " + nextMonth + " NextYear: " + nextYear);
        } else {
            prevMonth = currentMonth - 1;
            nextMonth = currentMonth + 1;
            nextYear = yy;
            prevYear = yy;
            daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
            Log.d("GridCellAdapter", "***---> PrevYear: " + prevYear + " PrevMonth:" + prevMonth + " NextMonth: " + nextMonth + " NextYear: " + nextYear);
        }
        // Days before the 1st in a Sunday-first week, from 0 for Sunday to 6 for Saturday; these
        // become the leading grey cells.
        int currentWeekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
        int trailingSpaces = currentWeekDay;
        Log.d("GridCellAdapter", "Week Day:" + currentWeekDay + " is " + getWeekDayAsString(currentWeekDay));
        Log.d("GridCellAdapter", "No. Trailing space to Add: " + trailingSpaces);
        Log.d("GridCellAdapter", "No. of Days in Previous Month: " + daysInPrevMonth);
        // The leap day goes to this month if it is February, or to the previous month's length if
        // it is March.
        if (cal.isLeapYear(cal.get(Calendar.YEAR))) {
            if (mm == 2) {
                this.daysInMonth++;
            } else if (mm == 3) {
                daysInPrevMonth++;
            }
        }
        for (int i = 0; i < trailingSpaces; i++) {
            // Counts back from the previous month's end: with 29 days and 5 spaces, i from 0 to 4
            // gives 25 to 29.
            String day = String.valueOf((daysInPrevMonth - trailingSpaces) + 1 + i);
            Log.d("GridCellAdapter", "PREV MONTH:= " + prevMonth + " => " + getMonthAsString(prevMonth) + " " + String.valueOf((daysInPrevMonth - trailingSpaces) + 1 + i));
            this.cellEntitiesList.add(new CellEntity.CellEntityBuilder().setDay(day).setMonth(getMonthAsString(prevMonth)).setYear(String.valueOf(prevYear)).setType("GREY").createCellEntity());
        }
        // Today's year, compared below with yy to choose the single BLUE cell.
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = 1; i <= this.daysInMonth; i++) {
            Log.d(currentMonthName, String.valueOf(i) + " " + getMonthAsString(currentMonth) + " " + yy);
            // Day, month and year are compared with today.
            String type = i == getCurrentDayOfMonth() && mm == getCurrentMonth() + 1 && yy == thisYear ? "BLUE" : "WHITE";
            this.cellEntitiesList.add(new CellEntity.CellEntityBuilder().setDay(String.valueOf(i)).setMonth(getMonthAsString(currentMonth)).setYear(String.valueOf(yy)).setType(type).createCellEntity());
        }
        // The bound is re-read as cells are added, so this fills the last week row with next month's days
        for (int i = 0; i < this.cellEntitiesList.size() % 7; i++) {
            Log.d("GridCellAdapter", "NEXT MONTH:= " + getMonthAsString(nextMonth));
            // Next-month days restart at 1. With 36 cells so far, 36 % 7 is 1, so seven minus one,
            // six cells, are added, reaching 42.
            this.cellEntitiesList.add(new CellEntity.CellEntityBuilder().setDay(String.valueOf(i + 1)).setMonth(getMonthAsString(nextMonth)).setYear(String.valueOf(nextYear)).setType("GREY").createCellEntity());
        }
    }

    /**
     * Counts tasks per day whose deadline lies between the first of the month and the first of the
     * next, both as epoch seconds in the default time zone. For month 12 the end rolls to January
     * of year + 1. If a date fails to parse, its bound keeps its initial value of 1 or 2.
     */
    private HashMap<String, Integer> findNumberOfEventsPerMonth(int year, int month) {
        HashMap<String, Integer> map = new HashMap<>();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long start = 1;
        long stop = 2;
        try {
            Date dateStart = formatter.parse(Integer.toString(year) + "-" + Integer.toString(month) + "-01 00:00");
            // getTime is in milliseconds, so dividing by 1000 gives the seconds the deadline query
            // takes.
            start = dateStart.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String y = month == 12 ? Integer.toString(year + 1) : Integer.toString(year);
        String m = month == 12 ? "01" : Integer.toString(month + 1);
        try {
            Date dateStop = formatter.parse(y + "-" + m + "-01 00:00");
            stop = dateStop.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        DataBase db = DataBase.getInstance(TasksMainActivity.context);
        Cursor c = db.getTasksByDeadlineMonth(start, stop);
        c.moveToFirst();
        Calendar mydate = Calendar.getInstance();
        // Walks exactly getCount rows from the first, reading one Task per row.
        for (int i = 0; i < c.getCount(); i++) {
            Task t = new Task(c);
            // Deadlines are in seconds, so they are scaled to milliseconds before the day of month
            // is read in the default time zone.
            mydate.setTimeInMillis(t.getDeadline() * 1000);
            int dayOfTheMonth = mydate.get(Calendar.DAY_OF_MONTH);
            // A missing key starts that day at 1, and otherwise its count goes up by one, so three
            // tasks on the 7th give key "7" the value 3.
            Integer taskInDay = map.get(Integer.toString(dayOfTheMonth));
            if (taskInDay == null) {
                map.put(Integer.toString(dayOfTheMonth), 1);
            } else {
                map.put(Integer.toString(dayOfTheMonth), taskInDay + 1);
            }
            c.moveToNext();
        }
        // Closed only after every row has been read.
        c.close();
        return map;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and only a missing one is inflated.
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.screen_gridcell, parent, false);
        }
        this.gridcell = (Button) row.findViewById(R.id.calendar_day_gridcell);
        // Every cell, grey or not, gets the same listener.
        this.gridcell.setOnClickListener(this.onClickListener);
        Log.d("GridCellAdapter", "Current Day: " + getCurrentDayOfMonth());
        String dayType = this.cellEntitiesList.get(position).getType();
        String day = this.cellEntitiesList.get(position).getDay();
        String month = this.cellEntitiesList.get(position).getMonth();
        String year = this.cellEntitiesList.get(position).getYear();
        // Grey cells are skipped because map keys are bare day numbers of this month. Otherwise a
        // neighbouring month's day 3 would show this month's day 3 count. A recycled row is cleared.
        this.num_events_per_day = (TextView) row.findViewById(R.id.num_events_per_day);
        if (!this.eventsPerMonthMap.isEmpty() && this.eventsPerMonthMap != null && this.eventsPerMonthMap.containsKey(day) && !dayType.equals("GREY")) {
            Integer numEvents = this.eventsPerMonthMap.get(day);
            this.num_events_per_day.setText(numEvents.toString());
        } else {
            this.num_events_per_day.setText("");
        }
        this.gridcell.setText(day);
        // The tag joins year, two-digit month and unpadded day, such as "2024-03-7", and
        // GridCellOnClickListener reads it back.
        this.gridcell.setTag(year + "-" + month + "-" + day);
        Log.d("GridCellAdapter", "Setting GridCell " + day + "-" + month + "-" + year);
        // Colour follows the cell type: other-month days, current-month days and today.
        if (dayType.equals("GREY")) {
            this.gridcell.setTextColor(this._context.getResources().getColor(R.color.grid_other_month));
        }
        if (dayType.equals("WHITE")) {
            this.gridcell.setTextColor(this._context.getResources().getColor(R.color.grid_current_month));
        }
        if (dayType.equals("BLUE")) {
            this.gridcell.setTextColor(this._context.getResources().getColor(R.color.grid_current_day));
        }
        return row;
    }

    public int getCurrentDayOfMonth() {
        return this.currentDayOfMonth;
    }

    private void setCurrentDayOfMonth(int currentDayOfMonth) {
        this.currentDayOfMonth = currentDayOfMonth;
    }

    public void setCurrentWeekDay(int currentWeekDay) {
        this.currentWeekDay = currentWeekDay;
    }

    public int getCurrentWeekDay() {
        return this.currentWeekDay;
    }

    public int getCurrentMonth() {
        return this.currentMonth;
    }

    public void setCurrentMonth(int currentMonth) {
        this.currentMonth = currentMonth;
    }
}
