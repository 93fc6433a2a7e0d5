// Stand-in for a Google Analytics tracker; the app only keeps it.
package com.google.android.gms.analytics;

public class Tracker {
}
