/*
 * Robolectric tests of CalendarActivity, opened from the tasks screen's menu with three tasks
 * stored on the 5th of the current month, one of them finished. They check the grid layout,
 * today's color and the per-day counts, month navigation across year ends by arrows and swipes,
 * the dialog that lists a tapped day's tasks, and leading and trailing grey days in leap years and
 * at year ends. The helpers locate a day's cell by scanning non-grey items and find a ListView by
 * searching a view tree depth-first.
 */
package com.nortaZo.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortaZo.tasker.TaskFragment.CellEntity;
import com.nortaZo.tasker.TaskFragment.GridCellAdapter;
import com.nortaZo.tasker.TaskFragment.TaskCallendar;
import com.nortaZo.tasker.controller.activity.CalendarActivity;
import com.nortaZo.tasker.controller.activity.TasksMainActivity;
import com.nortaZo.tasker.model.entity.Task;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    private CalendarActivity calendar;
    private String month;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        TestApp.addAccount(TestApp.mail);
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so 1 is added; the result is zero-padded, so month index 0
        // becomes "01".
        month = String.format("%04d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
        store("Dentist", month + "-05", "09:30", false);
        store("Report", month + "-05", "", false);
        // The finished task is stored so that the tests can show it is left out of both counts and
        // lists.
        store("Done already", month + "-05", "", true);
        TasksMainActivity tasks = TestApp.start().get();
        shadowOf(tasks).clickMenuItem(R.id.icon_calendar);
        calendar = TestApp.follow(tasks, CalendarActivity.class).get();
    }

    private static void store(String name, String date, String time, boolean finished) {
        new Task(-1, name, "", date, time, 0, 0, 0, finished).insert(RuntimeEnvironment.getApplication());
    }

    private GridCellAdapter grid() {
        return (GridCellAdapter) ((GridView) calendar.findViewById(R.id.calendar)).getAdapter();
    }

    private String header() {
        return ((TextView) calendar.findViewById(R.id.currentMonth)).getText().toString();
    }

    /** The cell of the given day of the month shown. */
    private View cell(int day) {
        GridCellAdapter grid = grid();
        for (int i = 0; i < grid.getCount(); i++) {
            // Grey cells belong to the neighbouring months and repeat their day numbers, so only
            // non-grey cells are matched; the view is then built fresh by getView with no recycled
            // view.
            if (!grid.getItem(i).getType().equals("GREY") && grid.getItem(i).getDay().equals(String.valueOf(day))) {
                return grid.getView(i, null, (GridView) calendar.findViewById(R.id.calendar));
            }
        }
        throw new AssertionError("No day " + day);
    }

    @Test
    public void gridShowsTheMonthWithTodayAndTaskCounts() {
        Calendar now = Calendar.getInstance();
        assertEquals(month, header());
        GridCellAdapter grid = grid();
        // The grid is always made of whole weeks.
        assertEquals(0, grid.getCount() % 7);
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK is 1 for Sunday, so the weeks start on Sunday; a month whose 1st is a
        // Wednesday (4) has 3 leading grey cells.
        int leading = first.get(Calendar.DAY_OF_WEEK) - 1;
        for (int i = 0; i < grid.getCount(); i++) {
            CellEntity cell = grid.getItem(i);
            // Exactly the cells from leading up to, but not including, leading plus the number of
            // days in the month belong to the month.
            boolean inMonth = i >= leading && i < leading + now.getActualMaximum(Calendar.DAY_OF_MONTH);
            assertEquals(inMonth, !cell.getType().equals("GREY"));
        }
        int today = now.get(Calendar.DAY_OF_MONTH);
        assertEquals(calendar.getResources().getColor(R.color.grid_current_day),
                ((Button) cell(today).findViewById(R.id.calendar_day_gridcell)).getCurrentTextColor());
        // The 5th counts 2 because the finished task is left out; a day without tasks shows empty
        // text rather than "0".
        assertEquals("2", ((TextView) cell(5).findViewById(R.id.num_events_per_day)).getText().toString());
        assertEquals("", ((TextView) cell(6).findViewById(R.id.num_events_per_day)).getText().toString());
    }

    /**
     * Three touch events 10 ms apart along y 300 make a horizontal fling for the activity's
     * gesture handling; moving right goes back a month and moving left goes forward.
     */
    private void swipe(float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    @Test
    public void arrowsAndSwipesMoveOneMonthAcrossYearEnds() throws Exception {
        // Opened on the last day of its month, as on the 31st: shorter months keep their own header.
        Field shown = TaskCallendar.class.getDeclaredField("mCalendar");
        shown.setAccessible(true);
        Calendar opened = (Calendar) shown.get(calendar.getFragmentManager().findFragmentById(R.id.container));
        opened.set(Calendar.DAY_OF_MONTH, opened.getActualMaximum(Calendar.DAY_OF_MONTH));
        Calendar expected = Calendar.getInstance();
        // Twelve forward steps cross one year end; the header is checked after every step.
        for (int i = 0; i < 12; i++) {
            calendar.findViewById(R.id.nextMonth).performClick();
            expected.add(Calendar.MONTH, 1);
            assertEquals(String.format("%1$tY-%1$tm", expected), header());
        }
        // Thirteen right swipes return past the starting month by one, crossing a year end
        // backwards.
        for (int i = 0; i < 13; i++) {
            swipe(50, 300);
            expected.add(Calendar.MONTH, -1);
            assertEquals(String.format("%1$tY-%1$tm", expected), header());
        }
        // One step back and two forward leave the view one month ahead of expected's previous
        // value.
        calendar.findViewById(R.id.prevMonth).performClick();
        swipe(300, 50);
        swipe(300, 50);
        expected.add(Calendar.MONTH, 1);
        assertEquals(String.format("%1$tY-%1$tm", expected), header());
    }

    @Test
    public void tappingADayWithTasksListsThem() {
        // The newest dialog before any tap; day 6 has no tasks, so tapping it must not open a new
        // one.
        Dialog manual = ShadowDialog.getLatestDialog();
        cell(6).findViewById(R.id.calendar_day_gridcell).performClick();
        TestApp.idle();
        assertSame(manual, ShadowDialog.getLatestDialog());

        cell(5).findViewById(R.id.calendar_day_gridcell).performClick();
        TestApp.idle();
        // The selected label pads the day ("-05"), while the dialog title below does not ("-5").
        assertEquals("Selected: " + month + "-05", ((Button) calendar.findViewById(R.id.selectedDayMonthYear)).getText().toString());
        Dialog day = ShadowDialog.getLatestDialog();
        assertTrue(day.isShowing());
        assertEquals(month + "-5", shadowOf(day).getTitle());
        ListView list = listIn(day.getWindow().getDecorView());
        assertEquals(2, list.getCount());
        // A task with a time shows its name, two spaces and the time; a task without one is
        // trimmed to its name alone.
        assertEquals("Dentist  09:30", list.getItemAtPosition(0));
        assertEquals("Report", list.getItemAtPosition(1));
    }

    /**
     * Renders cells from index from up to index to as year-month-day, adding "g" to grey cells;
     * the expected strings show a padded month and an unpadded day.
     */
    private static String days(GridCellAdapter grid, int from, int to) {
        StringBuilder days = new StringBuilder();
        for (int i = from; i < to; i++) {
            CellEntity cell = grid.getItem(i);
            days.append(cell.getYear()).append('-').append(cell.getMonth()).append('-').append(cell.getDay())
                    .append(cell.getType().equals("GREY") ? "g " : " ");
        }
        return days.toString().trim();
    }

    @Test
    public void monthGridsWrapYearsAndCountLeapDays() {
        // The constructor takes a 1-based month and then the year: February 2028 begins on a
        // Tuesday, giving 2 grey days, then 29 days, then 4 grey days, 35 cells in all.
        GridCellAdapter february = new GridCellAdapter(calendar, R.id.calendar_day_gridcell, 2, 2028);
        assertEquals(35, february.getCount());
        assertEquals("2028-01-30g 2028-01-31g 2028-02-1", days(february, 0, 3));
        assertEquals("2028-02-29 2028-03-1g", days(february, 30, 32));
        // March 2028 begins on a Wednesday, so its 3 leading grey cells are February 27 to 29,
        // which includes the leap day.
        GridCellAdapter march = new GridCellAdapter(calendar, R.id.calendar_day_gridcell, 3, 2028);
        assertEquals("2028-02-27g 2028-02-28g 2028-02-29g 2028-03-1", days(march, 0, 4));
        // January 2027 begins on a Friday, so 5 grey cells from December 2026 come first; 5 plus
        // 31 is 36, padded to 42.
        GridCellAdapter january = new GridCellAdapter(calendar, R.id.calendar_day_gridcell, 1, 2027);
        assertEquals("2026-12-27g 2026-12-28g 2026-12-29g 2026-12-30g 2026-12-31g 2027-01-1", days(january, 0, 6));
        assertEquals(42, january.getCount());
        // December 2026 begins on a Tuesday: index 32 is December 31 (2 plus 30), and index 33 is
        // a grey January 1 of the next year.
        GridCellAdapter december = new GridCellAdapter(calendar, R.id.calendar_day_gridcell, 12, 2026);
        assertEquals("2026-11-29g 2026-11-30g 2026-12-1", days(december, 0, 3));
        assertEquals("2026-12-31 2027-01-1g", days(december, 32, 34));
    }

    /**
     * A depth-first search that returns the first ListView found, or null if the tree has none.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }
}
