// Stand-in for the Android support library class android.support.v7.a.d (ActionBar.Tab) as this app calls it.
package android.support.v7.a;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.I;

/**
 * A framework action-bar tab. Its listener gets a support transaction of the activity's fragment
 * manager, which is committed when the listener returns.
 */
public class d {

    final ActionBar.Tab tab;
    private final FragmentActivity activity;

    d(FragmentActivity activity, ActionBar.Tab tab) {
        this.activity = activity;
        this.tab = tab;
    }

    /** getPosition */
    public int a() {
        return tab.getPosition();
    }

    /** setText */
    public d a(CharSequence text) {
        tab.setText(text);
        return this;
    }

    /** setTabListener */
    public d a(final e listener) {
        tab.setTabListener(new ActionBar.TabListener() {
            @Override
            public void onTabSelected(ActionBar.Tab selected, FragmentTransaction unused) {
                I transaction = activity.e().a();
                listener.a(d.this, transaction);
                transaction.b();
            }

            @Override
            public void onTabUnselected(ActionBar.Tab unselected, FragmentTransaction unused) {
                I transaction = activity.e().a();
                listener.a(transaction);
                transaction.b();
            }

            @Override
            public void onTabReselected(ActionBar.Tab reselected, FragmentTransaction unused) {
            }
        });
        return this;
    }
}
