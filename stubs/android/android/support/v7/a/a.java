// Stand-in for the Android support library class android.support.v7.a.a (ActionBar) as this app calls it.
package android.support.v7.a;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;

/** Hands each call on to the framework action bar of the activity's window. */
public class a {

    private final FragmentActivity activity;

    protected a(FragmentActivity activity) {
        this.activity = activity;
    }

    private ActionBar bar() {
        return activity.getActionBar();
    }

    /** getSelectedNavigationIndex */
    public int a() {
        return bar().getSelectedNavigationIndex();
    }

    /** setTitle */
    public void a(CharSequence title) {
        bar().setTitle(title);
    }

    /** setDisplayHomeAsUpEnabled */
    public void a(boolean showHomeAsUp) {
        bar().setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** setSelectedNavigationItem */
    public void a(int position) {
        bar().setSelectedNavigationItem(position);
    }

    /** addTab */
    public void a(d tab) {
        bar().addTab(tab.tab);
    }

    /** getTitle: the window's title until one is set, as on a device */
    public CharSequence b() {
        CharSequence title = bar().getTitle();
        return title != null ? title : activity.getTitle();
    }

    /** setSubtitle */
    public void b(CharSequence subtitle) {
        bar().setSubtitle(subtitle);
    }

    /** setHomeButtonEnabled */
    public void b(boolean enabled) {
        bar().setHomeButtonEnabled(enabled);
    }

    /** setTitle */
    public void b(int titleRes) {
        bar().setTitle(titleRes);
    }

    /** getSubtitle */
    public CharSequence c() {
        return bar().getSubtitle();
    }

    /** setNavigationMode */
    public void c(int mode) {
        bar().setNavigationMode(mode);
    }

    /** newTab */
    public d e() {
        return new d(activity, bar().newTab());
    }

    /** getTabCount */
    public int f() {
        return bar().getTabCount();
    }

    /** hide */
    public void g() {
        bar().hide();
    }
}
