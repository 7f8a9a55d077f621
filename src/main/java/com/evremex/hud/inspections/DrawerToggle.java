package com.evremex.hud.inspections;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;

final class DrawerToggle extends ActionBarDrawerToggle {
    private final CaseSearchResultsActivity activity;

    DrawerToggle(CaseSearchResultsActivity caseSearchResultsActivity, Activity activity, DrawerLayout layout2,
            int caseResultsKOHome, int string, int string2) {
        super(activity, layout2, R.drawable.left_drawer, R.string.action_open_drawer,
                R.string.action_close_drawer
        );
        this.activity = caseSearchResultsActivity;
    }

    // drawer closed: restore the search title
    @Override
    public final void onDrawerClosed() {
        activity.getSupportActionBar().setTitle(activity.searchTitle);
        activity.invalidateOptionsMenu();
    }

    // drawer opened: remember the search title and show the default one
    @Override
    public final void onDrawerOpened() {
        // The current title must be saved before it is overwritten so that onDrawerClosed() can restore it.
        // getTitle() must not be null here.
        activity.searchTitle = activity.getSupportActionBar().getTitle().toString();
        activity.getSupportActionBar().setTitle(activity.defaultTitle);
        // Invalidating the menu makes it rebuild for the drawer's new state.
        activity.invalidateOptionsMenu();
    }
}
