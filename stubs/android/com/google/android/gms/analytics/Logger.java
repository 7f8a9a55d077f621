// Stand-in for Google Analytics' Logger, as this app calls it (the return type of GoogleAnalytics.d()).
package com.google.android.gms.analytics;

public class Logger {

    /** setLogLevel: the kept hits are logged whatever the level. */
    public void a(int level) {
    }
}
