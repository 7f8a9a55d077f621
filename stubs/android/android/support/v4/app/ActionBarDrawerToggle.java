// Stand-in for the Android support library class android.support.v4.app.ActionBarDrawerToggle as this app calls it.
package android.support.v4.app;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;

/**
 * Ties the home button of the activity's action bar to a DrawerLayout: the button shows the drawer
 * image and opens or closes the drawer; it is told when the drawer has opened or closed.
 */
public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final int drawerImageRes;
    private final int openDescriptionRes;
    private final int closeDescriptionRes;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
            int openDescriptionRes, int closeDescriptionRes) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.drawerImageRes = drawerImageRes;
        this.openDescriptionRes = openDescriptionRes;
        this.closeDescriptionRes = closeDescriptionRes;
    }

    public void syncState() {
        ActionBar bar = activity.getActionBar();
        bar.setHomeAsUpIndicator(drawerImageRes);
        bar.setHomeActionContentDescription(
                drawerLayout.isDrawerOpen(drawerLayout.findDrawer()) ? closeDescriptionRes : openDescriptionRes);
    }

    public void onConfigurationChanged() {
        syncState();
    }

    /** The home button opens the drawer, or closes it when open. */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return false;
        }
        View drawer = drawerLayout.findDrawer();
        if (drawerLayout.isDrawerOpen(drawer)) {
            drawerLayout.closeDrawer(drawer);
        } else {
            drawerLayout.openDrawer(drawer);
        }
        return true;
    }

    /**
     * Empty here, as is onDrawerClosed; the library's toggle switches the home button's content
     * description between the close and open text when the drawer opens or closes, so here that
     * text only changes when syncState runs.
     */
    @Override
    public void onDrawerOpened() {
    }

    @Override
    public void onDrawerClosed() {
    }
}
