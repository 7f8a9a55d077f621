package com.evremex.hud.inspections;

import android.app.Activity;
import android.support.v4.app.a;
import android.support.v4.widget.DrawerLayout;

final class CaseDrawerToggle extends a
{
	private CaseScreenActivity activity; 
	
	CaseDrawerToggle(CaseScreenActivity activity, Activity paramActivity, DrawerLayout paramDrawerLayout, int paramInt1, int paramInt2, int paramInt3)
    {
	    super(paramActivity, paramDrawerLayout, 2130837657, 2131427391, 2131427392);
	    this.activity = activity; 
    }
	
	@Override
	public final void d()
	{
		activity.f().a("");
		activity.f().b(activity.previousOpenTitle);
		activity.c();
	}

	@Override
	public final void c()
	{
		// The current title is saved before it is replaced, so d() can put it back; these two
		// callbacks must stay paired.
		activity.previousOpenTitle  = activity.f().c().toString();
		activity.f().a(activity.defaultTitle);
		activity.f().b(null);
		activity.c();
	}
}
