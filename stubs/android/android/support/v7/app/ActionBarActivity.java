// Stand-in for the Android support library class android.support.v7.app.ActionBarActivity as this app calls it.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/** A FragmentActivity whose support action bar hands on to the framework action bar of its window. */
public class ActionBarActivity extends FragmentActivity {

    private ActionBar supportActionBar;

    public ActionBarActivity() {
    }

    /** The support action bar, or null when the window has no action bar. */
    public ActionBar getSupportActionBar() {
        if (getActionBar() == null) {
            return null;
        }
        if (supportActionBar == null) {
            // Forwards to the window's bar, where the library draws its own.
            supportActionBar = new ActionBar(this);
        }
        return supportActionBar;
    }
}
