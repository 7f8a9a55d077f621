// Stand-in for Google Analytics' HitBuilders, as this app calls it (only EventBuilder).
package com.google.android.gms.analytics;

import com.google.android.gms.b.f;

public class HitBuilders {

    public static class EventBuilder extends f {

        public EventBuilder(String category, String action) {
            super(category, action);
        }
    }
}
