package com.evremex.hud.inspections;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;

final class DrawerToggle2 extends ActionBarDrawerToggle {

    private LandingActivity activity;

    DrawerToggle2(LandingActivity context, Activity activity, DrawerLayout layout, int drawerImageRes, int openDescriptionRes, int closeDescriptionRes) {
        super(activity, layout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close);
        this.activity = context;
    }

    // Called when a drawer has settled in a completely closed state.
    @Override
    public final void onDrawerClosed() {
        // Restores the title that onDrawerOpened() saved when the drawer opened.
        activity.getSupportActionBar().setTitle(activity.currentTitle);
        activity.supportInvalidateOptionsMenu();
    }

    // Called when a drawer has settled in a completely open state.
    @Override
    public final void onDrawerOpened() {
        // Saves the current title before showing the home title, so onDrawerClosed() can restore it on close.
        activity.currentTitle = activity.getSupportActionBar().getTitle().toString();
        activity.getSupportActionBar().setTitle(activity.homeTitle);
        activity.supportInvalidateOptionsMenu();
    }
}
