/*
 * Robolectric tests of the connections screen, where tab 0 lists waiting connections and tab 1
 * active ones. Each test starts from a reset app with the test account added, writes Connection
 * rows straight into the database through store, and then reaches ConnectionsMainActivity from the
 * tasks menu through open. The tests check the empty and filled lists, sending a request by mail,
 * which status choices the edit screen offers to the sender and to the receiver, and the effects
 * of save, dismiss and up. A further test checks the badge that the tasks menu shows for received
 * waiting requests.
 */
package com.nortaZo.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.NavUtils;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nortaZo.tasker.controller.activity.ConnectionsMainActivity;
import com.nortaZo.tasker.controller.activity.EditConnectionActivity;
import com.nortaZo.tasker.controller.activity.TasksMainActivity;
import com.nortaZo.tasker.model.ConnectionStatus;
import com.nortaZo.tasker.model.SynchronizationStatus;
import com.nortaZo.tasker.model.entity.Connection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConnectionsScreenTest {
    /**
     * Set by open and reused by the list helper, so any test that reads a list must call open
     * first.
     */
    private TasksMainActivity tasks;
    private ActivityController<ConnectionsMainActivity> controller;
    private ConnectionsMainActivity connections;

    /**
     * Every test begins with empty app state and the account TestApp.mail on the device.
     */
    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        TestApp.addAccount(TestApp.mail);
    }

    /**
     * Passes -1 as the key and reads the real key back from the returned object after insert,
     * which the item clicks and intents below depend on. Each row is stored as already
     * synchronized.
     */
    private static Connection store(String mail, ConnectionStatus status, boolean sentByMe) {
        Connection connection = new Connection(-1, mail, "", status, sentByMe, SynchronizationStatus.finished);
        connection.insert(RuntimeEnvironment.getApplication());
        return connection;
    }

    /**
     * Opens the tasks screen, clicks its connections menu item, and builds the activity started by
     * that click, so the connections screen has a real parent.
     */
    private void open() {
        tasks = TestApp.start().get();
        shadowOf(tasks).clickMenuItem(R.id.connections);
        controller = TestApp.follow(tasks, ConnectionsMainActivity.class);
        connections = controller.get();
    }

    /** The list of a tab: 0 waiting, 1 active. */
    private ListView list(int position) {
        return TestApp.list(connections, position);
    }

    /**
     * The view must exist under root and be a TextView, or the cast or lookup fails.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void listsShowWaitingAndActiveConnections() {
        open();
        // The empty view sits next to the list in its page, so it is looked up from the list's
        // parent.
        View waitingPage = (View) list(0).getParent();
        assertEquals(connections.getString(R.string.empty_list_connections_waiting_header), text(waitingPage, R.id.list_empty_header));
        assertEquals(View.VISIBLE, waitingPage.findViewById(android.R.id.empty).getVisibility());
        assertEquals(connections.getString(R.string.empty_list_connections_active_header), text((View) list(1).getParent(), R.id.list_empty_header));

        store("ann@example.com", ConnectionStatus.waiting, false);
        store("bob@example.com", ConnectionStatus.accepted, true);
        // Rows stored while the screen is open are checked only after dirty is set and the screen
        // is paused and resumed. A waiting row shows its mail in text2, an active row in text1.
        ConnectionsMainActivity.dirty = true;
        controller.pause().resume();
        assertEquals(1, list(0).getCount());
        assertEquals("ann@example.com", text(list(0).getChildAt(0), android.R.id.text2));
        assertEquals(1, list(1).getCount());
        assertEquals("bob@example.com", text(list(1).getChildAt(0), android.R.id.text1));
    }

    @Test
    public void sendingARequestByMailPutsItInTheWaitingList() {
        open();
        // The send button is the third child (index 2) of the mail field's parent, so a change in
        // that layout order breaks this lookup.
        View send = ((ViewGroup) connections.findViewById(R.id.newConnectionMail).getParent()).getChildAt(2);
        send.performClick();
        // An empty mail only shows a toast and adds no row.
        assertEquals(connections.getString(R.string.error_new_connection_empty_mail), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(0).getCount());

        ((TextView) connections.findViewById(R.id.newConnectionMail)).setText("carl@example.com");
        send.performClick();
        assertEquals(1, list(0).getCount());
        Connection sent = (Connection) list(0).getItemAtPosition(0);
        assertEquals("carl@example.com", sent.getName());
        // The row is reloaded from the database by its item id, which shows the request was stored
        // as sent by this user and still waiting.
        Connection stored = new Connection();
        stored.setPk(list(0).getItemIdAtPosition(0));
        stored.getConnectionFromDb();
        assertTrue(stored.getSentByCurrentUser());
        assertEquals(ConnectionStatus.waiting, stored.getConnectionStatus());
        // The mail field is cleared after a successful send.
        assertEquals("", text(connections.getWindow().getDecorView(), R.id.newConnectionMail));
    }

    @Test
    public void editingAConnectionOffersItsChoicesAndSavesNameAndStatus() {
        Connection sent = store("dan@example.com", ConnectionStatus.waiting, true);
        Connection received = store("eve@example.com", ConnectionStatus.waiting, false);
        open();

        // The sender of a waiting request may only revoke it.
        list(0).performItemClick(null, 0, sent.getPk());
        // Builds the editor that was started by the item click.
        EditConnectionActivity editor = TestApp.follow(connections, EditConnectionActivity.class).get();
        assertEquals("dan@example.com", text(editor.getWindow().getDecorView(), R.id.editMail));
        assertEquals(View.GONE, editor.radioButtonAccepted.getVisibility());
        assertEquals(View.VISIBLE, editor.radioButtonRevoked.getVisibility());
        ((TextView) editor.findViewById(R.id.editName)).setText("Changed");
        // Dismiss finishes without saving, and the last list check still finds the old mail as
        // this row's name.
        shadowOf(editor).clickMenuItem(R.id.dissmissConnectionChangesActionBarButton);
        assertTrue(editor.isFinishing());

        // The receiver may accept or reject; up leaves without saving.
        list(0).performItemClick(null, 1, received.getPk());
        editor = TestApp.follow(connections, EditConnectionActivity.class).get();
        assertEquals(View.VISIBLE, editor.radioButtonAccepted.getVisibility());
        assertEquals(View.VISIBLE, editor.radioButtonRejected.getVisibility());
        assertEquals(View.GONE, editor.radioButtonRevoked.getVisibility());
        ((TextView) editor.findViewById(R.id.editName)).setText("Changed");
        // Up points to ConnectionsMainActivity as the parent, and the row keeps its name, so
        // nothing was saved.
        shadowOf(editor).clickMenuItem(android.R.id.home);
        assertEquals(ConnectionsMainActivity.class.getName(), NavUtils.getParentActivityIntent(editor).getComponent().getClassName());
        assertEquals("eve@example.com", ((Connection) list(0).getItemAtPosition(1)).getName());

        list(0).performItemClick(null, 1, received.getPk());
        editor = TestApp.follow(connections, EditConnectionActivity.class).get();
        ((TextView) editor.findViewById(R.id.editName)).setText("Eve");
        ((RadioButton) editor.findViewById(R.id.radioButtonAccepted)).setChecked(true);
        // Saving stores the name and the chosen status and marks the row as waiting for
        // synchronization. The accepted row moves from the waiting list to the active one, which
        // leaves the sender's request alone in tab 0.
        shadowOf(editor).clickMenuItem(R.id.saveConnectionChangesActionBarButton);
        assertTrue(editor.isFinishing());
        Connection stored = new Connection();
        stored.setPk(received.getPk());
        stored.getConnectionFromDb();
        assertEquals("Eve", stored.getName());
        assertEquals(ConnectionStatus.accepted, stored.getConnectionStatus());
        assertEquals(SynchronizationStatus.waiting.status, (int) stored.getSynchronizationStatus());
        assertEquals(1, list(0).getCount());
        assertEquals("dan@example.com", ((Connection) list(0).getItemAtPosition(0)).getName());
        assertEquals("Eve", ((Connection) list(1).getItemAtPosition(0)).getName());
    }

    @Test
    public void badgeCountsReceivedWaitingConnections() {
        // The badge starts invisible with no stored connections.
        tasks = TestApp.start().get();
        View badge = tasks.getWindow().getDecorView().findViewById(R.id.connections_item_in_menu);
        assertEquals(View.INVISIBLE, badge.findViewById(R.id.actionbar_notifcation_badge).getVisibility());

        // Of two waiting requests, only the one received from someone else is counted, so the
        // badge reads 1.
        store("fay@example.com", ConnectionStatus.waiting, false);
        store("gus@example.com", ConnectionStatus.waiting, true);
        // Rebuilding the menu and running pending work refreshes the badge, and the badge view is
        // looked up again after the rebuild.
        tasks.invalidateOptionsMenu();
        TestApp.idle();
        badge = tasks.getWindow().getDecorView().findViewById(R.id.connections_item_in_menu);
        assertEquals("1", text(badge, R.id.actionbar_notifcation_badge));
        assertEquals(View.VISIBLE, badge.findViewById(R.id.actionbar_notifcation_badge).getVisibility());
        // The badge's button must start the connections screen for follow to find it.
        badge.findViewById(R.id.connection_button).performClick();
        TestApp.follow(tasks, ConnectionsMainActivity.class);
    }

    /**
     * Returns a four-character mask in the order waiting, accepted, rejected, revoked, with 1 for
     * a visible button. For example, "0110" means only accept and reject are offered.
     */
    private static String choices(EditConnectionActivity editor) {
        String visible = "";
        for (RadioButton button : new RadioButton[]{editor.radioButtonWaiting, editor.radioButtonAccepted, editor.radioButtonRejected, editor.radioButtonRevoked}) {
            visible += button.getVisibility() == View.VISIBLE ? "1" : "0";
        }
        return visible;
    }

    @Test
    public void statusChoicesFollowTheSenderAndReceiverRules() {
        // The table is indexed by status.status, so each status value must equal its position in
        // the tables. For example, a waiting request (index 0) gives "0001" to its sender, who may
        // only revoke, and "0110" to its receiver, who may accept or reject.
        TestApp.start();
        String[] sender = {"0001", "0101", "0011", "1001"};
        String[] receiver = {"0110", "0110", "0110", "0001"};
        for (ConnectionStatus status : ConnectionStatus.values()) {
            for (boolean sentByMe : new boolean[]{true, false}) {
                // Each status and sender pair gets its own mail, so stored rows never collide.
                Connection connection = store(status + "-" + sentByMe + "@example.com", status, sentByMe);
                // The editor is opened directly with the row's key as an int extra, without going
                // through the list.
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditConnectionActivity.class)
                        .putExtra(ConnectionsMainActivity.CONNECTION_EDIT_NAME, (int) connection.getPk());
                EditConnectionActivity editor = Robolectric.buildActivity(EditConnectionActivity.class, intent).setup().get();
                assertEquals(status + " sent by me: " + sentByMe,
                        (sentByMe ? sender : receiver)[status.status], choices(editor));
            }
        }
    }
}
