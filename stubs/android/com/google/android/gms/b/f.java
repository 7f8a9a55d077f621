// Stand-in for Google Analytics' HitBuilders.EventBuilder (obfuscated name f), as this app calls it.
package com.google.android.gms.b;

import java.util.HashMap;
import java.util.Map;

public class f {

    private final Map<String, String> hit = new HashMap<String, String>();

    public f(String category, String action) {
        hit.put("&t", "event");
        hit.put("&ec", category);
        hit.put("&ea", action);
    }

    /** setLabel */
    public f a(String label) {
        hit.put("&el", label);
        return this;
    }

    /** setValue */
    public f a(long value) {
        hit.put("&ev", Long.toString(value));
        return this;
    }

    /** build */
    public Map<String, String> a() {
        return new HashMap<String, String>(hit);
    }
}
