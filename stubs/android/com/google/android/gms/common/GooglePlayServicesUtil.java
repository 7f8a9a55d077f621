// Stand-in for Play services' GooglePlayServicesUtil, as this app calls it.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class GooglePlayServicesUtil {

    /** 0 when the manifest carries com.google.android.gms.version, else 1. */
    public static int isGooglePlayServicesAvailable(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.containsKey("com.google.android.gms.version")) {
                return 0;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always there
        }
        // A manifest without that meta-data gets 1 here; the library throws IllegalStateException
        // instead.
        return 1;
    }
}
