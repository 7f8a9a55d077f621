package com.evremex.hud.inspections;

import android.app.Application;

/**
 * Application class to do global one-time things
 *
 */
public class HUDMobileInspectionsApp extends Application {

    /**
     * Access to Google Analytics
     */
    private com.google.android.gms.analytics.Tracker tracker;

    /**
     * Get access to Google Analytics
     * @return Google Analytics tracker
     */
    final synchronized com.google.android.gms.analytics.Tracker getTracker() {
        // Built once, on the first call. synchronized keeps concurrent callers from creating two
        // trackers.
        if (tracker == null) {
            com.google.android.gms.analytics.GoogleAnalytics analytics =
                    com.google.android.gms.analytics.GoogleAnalytics.getInstance(this);
            // Set dispatch interval
            analytics.setLocalDispatchPeriod(600);
            analytics.setDryRun(false);
            // Set the logger level
            analytics.getLogger().setLogLevel(2);
            // The tracker's settings come from R.xml.hud_global_tracker. The calls above apply to
            // the shared GoogleAnalytics instance first.
            tracker = analytics.newTracker(R.xml.hud_global_tracker);
        }
        return tracker;
    }
}
