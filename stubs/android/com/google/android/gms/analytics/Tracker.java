// Stand-in for Google Analytics' Tracker, as this app calls it; its members are those of com.google.android.gms.b.k.
package com.google.android.gms.analytics;

import com.google.android.gms.b.k;

public class Tracker extends k {

    Tracker(GoogleAnalytics analytics) {
        super(analytics);
    }
}
