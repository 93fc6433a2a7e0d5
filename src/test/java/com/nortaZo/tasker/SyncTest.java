/*
 * End-to-end tests of synchronization against the WebService that TestApp.reset starts. A second
 * user is played by post, which sends forms under the mail "other-" plus the test mail. The app
 * side is driven through its screens, and pending work is run with pause, resume and idle cycles.
 * Results are checked in the local database through stored and in the server's answers to post. A
 * further test feeds ParseJSONResponse a fixed answer to check how users, statuses and known rows
 * are mapped.
 */
package com.nortaZo.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nortaZo.tasker.TaskFragment.TasksMyTasksListFragment;
import com.nortaZo.tasker.controller.activity.ConnectionsMainActivity;
import com.nortaZo.tasker.controller.activity.TasksMainActivity;
import com.nortaZo.tasker.controller.authorization.AuthTasker;
import com.nortaZo.tasker.controller.authorization.AuthTaskerRegister;
import com.nortaZo.tasker.controller.communication.BackendResponse;
import com.nortaZo.tasker.controller.communication.ComBackend;
import com.nortaZo.tasker.controller.communication.ParseJSONResponse;
import com.nortaZo.tasker.model.ConnectionStatus;
import com.nortaZo.tasker.model.DataBase;
import com.nortaZo.tasker.model.SynchronizationStatus;
import com.nortaZo.tasker.model.entity.Connection;
import com.nortaZo.tasker.model.entity.Task;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import webservice.WebService;

/** The sync with the web service replacement; another user is played by posts as another mail. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * Set fresh by each setUp, since reset returns the new server.
     */
    private WebService server;
    private String other;

    @Before
    public void setUp() throws Exception {
        server = TestApp.reset();
        other = "other-" + TestApp.mail;
    }

    /** Posts as the other user's phone would and returns the answer. */
    private JSONObject post(String action, JSONObject... elements) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject element : elements) {
            data.put(element.toString());
        }
        String form = "token=t&mail=" + URLEncoder.encode(other, "UTF-8") + "&action=" + action
                + "&data=" + URLEncoder.encode(data.toString(), "UTF-8");
        HttpURLConnection http = (HttpURLConnection) new URL(server.getUrl()).openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        http.getInputStream().transferTo(answer);
        return new JSONObject(answer.toString("UTF-8"));
    }

    /**
     * Takes alternating keys and values, so an odd count throws. LinkedHashMap keeps the keys in
     * the order given, and every value is sent as a string.
     */
    private static JSONObject element(String... pairs) throws Exception {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return new JSONObject(map);
    }

    /**
     * A serverId of -1 posts a new task, and a known serverId updates that task. The deadline is
     * in seconds, and the alarms are later compared at deadline * 1000.
     */
    private JSONObject otherTask(int serverId, String name, long deadline, int owner) throws Exception {
        return element("mobileId", "1", "serverId", String.valueOf(serverId), "name", name, "desc", "",
                "deadline", String.valueOf(deadline), "deadlineTime", "true", "maker", "0",
                "owner", String.valueOf(owner), "status", "0", "finished", "false", "deleted", "false");
    }

    /** Leaves a screen and comes back to it. */
    private static void resume(ActivityController<?> controller) {
        // Idling after resume lets the synchronization queued by the resume finish before the test
        // checks anything.
        controller.pause().resume();
        TestApp.idle();
    }

    /**
     * The registration id, status and backend id are read from this preferences file.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
    }

    /**
     * Reloads a task by its key so that checks see the database and not the object held in memory.
     */
    private static Task stored(long pk) {
        Task task = new Task(-1);
        task.setPk((int) pk);
        task.getTaskFromDb();
        return task;
    }

    /**
     * Selects the new-task tab first, because the name field and commit item belong to it.
     * forConnection clicks the myTaskCheckbox before the task is committed.
     */
    private static void addTaskOnNewTaskTab(TasksMainActivity activity, String name, boolean forConnection) {
        activity.getActionBar().setSelectedNavigationItem(0);
        TestApp.idle();
        ((TextView) activity.findViewById(R.id.editTextName)).setText(name);
        if (forConnection) {
            activity.findViewById(R.id.myTaskCheckbox).performClick();
        }
        shadowOf(activity).clickMenuItem(R.id.new_task_commit);
        TestApp.idle();
    }

    @Test
    public void registrationReachesTheServerOnce() throws Exception {
        TestApp.addAccount(TestApp.mail);
        TestApp.start();
        // The id saved on the phone must match what the server recorded for this mail.
        assertEquals(prefs().getString("registration_id", ""), server.getRegistrationId(TestApp.mail));
        assertTrue(prefs().getBoolean("registrationStatus", false));
        int backendId = prefs().getInt("backendId", 0);
        // Posting under the test's own mail makes the server return this user's id, which must
        // equal the backendId stored at registration.
        other = TestApp.mail;
        assertEquals(post("task").getJSONObject("user").getInt("id"), backendId);

        // A new process with saved registration must not register again, so the server's request
        // count stays the same.
        int requests = server.getRegisterRequests();
        TestApp.restartProcess();
        TestApp.start();
        assertEquals(requests, server.getRegisterRequests());

        // A failed answer is stored and not answered by sending again at once.
        Field register = AuthTasker.class.getDeclaredField("mAuthTaskerRegister");
        register.setAccessible(true);
        ((AuthTaskerRegister) register.get(AuthTasker.getInstance())).response(new BackendResponse());
        TestApp.idle();
        assertEquals(requests, server.getRegisterRequests());
        assertFalse(prefs().getBoolean("registrationStatus", true));
    }

    @Test
    public void tasksTravelBothWays() throws Exception {
        TestApp.addAccount(TestApp.mail);
        ActivityController<TasksMainActivity> controller = TestApp.start();
        TasksMainActivity activity = controller.get();
        addTaskOnNewTaskTab(activity, "Mine", false);
        // The new task is first in the shared list. Once synced, it is marked finished and has a
        // positive foreign key from the server.
        Task mine = TasksMyTasksListFragment.tasksArray.get(0);
        assertEquals(SynchronizationStatus.finished.status, (int) stored(mine.getPk()).getSynchronizationStatus());
        assertTrue(stored(mine.getPk()).getFk() > 0);

        // The other user sends me a connection request and makes a task for me.
        int me = post("connection", element("mobileId", "1", "serverId", "-1", "name", "", "mail", TestApp.mail,
                "status", "0", "sentByCurrentUser", "true")).getJSONArray("connectionData").getJSONObject(0).getInt("serverId");
        long deadline = 1900000000L;
        int serverId = post("task", otherTask(-1, "From other", deadline, me)).getJSONArray("taskData").getJSONObject(0).getInt("serverId");
        resume(controller);
        resume(controller);
        Task received = TasksMyTasksListFragment.tasksArray.stream().filter(t -> t.getName().equals("From other")).findFirst().get();
        // Rows of tab 1 are in the same order as tasksArray, so the row is found by the task's
        // index.
        View row = TestApp.list(activity, 1).getChildAt(TasksMyTasksListFragment.tasksArray.indexOf(received));
        assertEquals("Made by: " + other, ((TextView) row.findViewById(R.id.textView_item_task_person)).getText().toString());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // The alarm is set at the deadline in milliseconds: 1900000000 s becomes 1900000000000 ms.
        assertTrue(alarms.getScheduledAlarms().stream().anyMatch(a -> a.triggerAtTime == deadline * 1000));

        // A new deadline from the server moves the alarm to it.
        post("task", otherTask(serverId, "From other", deadline + 3600, me));
        resume(controller);
        assertEquals(deadline + 3600, (long) stored(received.getPk()).getDeadline());
        assertTrue(alarms.getScheduledAlarms().stream().anyMatch(a -> a.triggerAtTime == (deadline + 3600) * 1000));
        assertTrue(alarms.getScheduledAlarms().stream().noneMatch(a -> a.triggerAtTime == deadline * 1000));

        // Finishing it reaches the maker.
        ((CheckBox) row.findViewById(R.id.check)).performClick();
        resume(controller);
        JSONArray othersTasks = post("task").getJSONArray("taskNewData");
        for (int i = 0; i < othersTasks.length(); i++) {
            if (othersTasks.getJSONObject(i).getInt("serverId") == serverId) {
                assertEquals(1, othersTasks.getJSONObject(i).getInt("finished"));
                return;
            }
        }
        throw new AssertionError("The other user lost the task");
    }

    @Test
    public void aConnectionRequestIsAcceptedAndCarriesTasks() throws Exception {
        TestApp.addAccount(TestApp.mail);
        ActivityController<TasksMainActivity> tasks = TestApp.start();
        // The request is sent with the third child next to the mail field, as on the connections
        // screen.
        shadowOf(tasks.get()).clickMenuItem(R.id.connections);
        ActivityController<ConnectionsMainActivity> connections = TestApp.follow(tasks.get(), ConnectionsMainActivity.class);
        ((TextView) connections.get().findViewById(R.id.newConnectionMail)).setText(other);
        ((ViewGroup) connections.get().findViewById(R.id.newConnectionMail).getParent()).getChildAt(2).performClick();
        TestApp.idle();

        // The other user's empty fetch returns the pending request with this user's mail, type 0
        // and status waiting. Its serverId is used to answer it.
        JSONObject request = post("connection").getJSONArray("connectionNewData").getJSONObject(0);
        assertEquals(TestApp.mail, request.getString("mail"));
        assertEquals(0, request.getInt("type"));
        assertEquals(ConnectionStatus.waiting.status, request.getInt("status"));
        int me = request.getInt("serverId");

        // Posting status 1 for that serverId accepts the request, and after the resumes it shows
        // in the active list, tab 1.
        post("connection", element("mobileId", "1", "serverId", String.valueOf(me), "name", "", "mail", TestApp.mail,
                "status", "1", "sentByCurrentUser", "false"));
        resume(connections);
        resume(connections);
        assertEquals(other, ((Connection) TestApp.list(connections.get(), 1).getItemAtPosition(0)).getMail());

        // Back on the tasks screen, a task for the accepted connection reaches its user.
        connections.pause().stop();
        tasks.pause().stop().restart().resume();
        addTaskOnNewTaskTab(tasks.get(), "For other", true);
        // The new task must reach the other user with that user's id as ownerId and me as makerId.
        JSONObject answer = post("task");
        JSONObject task = answer.getJSONArray("taskNewData").getJSONObject(0);
        assertEquals("For other", task.getString("name"));
        assertEquals(answer.getJSONObject("user").getInt("id"), task.getInt("ownerId"));
        assertEquals(me, task.getInt("makerId"));
    }

    @Test
    public void withoutMailOrTokenNothingIsSent() throws Exception {
        // No account is added here, so there is no mail or token and the new task stays waiting.
        TasksMainActivity activity = TestApp.start().get();
        addTaskOnNewTaskTab(activity, "Offline", false);
        Task offline = TasksMyTasksListFragment.tasksArray.get(0);
        assertEquals(SynchronizationStatus.waiting.status, (int) stored(offline.getPk()).getSynchronizationStatus());

        // An empty token sends nothing. The same call with a token synchronizes the task and marks
        // it finished.
        new ComBackend(activity, activity).synchronizeTasks("", TestApp.mail, 0);
        TestApp.idle();
        assertEquals(SynchronizationStatus.waiting.status, (int) stored(offline.getPk()).getSynchronizationStatus());
        new ComBackend(activity, activity).synchronizeTasks("token", TestApp.mail, 0);
        TestApp.idle();
        assertEquals(SynchronizationStatus.finished.status, (int) stored(offline.getPk()).getSynchronizationStatus());
    }

    @Test
    public void answersMapTheUserStatusesAndKnownRows() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Task local = new Task(-1, "Local", "", "", "", 0, 0, 0, false);
        local.insert(app);
        ParseJSONResponse parser = new ParseJSONResponse(app);
        // setJSON applies the answer at once. The user id 5 becomes the backend id, and the
        // taskData entry links the local row to serverId 30 and marks it finished. The new task's
        // ownerId 5 equals this user, so it is stored with owner 0, maker 8 and finished 1 as
        // true. The connection with type 1 is stored as sent by this user, and its status 7 is
        // read as waiting.
        parser.setJSON("{\"user\":{\"id\":5},"
                + "\"taskData\":[{\"mobileId\":" + local.getPk() + ",\"serverId\":30,\"actionMade\":\"created\"}],"
                + "\"taskNewData\":[{\"serverId\":31,\"name\":\"Theirs\",\"desc\":\"\",\"deadline\":0,\"deadlineTime\":0,"
                + "\"ownerId\":5,\"makerId\":8,\"status\":0,\"finished\":1,\"deleted\":0}],"
                + "\"connectionNewData\":[{\"serverId\":8,\"type\":1,\"mail\":\"x@example.com\",\"status\":7}]}");
        assertEquals(5, parser.getBackendId());
        Cursor c = DataBase.getInstance(app).getTaskByFk(30);
        assertTrue(c.moveToFirst());
        assertEquals(SynchronizationStatus.finished.status, new Task(c).getSynchronizationStatus().intValue());
        c = DataBase.getInstance(app).getTaskByFk(31);
        assertTrue(c.moveToFirst());
        Task theirs = new Task(c);
        assertEquals(0, (int) theirs.getOwner());
        assertEquals(8, (int) theirs.getMaker());
        assertTrue(theirs.getFinished());
        c = DataBase.getInstance(app).getConnectionByMail("x@example.com");
        assertTrue(c.moveToFirst());
        Connection connection = new Connection(c);
        assertTrue(connection.getSentByCurrentUser());
        assertEquals(ConnectionStatus.waiting, connection.getConnectionStatus());

        // A known mail is updated, not stored twice.
        parser.setJSON("{\"connectionNewData\":[{\"serverId\":8,\"type\":0,\"mail\":\"x@example.com\",\"status\":2}]}");
        c = DataBase.getInstance(app).getConnectionByMail("x@example.com");
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(ConnectionStatus.rejected, new Connection(c).getConnectionStatus());
    }
}
