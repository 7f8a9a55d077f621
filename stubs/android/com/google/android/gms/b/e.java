// Stand-in for Google Analytics' HitBuilders.ScreenViewBuilder (obfuscated name e), as this app calls it.
package com.google.android.gms.b;

import java.util.HashMap;
import java.util.Map;

public class e {

    /** build */
    public Map<String, String> a() {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("&t", "screenview");
        return hit;
    }
}
