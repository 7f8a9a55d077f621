// Stand-in for Google Analytics' GoogleAnalytics, as this app calls it: hits are kept in memory and logged, nothing is sent.
package com.google.android.gms.analytics;

import android.content.Context;

import com.google.android.gms.b.c;

public class GoogleAnalytics extends c {

    private static GoogleAnalytics instance;

    private final Logger logger = new Logger();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** setLocalDispatchPeriod, in seconds: nothing is sent, so nothing is scheduled. */
    public void b(int seconds) {
    }

    /** setDryRun: every run is dry here, hits are never sent. */
    public void a(boolean dryRun) {
    }

    /** getLogger */
    public Logger d() {
        return logger;
    }

    /** newTracker; the configuration resource holds sending options only, and nothing is sent. */
    public Tracker a(int configResId) {
        return new Tracker(this);
    }
}
