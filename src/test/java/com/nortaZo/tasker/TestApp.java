package com.nortaZo.tasker;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.nortaZo.tasker.controller.activity.SplashScreen;
import com.nortaZo.tasker.controller.activity.TasksMainActivity;
import com.nortaZo.tasker.controller.application.MyApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

import webservice.WebService;

/** Gives each test a fresh app state and starts the app as a user does, from SplashScreen. */
public final class TestApp {
    /** The user's mail; new for each test, as the web service replacement lives on between tests. */
    public static String mail;
    private static int users;

    private TestApp() {
    }

    /** Clears the statics that live on between tests, runs AsyncTasks inline and starts the server. */
    public static WebService reset() throws Exception {
        restartProcess();
        setStatic("com.nortaZo.tasker.controller.activity.TasksMainActivity", "currentParrent", 1);
        setStatic("com.nortaZo.tasker.controller.activity.TasksMainActivity", "showHidden", false);
        setStatic("com.nortaZo.tasker.controller.activity.TasksMainActivity", "sortOrder", 0);
        setStatic("com.nortaZo.tasker.controller.activity.TasksMainActivity", "userManualOnNewTabActive", false);
        TasksMainActivity.dirty = false;
        MyApplication.getMyObserver().deleteObservers();
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        mail = "user" + (++users) + "@example.com";
        return WebService.start();
    }

    /** Clears the singletons that a new process of the app starts without; files and preferences stay. */
    public static void restartProcess() throws Exception {
        setStatic("com.nortaZo.tasker.model.DataBase", "instance", null);
        setStatic("com.nortaZo.tasker.controller.authorization.AuthTasker", "instance", null);
        setStatic("com.nortaZo.tasker.controller.authorization.AuthDataContainer", "instance", null);
    }

    private static void setStatic(String className, String name, Object value) throws Exception {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static void addAccount(String mail) {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(mail, "com.google"));
    }

    /** Launches SplashScreen and follows it to the tasks screen. */
    public static ActivityController<TasksMainActivity> start() {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<TasksMainActivity> main = Robolectric.buildActivity(TasksMainActivity.class, next).setup();
        idle();
        return main;
    }

    /** The laid out list of a pager tab of the tasks or the connections screen. */
    public static ListView list(FragmentActivity activity, int position) {
        ListView list = (ListView) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView().findViewById(android.R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    public static void clickPositive(android.app.AlertDialog dialog) {
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity that the given one started last, set up and resumed. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("Expected " + type.getSimpleName() + " to start, got " + next);
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        idle();
        return controller;
    }
}
