/*
 * Shows the current FileCabinet case's attachments as swipeable pages in a ViewPager built in
 * code, opening at the page index passed in the intent, and logs an analytics screen view on each
 * start.
 */
package com.evremex.hud.inspections;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evremex.hud.inspections.attachments.FileCabinet;

import java.util.ArrayList;

public class AttachmentPagerActivity extends android.support.v7.app.ActionBarActivity {

    private ViewPager pager;
    ArrayList attachments;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Create the ViewPager component in code
        pager = new ViewPager(this);
        // ViewPager needs a view id so its fragment adapter can find and restore page fragments.
        pager.setId(R.id.attachmentPager);
        pager.setBackgroundColor(getResources().getColor(R.color.main2));
        setContentView(pager);
        attachments = FileCabinet.getInstance(this).getCurrent().getAttachments();
        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        // With no editable extra, pages open in edit mode.
        boolean editMode = this.getIntent().getBooleanExtra("com.evremex.hud.inspections.editable", true);
        pager.setAdapter(
            new AttachmentPagerAdapter(this, fm, editMode)
        );
        // page transformers are only set on Android API 11 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            pager.setPageTransformer(true, new DepthPageTransformer(this));
        }
        // Opens at the requested page; with no extra, the first.
        pager.setCurrentItem(this.getIntent().getIntExtra("attachmentnumber", 0));
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Runs on every start, so returning to the pager logs another screen view.
        HUDMobileInspectionsApp app = (HUDMobileInspectionsApp) getApplication();
        Tracker t = app.getTracker();
        t.setScreenName(getString(R.string.attachment_pager_screen));
        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
