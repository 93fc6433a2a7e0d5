/*
 * Robolectric tests of the model layer against the database that TestApp resets. They check the
 * sort orders of DataBase.getTasksForCurrentOwner, how a Task turns a date and time into a
 * deadline and back through a stored row and a Parcel, and that a database opened through
 * DatabaseHelper accepts a tag.
 */
package com.nortaZo.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.nortaZo.tasker.model.DataBase;
import com.nortaZo.tasker.model.DataBaseTag;
import com.nortaZo.tasker.model.DatabaseHelper;
import com.nortaZo.tasker.model.entity.Task;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {
    private Application app;
    private DataBase db;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        app = RuntimeEnvironment.getApplication();
        db = DataBase.getInstance(app);
    }

    /**
     * Sets the sort order code, then collects column 2 of each row, which holds the task name as
     * the assertions use it, and closes the cursor.
     */
    private List<String> myTasksInOrder(int order) {
        db.setSortOrder(order);
        Cursor c = db.getTasksForCurrentOwner();
        List<String> names = new ArrayList<>();
        while (c.moveToNext()) {
            names.add(c.getString(2));
        }
        c.close();
        return names;
    }

    @Test
    public void taskOrdersFollowTheirCodes() {
        // Task b has deadline 2030-01-02, A has no date and c has 2030-01-01. Order 0 gives c, b,
        // A, with the dateless task last, and order 1 gives A, b, c. The unknown code 9 gives the
        // same order as code 0.
        new Task(-1, "b", "", "2030-01-02", "", 0, 0, 0, false).insert(app);
        new Task(-1, "A", "", "", "", 0, 0, 0, false).insert(app);
        new Task(-1, "c", "", "2030-01-01", "", 0, 0, 0, false).insert(app);
        assertEquals(List.of("c", "b", "A"), myTasksInOrder(0));
        assertEquals(List.of("A", "b", "c"), myTasksInOrder(1));
        assertEquals(List.of("c", "A", "b"), myTasksInOrder(2));
        assertEquals(List.of("b", "A", "c"), myTasksInOrder(3));
        assertEquals(List.of("c", "b", "A"), myTasksInOrder(9));
    }

    @Test
    public void deadlinesSurviveStorageAndParcels() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Task allDay = new Task(-1, "All day", "", "2030-02-03", "", -1, -1, 0, false);
        // A date without a time becomes 23:59 of that day in epoch seconds, and getDeadlineTime
        // stays false. An owner of -1 reads back as 0.
        assertEquals(format.parse("2030-02-03 23:59").getTime() / 1000, (long) allDay.getDeadline());
        assertFalse(allDay.getDeadlineTime());
        assertEquals(0, (int) allDay.getOwner());
        Task timed = new Task(-1, "Timed", "Desc", "2030-02-03", "08:05", 0, 12, 0, false);
        // The foreign key 40 and the deleted flag are set before insert, so the row can be found
        // again by that key.
        timed.setFk(40);
        timed.setDeleted(true);
        timed.insert(app);
        assertTrue(timed.getDeadlineTime());

        Cursor c = db.getTaskByFk(40);
        c.moveToFirst();
        Task loaded = new Task(c);
        c.close();
        assertEquals("2030-02-03", loaded.getDate());
        assertEquals("08:05", loaded.getTime());
        assertEquals(12, (int) loaded.getOwner());
        assertTrue(loaded.getDeleted());

        Parcel parcel = Parcel.obtain();
        loaded.writeToParcel(parcel, 0);
        // Rewinds the parcel so that reading starts where writing began.
        parcel.setDataPosition(0);
        Task unparcelled = Task.CREATOR.createFromParcel(parcel);
        assertEquals(loaded.getPk(), unparcelled.getPk());
        assertEquals(40, (int) unparcelled.getFk());
        assertEquals("Timed", unparcelled.getName());
        assertEquals("Desc", unparcelled.getDesc());
        assertEquals(loaded.getDeadline(), unparcelled.getDeadline());
        assertTrue(unparcelled.getDeadlineTime());
        assertEquals(12, (int) unparcelled.getOwner());
    }

    @Test
    public void aNewDatabaseStoresTags() {
        // Opens a database named tasker.db at version 2 through the helper and expects insertTag
        // to return a positive row id.
        SQLiteDatabase opened = new DatabaseHelper(app, "tasker.db", null, 2).getWritableDatabase();
        assertTrue(DataBaseTag.insertTag(opened, 1, "home") > 0);
    }
}
