// Stand-in for the Android support library class android.support.v4.app.a (ActionBarDrawerToggle) as this app calls it.
package android.support.v4.app;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;

/**
 * Ties the home button of the activity's action bar to a DrawerLayout: the button shows the drawer
 * image and opens or closes the drawer; c() and d() are told when the drawer has opened or closed.
 */
public class a implements DrawerLayout.DrawerListener {

    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final int drawerImageRes;
    private final int openDescriptionRes;
    private final int closeDescriptionRes;

    public a(Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
            int openDescriptionRes, int closeDescriptionRes) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.drawerImageRes = drawerImageRes;
        this.openDescriptionRes = openDescriptionRes;
        this.closeDescriptionRes = closeDescriptionRes;
    }

    /** syncState */
    public void a() {
        ActionBar bar = activity.getActionBar();
        bar.setHomeAsUpIndicator(drawerImageRes);
        bar.setHomeActionContentDescription(
                drawerLayout.g(drawerLayout.findDrawer()) ? closeDescriptionRes : openDescriptionRes);
    }

    /** onConfigurationChanged */
    public void b() {
        a();
    }

    /** onOptionsItemSelected: the home button opens the drawer, or closes it when open. */
    public boolean a(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return false;
        }
        View drawer = drawerLayout.findDrawer();
        if (drawerLayout.g(drawer)) {
            drawerLayout.f(drawer);
        } else {
            drawerLayout.e(drawer);
        }
        return true;
    }

    /** onDrawerOpened */
    public void c() {
    }

    /** onDrawerClosed */
    public void d() {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        c();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        d();
    }
}
