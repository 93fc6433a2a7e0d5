/*
 * Provides process-wide statics: the application context, set in onCreate, and a single MyObserver
 * created when the class loads. Analytics trackers are created lazily, one for each TrackerName,
 * and cached in a map for later calls.
 */
package com.nortaZo.tasker.controller.application;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nortaZo.tasker.controller.observer.MyObserver;

import java.util.HashMap;

/**
 * Holds the application context, the one MyObserver of the process and the analytics trackers.
 */
public class MyApplication extends Application {
    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";
    private static Context context;
    private static MyObserver myObserver = new MyObserver();

    public enum TrackerName {
        APP_TRACKER
    }

    private HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // getAppContext returns null until this line has run.
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }

    public static MyObserver getMyObserver() {
        return myObserver;
    }

    /**
     * Synchronized so that concurrent first calls for the same name cannot each create a tracker;
     * the caller that comes second gets the one already cached.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
        }
        return mTrackers.get(trackerId);
    }
}
