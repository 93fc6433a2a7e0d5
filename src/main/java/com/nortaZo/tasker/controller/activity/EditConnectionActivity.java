/*
 * Edits one stored connection: its name and its status, shown as four radio buttons. onResume
 * reads the connection's key from the launching intent, loads the record and fills the views. It
 * then calls setRadioButtonState, which checks the current status and shows only the choices
 * allowed for it, depending on whether the current user sent the connection. Saving reads the
 * checked button back into a status, marks the connection as waiting for synchronization, writes
 * it and asks both connection lists to refresh. Analytics activity tracking starts in onStart and
 * stops in onStop.
 */
package com.nortaZo.tasker.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.nortaZo.tasker.ConnectionFragment.ConnectionsActiveConnectionsListFragment;
import com.nortaZo.tasker.ConnectionFragment.ConnectionsWaitingConnectionsListFragment;
import com.nortaZo.tasker.R;
import com.nortaZo.tasker.controller.application.MyApplication;
import com.nortaZo.tasker.model.ConnectionStatus;
import com.nortaZo.tasker.model.SynchronizationStatus;
import com.nortaZo.tasker.model.entity.Connection;

public class EditConnectionActivity extends Activity {

    private int pk = -1;
    /**
     * Loaded in onResume and used by setRadioButtonState and saveConnection, so saving relies on
     * onResume having run first.
     */
    private Connection connection = null;

    public TextView editName;
    public TextView editMail;
    public RadioButton radioButtonWaiting;
    public RadioButton radioButtonAccepted;
    public RadioButton radioButtonRejected;
    public RadioButton radioButtonRevoked;

    /**
     * Copied from the loaded connection in onResume; its status number selects the case in
     * setRadioButtonState.
     */
    public ConnectionStatus connectionStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_connection);

        // Assign Views
        this.editName = (TextView)findViewById(R.id.editName);
        this.editMail = (TextView)findViewById(R.id.editMail);
        this.radioButtonWaiting = (RadioButton)findViewById(R.id.radioButtonWaiting);
        this.radioButtonAccepted = (RadioButton)findViewById(R.id.radioButtonAccepted);
        this.radioButtonRejected = (RadioButton)findViewById(R.id.radioButtonRejected);
        this.radioButtonRevoked = (RadioButton)findViewById(R.id.radioButtonRevoked);

        // Show the Up button in the action bar.
        setupActionBar();

        // Config Google Analytics
        MyApplication application = (MyApplication)getApplication();
        application.getTracker(MyApplication.TrackerName.APP_TRACKER);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my_connection, menu);
        return true;
    }

    @Override
    protected void onResume() {

        Intent intent = getIntent();
        // The key defaults to -1 when the intent carries no extra, and the connection is then
        // loaded with that key.
        pk = intent.getIntExtra(ConnectionsMainActivity.CONNECTION_EDIT_NAME, -1);

        // Get the connection from Db by pk
        connection = new Connection();
        connection.setPk(pk);
        connection.getConnectionFromDb();
        this.editName.setText(connection.getName());

        this.editMail.setText(connection.getMail());

        this.connectionStatus = connection.getConnectionStatus();
        // Must run after the connection is loaded, since the radio state depends on both its
        // status and who sent it.
        setRadioButtonState();

        super.onResume();
    }

    // Google Analytics
    @Override
    protected void onStart() {
        super.onStart();
        // Get an Analytics tracker to report app starts & uncaught exceptions etc.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
    @Override
    public void onStop() {
        super.onStop();
        // Stop the analytics tracking
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    private void setRadioButtonState() {

        // For waiting, accepted and rejected, the side that sent the connection is offered revoke,
        // and the other side is offered accept and reject. The button for the stored status is
        // checked in every case.
        switch (connectionStatus.status) {
            case 0: // waiting
                //Set the status by the connection and not the user
                this.radioButtonWaiting.setChecked(true);
                // Waiting stays checked but hidden, so saving without picking another button keeps
                // the status waiting; saveConnection falls back to waiting when none of the other
                // three is checked. Example: a waiting connection sent by the current user shows
                // only the revoke button.
                this.radioButtonWaiting.setVisibility(View.GONE);
                if (connection.getSentByCurrentUser()) { // The conncetion was created by the user
                    this.radioButtonAccepted.setVisibility(View.GONE);
                    this.radioButtonRejected.setVisibility(View.GONE);
                    this.radioButtonRevoked.setVisibility(View.VISIBLE);
                }
                else { // The conncetion was created by the friend
                    this.radioButtonAccepted.setVisibility(View.VISIBLE);
                    this.radioButtonRejected.setVisibility(View.VISIBLE);
                    this.radioButtonRevoked.setVisibility(View.GONE);
                }

                break;
            case 1: // accepted
                this.radioButtonAccepted.setChecked(true);
                this.radioButtonAccepted.setVisibility(View.VISIBLE);
                // Waiting cannot be chosen again once the connection is accepted.
                this.radioButtonWaiting.setVisibility(View.GONE);
                if (connection.getSentByCurrentUser()) { // The conncetion was created by the user
                    this.radioButtonRejected.setVisibility(View.GONE);
                    this.radioButtonRevoked.setVisibility(View.VISIBLE);
                }
                else { // The conncetion was created by the friend
                    this.radioButtonRejected.setVisibility(View.VISIBLE);
                    this.radioButtonRevoked.setVisibility(View.GONE);
                }
                break;
            case 2: // rejected
                this.radioButtonRejected.setChecked(true);
                // As with accepted, a rejected connection hides waiting.
                this.radioButtonWaiting.setVisibility(View.GONE);
                this.radioButtonRejected.setVisibility(View.VISIBLE);
                if (connection.getSentByCurrentUser()) { // The conncetion was created by the user
                    this.radioButtonAccepted.setVisibility(View.GONE);
                    this.radioButtonRevoked.setVisibility(View.VISIBLE);
                }
                else { // The conncetion was created by the friend
                    this.radioButtonAccepted.setVisibility(View.VISIBLE);
                    this.radioButtonRevoked.setVisibility(View.GONE);
                }
                break;
            case 3: // revoked
                this.radioButtonRevoked.setChecked(true);
                this.radioButtonRevoked.setVisibility(View.VISIBLE);
                // After revoking, the sender may return the connection to waiting; the other side
                // sees only the checked revoked button and cannot change it.
                if (connection.getSentByCurrentUser()) { // The conncetion was created by the user
                    this.radioButtonWaiting.setVisibility(View.VISIBLE);
                    this.radioButtonAccepted.setVisibility(View.GONE);
                    this.radioButtonRejected.setVisibility(View.GONE);
                }
                else { // The conncetion was created by the friend
                    this.radioButtonWaiting.setVisibility(View.GONE);
                    this.radioButtonAccepted.setVisibility(View.GONE);
                    this.radioButtonRejected.setVisibility(View.GONE);
                }
                break;
            default:
                // An unknown status is shown as waiting with the receiver's choices, and revoke is
                // hidden.
                this.radioButtonWaiting.setChecked(true);
                this.radioButtonWaiting.setVisibility(View.VISIBLE);
                this.radioButtonAccepted.setVisibility(View.VISIBLE);
                this.radioButtonRejected.setVisibility(View.VISIBLE);
                this.radioButtonRevoked.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Set up the {@link android.app.ActionBar}.
     */
    private void setupActionBar() {
        // Requires the theme to provide an action bar, since getActionBar() returns null
        // otherwise.
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for each item handled here; only unhandled items take the superclass result.
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                ret= true;
                break;
            case R.id.dissmissConnectionChangesActionBarButton:
                // Closes without saving any edits.
                finish();
                break;
            case R.id.saveConnectionChangesActionBarButton:
                // Saves first, then closes the screen in either case.
                saveConnection();
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    private void saveConnection() {

        // UI changes
        String name = this.editName.getText().toString();
        ConnectionStatus cs;
        // Checked in the order accepted, rejected, revoked: the first checked one wins, and none
        // of them checked means waiting.
        if (this.radioButtonAccepted.isChecked()) {
            cs = ConnectionStatus.accepted;
        }
        else if (this.radioButtonRejected.isChecked()) {
            cs = ConnectionStatus.rejected;
        }
        else if (this.radioButtonRevoked.isChecked()) {
            cs = ConnectionStatus.revoked;
        }
        else {
            cs = ConnectionStatus.waiting;
        }

        this.connection.setName(name);
        this.connection.setStatus(cs);
        // Every save resets the synchronization status to waiting, even when nothing was changed.
        this.connection.setSynchronizationStatus(SynchronizationStatus.waiting);
        this.connection.update(this);

        // Alert - connections changed
        Toast.makeText(this, "Updated", Toast.LENGTH_LONG).show();
        // Both lists are refreshed through static methods, so no reference to their fragments is
        // needed here.
        ConnectionsActiveConnectionsListFragment.refreshList();
        ConnectionsWaitingConnectionsListFragment.refreshList();
    }
}
