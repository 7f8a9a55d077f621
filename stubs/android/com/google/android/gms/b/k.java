// Stand-in for Google Analytics' Tracker (obfuscated name k), as this app calls it.
package com.google.android.gms.b;

import java.util.HashMap;
import java.util.Map;

public class k {

    private final c analytics;
    private String screenName;

    protected k(c analytics) {
        this.analytics = analytics;
    }

    /** setScreenName */
    public void a(String screenName) {
        this.screenName = screenName;
    }

    /** send: the hit, with the screen name set here, is kept by the GoogleAnalytics instance. */
    public void a(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        analytics.keep(hit);
    }
}
