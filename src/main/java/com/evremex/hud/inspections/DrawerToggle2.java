package com.evremex.hud.inspections;

import android.app.Activity;
import android.support.v4.app.a;
import android.support.v4.widget.DrawerLayout;

final class DrawerToggle2 extends a {

    private LandingActivity activity;

    DrawerToggle2(LandingActivity context, Activity activity, DrawerLayout layout, int drawerImageRes, int openDescriptionRes, int closeDescriptionRes) {
        super(activity, layout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close);
        this.activity = context;
    }

    // Called when a drawer has settled in a completely closed state.
    @Override
    public final void d() {
        // Restores the title that c() saved when the drawer opened.
        activity.f().a(activity.currentTitle);
        activity.c();
    }

    // Called when a drawer has settled in a completely open state.
    @Override
    public final void c() {
        // Saves the current title before showing the home title, so d() can restore it on close.
        activity.currentTitle = activity.f().b().toString();
        activity.f().a(activity.homeTitle);
        activity.c();
    }
}
