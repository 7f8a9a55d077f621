// Stand-in for the Android support library class android.support.v4.app.FragmentPagerAdapter as this app calls it.
package android.support.v4.app;

import android.view.View;
import android.view.ViewGroup;

/** Gives ViewPager one fragment per page; each page's fragment is added once, into its page container. */
public abstract class FragmentPagerAdapter {

    private final FragmentManager manager;

    public FragmentPagerAdapter(FragmentManager fm) {
        manager = fm;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    /** Adds the fragment of the page at position into container, once, and returns its view. */
    public View instantiate(ViewGroup container, int position) {
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = getItem(position);
            manager.add(container.getId(), container, fragment, tag);
        }
        // Returns the fragment's view; the library's instantiateItem returns the fragment itself.
        return fragment.getView();
    }
}
