// Stand-in for the Android support library class android.support.v4.app.H (FragmentPagerAdapter) as this app calls it.
package android.support.v4.app;

import android.view.View;
import android.view.ViewGroup;

/** Gives ViewPager one fragment per page; each page's fragment is added once, into its page container. */
public abstract class H {

    private final z manager;

    public H(z fm) {
        manager = fm;
    }

    /** getItem */
    public abstract Fragment a(int position);

    /** getCount */
    public abstract int b();

    /** Adds the fragment of the page at position into container, once, and returns its view. */
    public View instantiate(ViewGroup container, int position) {
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = a(position);
            manager.add(container.getId(), container, fragment, tag);
        }
        return fragment.r();
    }
}
