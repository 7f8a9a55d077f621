// Stand-in for Google Analytics' GoogleAnalytics (obfuscated name c), as this app calls it: hits are kept in memory and logged, nothing is sent.
package com.google.android.gms.b;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class c {

    private boolean optOut;
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    /** getInstance */
    public static c a(Context context) {
        return GoogleAnalytics.getInstance(context);
    }

    /** setAppOptOut: while set, hits are dropped. */
    public void b(boolean optOut) {
        this.optOut = optOut;
        if (optOut) {
            synchronized (hits) {
                hits.clear();
            }
        }
    }

    /** dispatchLocalHits: nothing is sent; the kept hits are logged and let go. */
    public void e() {
        synchronized (hits) {
            Log.i("GoogleAnalytics", "dispatch: " + hits.size() + " hit(s), not sent");
            hits.clear();
        }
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
