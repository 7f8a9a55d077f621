// Stand-in for the Android support library class android.support.v4.app.ActionBarDrawerToggle as this app calls it.
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;

/** The real-named drawer toggle; its members are those of a. */
public class ActionBarDrawerToggle extends a {

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
            int openDescriptionRes, int closeDescriptionRes) {
        super(activity, drawerLayout, drawerImageRes, openDescriptionRes, closeDescriptionRes);
    }
}
