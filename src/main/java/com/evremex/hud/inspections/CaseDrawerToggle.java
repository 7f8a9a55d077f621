package com.evremex.hud.inspections;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;

final class CaseDrawerToggle extends ActionBarDrawerToggle
{
	private CaseScreenActivity activity; 
	
	CaseDrawerToggle(CaseScreenActivity activity, Activity paramActivity, DrawerLayout paramDrawerLayout, int paramInt1, int paramInt2, int paramInt3)
    {
	    super(paramActivity, paramDrawerLayout, 2130837657, 2131427391, 2131427392);
	    this.activity = activity; 
    }
	
	@Override
	public final void onDrawerClosed()
	{
		activity.getSupportActionBar().setTitle("");
		activity.getSupportActionBar().setSubtitle(activity.previousOpenTitle);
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
