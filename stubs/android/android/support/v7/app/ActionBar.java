// Stand-in for the Android support library class android.support.v7.app.ActionBar as this app calls it.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/** The real-named support action bar; the same object as the a that f() returns. */
public class ActionBar extends android.support.v7.a.a {

    ActionBar(FragmentActivity activity) {
        super(activity);
    }

    public CharSequence getTitle() {
        return b();
    }

    public void setTitle(CharSequence title) {
        a(title);
    }
}
