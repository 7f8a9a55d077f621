/*
 * Hosts a Local tab and, only when the server has attachments, a Server tab, remembering across
 * recreation whether the Server tab was shown. Back handling depends on the intent flags: with
 * either flag set it is plain back, otherwise the user is returned to the Local tab and asked to
 * confirm if grid items are selected.
 */
package com.evremex.hud.inspections;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evremex.hud.inspections.attachments.ImageUtils;
import com.evremex.hud.inspections.attachments.ServerApi;

public class AttachmentViewActivity extends android.support.v7.app.ActionBarActivity {

    boolean inspectionMode;
    boolean editable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attachment_view);

		// Both flags default to false when the intent lacks them.
		this.inspectionMode = getIntent().getBooleanExtra("com.evremex.hud.inspections.inspectionmode", false);
		this.editable = getIntent().getBooleanExtra("com.evremex.hud.inspections.editable", false);
		// Set up tabs
		AttachmentTabListener tabListener = new AttachmentTabListener(this);
		ActionBar ab = getSupportActionBar();
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		ab.addTab(ab.newTab().setText("Local").setTabListener(tabListener));
		// Server tab exists only when this count is above zero, so index 1 is valid only then.
		int serverAttachmentsCount = ServerApi.getInstance(this).getServerAttachments().size();
    	if (serverAttachmentsCount > 0) {
            ab.addTab(ab.newTab().setText("Server").setTabListener(tabListener));
        }
		//Open server tab if server tab was previously selected
		if ( serverAttachmentsCount > 0 && savedInstanceState != null && savedInstanceState.getBoolean("com.evremex.hud.inspection.tabselected" ) ) {
			ab.setSelectedNavigationItem(1);
		}
	}

    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        if (this.inspectionMode || this.editable) {
            super.onBackPressed();
        } else {
            // if Server tab is on screen, switch to Grid tab
            if (getSupportActionBar().getSelectedNavigationIndex() != 0) {
                getSupportActionBar().setSelectedNavigationItem(0);
            }
            // If we selected an item in Grid tab, warn user about changes.
            final AttachmentGridFragment gridFragment =
                (AttachmentGridFragment) getSupportFragmentManager().findFragmentByTag("GridAttachments");
            if (gridFragment.hasSelection()) {
                android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
                ExitConfirmDialogFragment exitConfirm = ExitConfirmDialogFragment.newInstance();
                // Request code 5 identifies this dialog's result to the grid fragment.
                exitConfirm.setTargetFragment(gridFragment, 5);
                exitConfirm.show(fm, "dialogSavePicker");
            }
            else {
                super.onBackPressed();
            }
        }
    }

	@Override
	protected void onPause() {
		super.onPause();
		// Drops cached images whenever the activity leaves the foreground.
		ImageUtils.getInstance(this).clearCache();
	}

    public void onSaveInstanceState(Bundle savedInstanceState) {
        //track if server tab is selected
        boolean serverTabSelected = ( getSupportActionBar().getSelectedNavigationIndex() != 0 ) ?  true : false;
        savedInstanceState.putBoolean("com.evremex.hud.inspection.tabselected", serverTabSelected);
        super.onSaveInstanceState(savedInstanceState);
    }


    @Override
    protected void onStart()
    {
        super.onStart();
        HUDMobileInspectionsApp app = (HUDMobileInspectionsApp) getApplication();
        Tracker t = app.getTracker();
        t.setScreenName(getString(R.string.attachment_view_screen));
        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

}
