package com.nortaZo.tasker.controller.activity;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nortaZo.tasker.R;
import com.nortaZo.tasker.TaskFragment.TasksByMeTasksListFragment;
import com.nortaZo.tasker.TaskFragment.TasksMyTasksListFragment;
import com.nortaZo.tasker.controller.adapter.DrawerCustomListAdapter;
import com.nortaZo.tasker.controller.alarmService.AlarmTaskHelper;
import com.nortaZo.tasker.controller.authorization.AuthTasker;
import com.nortaZo.tasker.controller.communication.BackendResponse;
import com.nortaZo.tasker.controller.communication.ComBackend;
import com.nortaZo.tasker.controller.manual.UserManualActivitiesEnum;
import com.nortaZo.tasker.controller.manual.UserManualController;
import com.nortaZo.tasker.interfaces.IBackendReciver;
import com.nortaZo.tasker.interfaces.IDrawer;
import com.nortaZo.tasker.interfaces.ITimeDatePickers;
import com.nortaZo.tasker.model.DataBase;
import com.nortaZo.tasker.model.entity.Task;
import com.nortaZo.tasker.ui.DrawerListElement;
import com.nortaZo.tasker.ui.SectionsPagerAdapter;
import com.nortaZo.tasker.ui.TimePickerFragment;
import com.nortaZo.tasker.ui.dialogs.DatePickerFragment;
import com.nortaZo.tasker.ui.dialogs.SelectOrderSelectionDialog;
import com.nortaZo.tasker.ui.listener.DrawerItemClickListener;

import java.util.ArrayList;
import java.util.Calendar;

public class TasksMainActivity extends FragmentActivity implements
		ActionBar.TabListener, IBackendReciver, IDrawer, ITimeDatePickers {

	/**
	 * These static views are assigned outside this class and must be set before addTask, the
	 * deadline setters or resetNewTaskForm run.
	 */
	public static TextView deadlineDate;
	public static TextView deadlineTime;
	public static int selectedConnectionId;

	/**
	 * Position 1 is the "my tasks" tab. It is selected at startup, and currentParrent is reset to
	 * it only when the class is first loaded.
	 */
	private static final int DEFAULT_CURRENT_PANEL = 1;
	public static Integer currentParrent = DEFAULT_CURRENT_PANEL;
	public static Context context;
	
	private static boolean showHidden = false;
	private static int sortOrder = 0;
	
	public static boolean dirty = false;
	
	private static Boolean userManualOnNewTabActive = false;

	/**
	 * The {@link android.support.v4.view.PagerAdapter} that will provide
	 * fragments for each of the sections.
	 */
	SectionsPagerAdapter mSectionsPagerAdapter;

	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	ViewPager mViewPager;
	ActionBar actionBar;

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private View mDrawerLinearLayout;

	/**
	 * Create the activity create all components of the view
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tasks);
		// Set view context object and set view components.
		context = this;
		// The order matters. setSectionPageAdapter adds tabs through actionBar, so setActionBar
		// must run first. setDrawer and setSectionPageAdapter both use the static context set just
		// above.
		setActionBar();
		setDrawer();
		setSectionPageAdapter();

		// Set app to show the "my tasks" tab instead of the "new task" tab.
		actionBar.setSelectedNavigationItem(DEFAULT_CURRENT_PANEL);
	}

	/**
	 * Initialize the section pager adapter that manages all view tabs and their
	 * content.
	 */
	private void setSectionPageAdapter() {
		mSectionsPagerAdapter = new SectionsPagerAdapter(
				getSupportFragmentManager());
		mSectionsPagerAdapter.setContext(context);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// This keeps the pager and the tabs in step both ways. Swiping selects the tab, and
		// selecting a tab in onTabSelected moves the pager.
		mViewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						actionBar.setSelectedNavigationItem(position);
					}
				});
		// One tab per pager page, in pager order. Tab positions are used as fixed indexes
		// elsewhere: 0 is new task, 1 is my tasks, 2 is tasks by me.
		for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
			actionBar.addTab(actionBar.newTab()
					.setText(mSectionsPagerAdapter.getPageTitle(i))
					.setTabListener(this));
		}
	}

	/**
	 * Initialize the activity action bar - the top in-activity bar which
	 * displays important options.
	 */
	private void setActionBar() {
		actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncing after restore makes the toggle icon match whether the drawer was left open.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Refresh the activity view by returning to it after being hidden. Refresh
	 * the current showing tab, refresh current lists and display new tasks that
	 * may acquired from backend server in case other tasks were created by
	 * those involved.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// currentParrent is static, so a recreated activity returns to the last tab chosen in this
		// process.
		actionBar.setSelectedNavigationItem(currentParrent);
		new ComBackend(this, getApplicationContext()).synchronizeTasks(
				AuthTasker.getInstance().getToken(), AuthTasker.getInstance()
						.getMail(), AuthTasker.getInstance().getBackendId());
		new ComBackend(this, getApplicationContext())
				.synchronizeConnections(AuthTasker.getInstance().getToken(),
						AuthTasker.getInstance().getMail(), AuthTasker
								.getInstance().getBackendId());
		// The dirty flag is raised outside this class. Both lists are refreshed once and the flag
		// is cleared, so the next resume or tab switch does not refresh them again.
		if (dirty) {
			TasksMyTasksListFragment.refreshList();
			TasksByMeTasksListFragment.refreshList();
			dirty = false;
		}
		UserManualController userManualController = new UserManualController();
		userManualController.show(this, UserManualActivitiesEnum.MainActivity);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.tasks_main, menu);

		// Show connections number badge
		setWaitingConnectionBadgeNumber(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle takes the home button first, so it opens or closes the drawer instead of
		// navigating up.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		
		switch (item.getItemId()) {
		case R.id.action_settings:
			mDrawerLayout.openDrawer(Gravity.LEFT);
			break;
		case R.id.new_task_dismiss:
			resetNewTaskForm();
			// Dismissing clears the form and returns to the "my tasks" tab.
			mViewPager.setCurrentItem(1);
			break;
		case R.id.new_task_commit:
			addTask();
			break;
		case R.id.connections:
			Intent i = new Intent(this,
					ConnectionsMainActivity.class);
			startActivity(i);
			break;
		case R.id.icon_add_new_task:
			startActivity(new Intent(this, EditTaskActivity.class));
			break;
		case R.id.icon_calendar:
			startActivity(new Intent(this, CalendarActivity.class));
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		if (dirty) {
			TasksMyTasksListFragment.refreshList();
			TasksByMeTasksListFragment.refreshList();
			dirty = false;
		}
		mViewPager.setCurrentItem(tab.getPosition());
		setCurrentParent(tab.getPosition());
		setUserManualOnTabSelected(tab.getPosition());
	}

	private void setUserManualOnTabSelected(int position) {
		// The flag starts false and is static, so the very first tab selection in the process
		// never shows the new-task manual. After that, every selection of tab 0 shows it.
		if (position == 0 && userManualOnNewTabActive) {
			UserManualController userManualController = new UserManualController();
			userManualController.show(this, UserManualActivitiesEnum.NewTaskTab);
		}
		userManualOnNewTabActive = true;
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

	}

	private void addTask() {
		String name = ((TextView) findViewById(R.id.editTextName)).getText()
				.toString();
		String desc = ((TextView) findViewById(R.id.editDesc)).getText()
				.toString();
		String dDate = deadlineDate.getText().toString();
		String dTime = deadlineTime.getText().toString();
		CheckBox myTaskCheckbox = (CheckBox) findViewById(R.id.myTaskCheckbox);
		Integer to;
		// A checked box means a task for the user, stored with to = -1. Otherwise the task goes to
		// the static selectedConnectionId chosen elsewhere.
		if (!myTaskCheckbox.isChecked()) {
			to = selectedConnectionId;
		} else {
			to = -1;
		}

		// On an empty name nothing is stored and the form keeps its contents.
		if (name.isEmpty()) {
			Toast.makeText(this,
					getResources().getString(R.string.error_new_task_empty_name),
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, getResources().getString(R.string.add_task),
					Toast.LENGTH_LONG).show();
			Task task = new Task(-1, name, desc, dDate, dTime, -1, to, 0, false);
			task.insert(context);
			// setDeadline runs after insert and before the alarm helpers are built, so the alarm
			// is set up from the task as it stands after both calls.
			task.setDeadline();
			AlarmTaskHelper alarmTaskHelper = new AlarmTaskHelper(this, task);
			// Cancel runs before start, and the start goes through a fresh helper.
			alarmTaskHelper.cancel();
			alarmTaskHelper = new AlarmTaskHelper(this, task);
			alarmTaskHelper.start();
			// The tab shown follows the same rule as the assignee: -1 opens "my tasks" (1),
			// anything else opens "tasks by me" (2).
			if (to == -1) {
				TasksMyTasksListFragment.refreshList();
				actionBar.setSelectedNavigationItem(1);
			} else {
				TasksByMeTasksListFragment.refreshList();
				actionBar.setSelectedNavigationItem(2);
			}
			new ComBackend(this, getApplicationContext()).synchronizeTasks(
					AuthTasker.getInstance().getToken(), AuthTasker
							.getInstance().getMail(), AuthTasker.getInstance()
							.getBackendId());
			// The form is cleared only after a successful add.
			resetNewTaskForm();

		}
	}

	public void showTimePickerDialog(View v) {
		TimePickerFragment newFragment = new TimePickerFragment();
		newFragment.setParentClass(this);
		newFragment.show(getFragmentManager(), "timePicker");
	}

	public void showDatePickerDialog(View v) {
		DatePickerFragment newFragment = new DatePickerFragment();
		newFragment.setParentClass(this);
		newFragment.show(getFragmentManager(), "datePicker");
	}

	/**
	 * Show/hide the task owner spinner
	 */
	public void myTaskCheckBoxClicked(View v) {
		Spinner taskOwnerSpinner = (Spinner) findViewById(R.id.taskOwnerSpinner);
		// Any state other than INVISIBLE, including GONE, becomes INVISIBLE. The toggle stays in
		// step with the checkbox only because resetNewTaskForm sets both together.
		if (taskOwnerSpinner.getVisibility() == View.INVISIBLE) {
			taskOwnerSpinner.setVisibility(View.VISIBLE);
		} else {
			taskOwnerSpinner.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Results of both synchronize calls arrive here and are ignored.
	 */
	@Override
	public void response(BackendResponse status) {
	}

	@Override
	public void drawerOnItemClick(int position) {
		// The positions match the order of entries built in setDrawer. Any other position only
		// closes the drawer.
		mDrawerLayout.closeDrawer(mDrawerLinearLayout);
		if (position == 0)
			hideFinished();
		else if (position == 1)
			showFinished();
		else if (position == 2)
			showSetOrderDialog();
	}

	public void showFinished() {
		showHidden = true;
		TasksByMeTasksListFragment.refreshList();
		TasksMyTasksListFragment.refreshList();
	}

	public void hideFinished() {
		showHidden = false;
		DataBase db = DataBase.getInstance(context);
		// Hiding also writes to the database before refreshing. showFinished only flips the flag.
		db.setHidden();
		TasksByMeTasksListFragment.refreshList();
		TasksMyTasksListFragment.refreshList();
	}

	/**
	 * This returns showHidden, which is true after showFinished and false after hideFinished.
	 */
	public static boolean isHidden() {
		return showHidden;
	}

	/**
	 * Show a "set order" dialog.
	 */
	public void showSetOrderDialog() {
		SelectOrderSelectionDialog sd = new SelectOrderSelectionDialog();
		sd.show(getFragmentManager(), "orderPicker");
	}

	/**
	 * Store the new sort order and refresh lists. orderType represents the
	 * column to order the list.
	 * 
	 * @param orderType
	 */
	public static void setOrder(int orderType) {
		// The order is static, so it applies to both lists and lasts for the whole process.
		sortOrder = orderType;
		TasksByMeTasksListFragment.refreshList();
		TasksMyTasksListFragment.refreshList();

	}

	public static int getSortOrder() {
		return sortOrder;
	}

	/**
	 * Get the deadline date set by user as text.
	 */
	@Override
	public String getDeadlineDate() {
		return deadlineDate.getText().toString();
	}

	/**
	 * If user did not set deadline date, set current date as default.
	 */
	@Override
	public void setDeafaultDeadlineDateIfEmpty() {
		// Calendar.MONTH is zero-based, hence the +1. Month and day are zero-padded to two digits,
		// so month index 2 becomes "03" and day 7 becomes "07".
		if (deadlineDate.getText().toString().isEmpty()) {
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH) + 1;
			int day = c.get(Calendar.DAY_OF_MONTH);
			setDeadlineDate(Integer.toString(year)
					+ "-"
					+ String.format("%02d", month) + "-"
					+ String.format("%02d", day));
		}
	}

	/**
	 * Set deadline date object as text.
	 */
	@Override
	public void setDeadlineDate(String date) {
		deadlineDate.setText(date);
	}

	/**
	 * Get deadline time as text.
	 */
	@Override
	public String getDeadlineTime() {
		return deadlineTime.getText().toString();
	}

	/**
	 * Set deadline time.
	 */
	@Override
	public void setDeadlineTime(String time) {
		deadlineTime.setText(time);
		// Setting a time with no date fills in today, so a time is never left without a date.
		setDeafaultDeadlineDateIfEmpty();
	}

	/**
	 * Clear the deadline date and time, or only the time
	 * 
	 * @param v
	 *            the reset button that was pressed (either the date or the
	 *            time reset button)
	 */
	public void resetDeadline(View v) {
		switch (v.getId()) {
		case R.id.resetDeadlineDateButton:
			// Clearing the date also clears the time, keeping the rule that a time needs a date.
			// Clearing the time leaves the date.
			deadlineTime.setText("");
			deadlineDate.setText("");
			break;
		case R.id.resetDeadlineTimeButton:
			deadlineTime.setText("");
			break;
		default:
			break;
		}
	}

	/**
	 * Clear the new task form fields, check the "my task" checkbox and hide
	 * the task owner spinner.
	 */
	public void resetNewTaskForm() {
		((TextView) findViewById(R.id.editTextName)).setText("");
		((TextView) findViewById(R.id.editDesc)).setText("");
		deadlineDate.setText("");
		deadlineTime.setText("");
		((CheckBox) findViewById(R.id.myTaskCheckbox)).setChecked(true);
		((Spinner) findViewById(R.id.taskOwnerSpinner))
				.setVisibility(View.INVISIBLE);

	}

	/**
	 * Set method for current parent
	 * 
	 * @param newParent
	 *            position of the newly selected tab
	 */
	private void setCurrentParent(int newParent) {
		currentParrent = newParent;
	}

	/**
	 * Count number of waiting connections and if found, show a red alarm
	 *
	 */
	private void setWaitingConnectionBadgeNumber(Menu menu) {
		DataBase db = DataBase.getInstance(this);
		Cursor c = db.getConnectionsByStatusAndSentByCurrentUser();

		// This needs the connections menu item to have an action view that holds both the badge
		// text and the connection button.
		LinearLayout badgeLayout = (LinearLayout) menu.findItem(
				R.id.connections_item_in_menu).getActionView();

		TextView tv = (TextView) badgeLayout
				.findViewById(R.id.actionbar_notifcation_badge);
		// A null cursor or a zero count hides the badge instead of showing "0".
		if (c != null && c.getCount() > 0) {
			tv.setText(String.valueOf(c.getCount()));
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.INVISIBLE);
		}
		if (c != null) c.close();

		ImageView im = (ImageView) badgeLayout
				.findViewById(R.id.connection_button);
		// Clicks on a custom action view do not reach onOptionsItemSelected, so the image gets its
		// own listener that opens the same screen as the connections item.
		im.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("Tag", "Click");
				Intent i1 = new Intent(TasksMainActivity.this,
						ConnectionsMainActivity.class);
				startActivity(i1);
			}
		});
	}

	/**
	 * Initialize drawer with string elements that were already initiated before
	 * hand in the strings.xml resource file.
	 */
	private void setDrawer() {

		mTitle = mDrawerTitle = getTitle();

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// set a custom shadow that overlays the main content when the drawer
		// opens
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);
		// set up the drawer's list view with items and click listener
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu_child);
		ArrayList<DrawerListElement> drawerElementsListArray = new ArrayList<DrawerListElement>();
		// R.array.drawerElements must hold at least three entries, indexed 0 to 2 to match the
		// click positions.
		drawerElementsListArray.add(new DrawerListElement(0, getResources()
				.getStringArray(R.array.drawerElements)[0],
				R.drawable.ic_drawer_hide_finished));

		drawerElementsListArray.add(new DrawerListElement(1, getResources()
				.getStringArray(R.array.drawerElements)[1],
				R.drawable.ic_drawer_show_finished));

		drawerElementsListArray.add(new DrawerListElement(2, getResources()
				.getStringArray(R.array.drawerElements)[2],
				R.drawable.ic_drawer_sort));

		DrawerCustomListAdapter adapter = new DrawerCustomListAdapter(context,
				android.R.layout.simple_list_item_1, drawerElementsListArray);
		mDrawerList.setAdapter(adapter);

		mDrawerList
				.setOnItemClickListener(new DrawerItemClickListener(this));

		// Show the signed-in user's mail address in the drawer header
		mDrawerLinearLayout = findViewById(R.id.drawer_linearlayout);
		TextView mDrawerMailTextView = (TextView) mDrawerLinearLayout
				.findViewById(R.id.drawer_header_mail);
		mDrawerMailTextView.setText(AuthTasker.getInstance().getMail());

		// ActionBarDrawerToggle ties together the the proper interactions
		// between the sliding drawer and the action bar app icon
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				/* host Activity */
				R.drawable.ic_drawer, /*
									 * nav drawer icon to replace 'Up'
									 * caret
									 */
				R.string.drawer_open, /* "open drawer" description for accessibility */
				R.string.drawer_close /* "close drawer" description for accessibility */
		) {
			@Override
			public void onDrawerClosed(View view) {
				getActionBar().setTitle(mTitle);
				// On this platform, invalidating the menu calls onCreateOptionsMenu again, so the
				// waiting-connections badge is recounted each time the drawer opens or closes.
				invalidateOptionsMenu(); // creates call to
											// onPrepareOptionsMenu()
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				getActionBar().setTitle(mDrawerTitle);
				new UserManualController().show(TasksMainActivity.this, UserManualActivitiesEnum.OnDrawerOpen);
				invalidateOptionsMenu(); // creates call to
											// onPrepareOptionsMenu()
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}
}
