/*
 * Builds a two-page screen in which a ViewPager holds the waiting list at position 0 and the
 * active list at position 1, with ActionBar tabs kept in step with it in both directions. Each
 * time the screen resumes, it starts a connection sync using the token, mail and backend id from
 * AuthTasker, reloads both lists if the static dirty flag is raised, and hands off to the user
 * manual. sendConnectionRequest validates the typed mail, stores a new Connection locally, clears
 * the form and syncs again. The static context field is shared with the list fragments and points
 * at the most recently created instance.
 */
package com.nortaZo.tasker.controller.activity;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nortaZo.tasker.ConnectionFragment.ConnectionsActiveConnectionsListFragment;
import com.nortaZo.tasker.ConnectionFragment.ConnectionsWaitingConnectionsListFragment;
import com.nortaZo.tasker.R;
import com.nortaZo.tasker.controller.authorization.AuthTasker;
import com.nortaZo.tasker.controller.communication.BackendResponse;
import com.nortaZo.tasker.controller.communication.ComBackend;
import com.nortaZo.tasker.controller.manual.UserManualActivitiesEnum;
import com.nortaZo.tasker.controller.manual.UserManualController;
import com.nortaZo.tasker.interfaces.IBackendReciver;
import com.nortaZo.tasker.model.ConnectionStatus;
import com.nortaZo.tasker.model.SynchronizationStatus;
import com.nortaZo.tasker.model.entity.Connection;

/**
 * Shows the waiting and the active connections as two tabs, and sends new connection requests.
 */
public class ConnectionsMainActivity extends FragmentActivity implements
		ActionBar.TabListener, IBackendReciver {

	public static final String CONNECTION_EDIT_NAME = "connectionPk";
	/**
	 * Overwritten on every onCreate, so after a recreate it refers to the newest instance.
	 */
	public static Context context;
	/**
	 * Raised by ComBackend after a sync; onResume then refreshes both lists and clears it.
	 */
	public static boolean dirty = false;

	/**
	 * The index into this array is both the tab position and the page position, which getItem and
	 * the tab loop below rely on.
	 */
	private static final int[] TITLES = {R.string.title_section_waiting_connections,
			R.string.title_section_active_connections};

	ViewPager mViewPager;
	ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the fragments build their adapters with it.
		context = this;
		setContentView(R.layout.activity_connections);

		actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Any position other than 0 gives the active list; getCount limits the positions
				// to 0 and 1.
				return position == 0 ? new ConnectionsWaitingConnectionsListFragment()
						: new ConnectionsActiveConnectionsListFragment();
			}

			@Override
			public int getCount() {
				return TITLES.length;
			}
		});
		// Swiping a page selects its tab here, and tapping a tab moves the pager in onTabSelected,
		// so the two always show the same position.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});
		// Tabs are added in TITLES order, so tab position n matches pager page n.
		for (int title : TITLES) {
			actionBar.addTab(actionBar.newTab().setText(title).setTabListener(this));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only after a change, and its result reaches response, which
		// does nothing with it.
		synchronizeConnections();
		if (dirty) {
			ConnectionsWaitingConnectionsListFragment.refreshList();
			ConnectionsActiveConnectionsListFragment.refreshList();
			dirty = false;
		}
		// Runs on every resume; whether a manual actually appears is decided by
		// UserManualController.
		new UserManualController().show(this, UserManualActivitiesEnum.ConnectionActivity);
	}

	private void synchronizeConnections() {
		new ComBackend(this, getApplicationContext()).synchronizeConnections(
				AuthTasker.getInstance().getToken(), AuthTasker.getInstance().getMail(),
				AuthTasker.getInstance().getBackendId());
	}

	/**
	 * Stores a request to the mail entered, sent by the user and waiting, then synchronizes it.
	 * An empty name falls back to the mail when the connection is stored.
	 */
	public void sendConnectionRequest(View v) {
		TextView mailView = (TextView) findViewById(R.id.newConnectionMail);
		TextView nameView = (TextView) findViewById(R.id.newConnectionName);
		String mail = mailView.getText().toString().trim();
		// The mail is trimmed first, so input made only of spaces counts as empty and nothing is
		// stored.
		if (mail.isEmpty()) {
			Toast.makeText(this, getString(R.string.error_new_connection_empty_mail), Toast.LENGTH_LONG).show();
			return;
		}
		// The connection is built with pk -1 and written to the local database before anything is
		// sent; the synchronizeConnections call at the end of the method is what contacts the web
		// service.
		new Connection(-1, mail, nameView.getText().toString().trim(), ConnectionStatus.waiting,
				true, SynchronizationStatus.waiting).insert(this);
		Toast.makeText(this, getString(R.string.connection_sent), Toast.LENGTH_LONG).show();
		mailView.setText("");
		nameView.setText("");
		// Only the waiting list is reloaded, because that is where a new request appears.
		ConnectionsWaitingConnectionsListFragment.refreshList();
		synchronizeConnections();
	}

	/**
	 * Results of the synchronize calls arrive here and are ignored.
	 */
	@Override
	public void response(BackendResponse status) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// The tab position is used directly as the page index, which holds because the tabs were
		// added in TITLES order.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}
}
