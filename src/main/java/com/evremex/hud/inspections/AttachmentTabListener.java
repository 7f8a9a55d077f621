package com.evremex.hud.inspections;

import android.support.v4.app.Fragment;
import android.support.v4.app.I;
import android.support.v7.a.d;
import android.support.v7.a.e;

public final class AttachmentTabListener implements e
{
	private AttachmentViewActivity activity; 

    public AttachmentTabListener(AttachmentViewActivity activity)
	{
	    this.activity = activity;
    }

    @Override
    public final void a(d tab, I transaction)
    {
        // Only tab positions 0 and 1 are handled; any other position leaves the transaction
        // untouched.
        switch( tab.a() )
        {
        case 0:
            Fragment fragment = this.activity.e().a("GridAttachments");
            // A new fragment is built only when none is found under its tag; otherwise the
            // existing one is passed on.
            if ( fragment == null )
                transaction.a( 2131099739, AttachmentGridFragment.newInstance( activity.inspectionMode, activity.editable ), "GridAttachments" );
            else
                transaction.c(fragment);
            break;
            
        case 1:
            Fragment fragment2 = this.activity.e().a("UrlAttachments");
            if ( fragment2 == null )
                transaction.a( 2131099739, AttachmentListFragment.newInstance(), "UrlAttachments" );
            else
                transaction.c(fragment2);
            break;
        }
    }

    @Override
    public final void a(I transaction)
    {
        // Uses the same container id as the tab cases above, so the two must change together.
        transaction.b( this.activity.e().a( 2131099739 ) );
    }
}
