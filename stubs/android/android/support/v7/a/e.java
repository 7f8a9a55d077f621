// Stand-in for the Android support library class android.support.v7.a.e (ActionBar.TabListener) as this app calls it.
package android.support.v7.a;

import android.support.v4.app.I;

/** Told when its tab is selected or unselected; the transaction is committed afterwards. */
public interface e {

    /** onTabSelected */
    void a(d tab, I transaction);

    /** onTabUnselected */
    void a(I transaction);
}
