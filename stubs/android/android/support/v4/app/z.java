// Stand-in for the Android support library class android.support.v4.app.z (FragmentManager) as this app calls it.
package android.support.v4.app;

/** The fragment manager of a FragmentActivity. */
public class z extends FragmentManager {

    z(FragmentActivity activity) {
        super(activity);
    }

    /** findFragmentByTag */
    public Fragment a(String tag) {
        return findFragmentByTag(tag);
    }
}
