/*
 * Creates a new fragment for each page position and takes page titles from TITLES through a
 * context that has to be provided with setContext. The page count is the length of TITLES, which
 * is 3.
 */
package com.nortaZo.tasker.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.nortaZo.tasker.R;
import com.nortaZo.tasker.TaskFragment.TasksByMeTasksListFragment;
import com.nortaZo.tasker.TaskFragment.TasksMyTasksListFragment;
import com.nortaZo.tasker.TaskFragment.TasksNewTaskFragment;

/**
 * The pages of the tasks screen in tab order: 0 new task, 1 my tasks, 2 tasks by me.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {
    private static final int[] TITLES = {R.string.title_section_new_task,
            R.string.title_section_my_tasks, R.string.title_section_tasks_by_me};
    private Context context;

    public SectionsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new TasksNewTaskFragment();
            case 1:
                return new TasksMyTasksListFragment();
            // The default case covers position 2; since getCount is 3, no higher position is
            // requested.
            default:
                return new TasksByMeTasksListFragment();
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Requires setContext to have been called; until then context is null, and this line
        // throws a NullPointerException.
        return context.getString(TITLES[position]);
    }
}
