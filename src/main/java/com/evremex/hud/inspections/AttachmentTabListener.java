/*
 * Fills the attachment screen's single tab container with a grid fragment for tab 0, built from
 * the activity's inspection mode and editable flag, or a list fragment for tab 1. Selecting a tab
 * reuses a fragment already known by its tag, and unselecting detaches whatever fills the
 * container.
 */
package com.evremex.hud.inspections;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

public final class AttachmentTabListener implements ActionBar.TabListener
{
	private AttachmentViewActivity activity; 

    public AttachmentTabListener(AttachmentViewActivity activity)
	{
	    this.activity = activity;
    }

    @Override
    public final void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction)
    {
        // Positions other than 0 and 1 add nothing to the transaction.
        switch( tab.getPosition() )
        {
        case 0:
            // Looking the fragment up by tag makes a re-selected tab reattach the same instance
            // instead of stacking a second one in the container.
            Fragment fragment = this.activity.getSupportFragmentManager().findFragmentByTag("GridAttachments");
            if ( fragment == null )
                transaction.add( R.id.attachment_tab_container, AttachmentGridFragment.newInstance( activity.inspectionMode, activity.editable ), "GridAttachments" );
            else
                transaction.attach(fragment);
            break;
            
        case 1:
            Fragment fragment2 = this.activity.getSupportFragmentManager().findFragmentByTag("UrlAttachments");
            if ( fragment2 == null )
                transaction.add( R.id.attachment_tab_container, AttachmentListFragment.newInstance(), "UrlAttachments" );
            else
                transaction.attach(fragment2);
            break;
        }
    }

    @Override
    public final void onTabUnselected(FragmentTransaction transaction)
    {
        // Detaching keeps the fragment in the manager, so the next selection of its tab finds it
        // by tag and attaches it again.
        transaction.detach( this.activity.getSupportFragmentManager().findFragmentById( R.id.attachment_tab_container ) );
    }
}
