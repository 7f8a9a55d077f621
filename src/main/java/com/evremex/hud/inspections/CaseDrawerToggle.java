/*
 * Swaps the case screen's action bar text while the drawer is open: opening saves the current
 * subtitle on the activity and shows its default title, and closing clears the title and restores
 * that saved subtitle. Both callbacks then refresh the options menu.
 */
package com.evremex.hud.inspections;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;

final class CaseDrawerToggle extends ActionBarDrawerToggle
{
	private CaseScreenActivity activity; 
	
	CaseDrawerToggle(CaseScreenActivity activity, Activity hostActivity, DrawerLayout drawerLayout, int drawerImageRes, int openDescriptionRes, int closeDescriptionRes)
    {
	    super(hostActivity, drawerLayout, drawerImageRes, openDescriptionRes, closeDescriptionRes);
	    this.activity = activity; 
    }
	
	@Override
	public final void onDrawerClosed()
	{
		activity.getSupportActionBar().setTitle("");
		activity.getSupportActionBar().setSubtitle(activity.previousOpenTitle);
		// Invalidating the menu makes the activity rebuild its options for the new drawer state.
		activity.supportInvalidateOptionsMenu();
	}

	@Override
	public final void onDrawerOpened()
	{
		// The current title is saved before it is replaced, so onDrawerClosed() can put it back; these two
		// callbacks must stay paired.
		activity.previousOpenTitle  = activity.getSupportActionBar().getSubtitle().toString();
		activity.getSupportActionBar().setTitle(activity.defaultTitle);
		activity.getSupportActionBar().setSubtitle(null);
		activity.supportInvalidateOptionsMenu();
	}
}
