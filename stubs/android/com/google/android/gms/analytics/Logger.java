// Stand-in for Google Analytics' Logger, as this app calls it (the return type of GoogleAnalytics.getLogger()).
package com.google.android.gms.analytics;

public class Logger {

    /** The kept hits are logged whatever the level. */
    public void setLogLevel(int level) {
    }
}
