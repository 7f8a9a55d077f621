// Stand-in for Google Analytics' GoogleAnalytics, as this app calls it: hits are kept in memory and logged, nothing is sent.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Logger logger = new Logger();
    private boolean optOut;
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        // The context is never read here; the library builds its instance from it.
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** While set, hits are dropped. */
    public void setAppOptOut(boolean optOut) {
        this.optOut = optOut;
        if (optOut) {
            synchronized (hits) {
                hits.clear();
            }
        }
    }

    /** Nothing is sent; the kept hits are logged and let go. */
    public void dispatchLocalHits() {
        synchronized (hits) {
            Log.i("GoogleAnalytics", "dispatch: " + hits.size() + " hit(s), not sent");
            hits.clear();
        }
    }

    /** In seconds: nothing is sent, so nothing is scheduled. */
    public void setLocalDispatchPeriod(int seconds) {
    }

    /** Every run is dry here, hits are never sent. */
    public void setDryRun(boolean dryRun) {
    }

    public Logger getLogger() {
        return logger;
    }

    /** The configuration resource holds sending options only, and nothing is sent. */
    public Tracker newTracker(int configResId) {
        return new Tracker(this);
    }

    /** Keeps a hit from a tracker of this instance. */
    void keep(Map<String, String> hit) {
        if (optOut) {
            return;
        }
        synchronized (hits) {
            hits.add(hit);
        }
        Log.i("GoogleAnalytics", "hit kept: " + hit);
    }
}
