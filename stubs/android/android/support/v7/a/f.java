// Stand-in for the Android support library class android.support.v7.a.f (ActionBarActivity) as this app calls it.
package android.support.v7.a;

import android.support.v7.app.ActionBarActivity;

/** The activity base of all the app's activities. */
public class f extends ActionBarActivity {

    public f() {
    }
}
