package com.evremex.hud.inspections;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Support activity (Android Compatibility Library) to display inspection information.
 *
 */
public class InspectionActivity extends android.support.v7.app.ActionBarActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);

        // We need to know which property we're operating on.
        // Only then can we access the inspection with the specified number.
        int propId = getIntent().getIntExtra("source_property", 1);
        // The id defaults are 1 and the access mode default is 0. They apply only when a sender
        // leaves an extra out.
        int inspNum = getIntent().getIntExtra("com.evremex.hud.inspections.inspection_id", 1);
        int accessMode = getIntent().getIntExtra("com.evremex.hud.inspections.access_mode", 0);
        // Defaults to true. InspectionProgressTask omits this extra, so its inspections arrive as
        // true.
        boolean cameFromLocal =  getIntent().getBooleanExtra("com.evremex.hud.inspections.cameFromLocal", true);
        boolean editable = getIntent().getBooleanExtra("com.evremex.hud.inspections.editable", true);

        // Attach inspection to the UI, unless already there
        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        // Only the first creation builds the fragment, so extras from a later intent don't reach
        // an existing one.
        if (fm.findFragmentById(R.id.fragment_container) == null) {
            InspectionFragment newFragment = InspectionFragment.newInstance(
                    inspNum, propId, accessMode, cameFromLocal, editable);
            fm.beginTransaction().add(R.id.fragment_container, newFragment).commit();
        }
        // A missing source_property defaults to 1, which is still positive, so getSupportActionBar().setDisplayHomeAsUpEnabled(true) runs
        // then too.
        if (propId > 0) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // Ask the fragment if it defines the back pressed action.
        Fragment fragment =
                getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // An InspectionFragment handles back itself through confirmExit(). super.onBackPressed()
        // is skipped, so leaving is up to that fragment.
        if (fragment != null && fragment instanceof InspectionFragment) {
            ((InspectionFragment) fragment).confirmExit();
        } else super.onBackPressed();
    }

    @Override protected void onStart() {
        super.onStart();
        // Get global Google Analytics
        com.google.android.gms.analytics.Tracker t = ((HUDMobileInspectionsApp) getApplication()).getTracker();
        // Set the screen name for this activity and send view event
        t.setScreenName(getString(R.string.inspection_screen_name));
        t.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()
                .build());
    }
}
