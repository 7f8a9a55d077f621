package com.evremex.hud.inspections;

import android.os.Bundle;

/**
 * Support activity (Android Compatibility Library) to display help information.
 */
public class HelpActivity extends android.support.v7.app.ActionBarActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);

        // A missing extra opens section 0.
        int sectionId = getIntent().getIntExtra("com.evremex.hud.inspections.helpitem", 0);

        // Attach help fragment to the UI, unless already there
        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        // A recreated activity keeps the fragment it already has, so sectionId from a later intent
        // is not applied to it.
        if (fm.findFragmentById(R.id.fragment_container) == null) {
            HelpFragment newFragment = HelpFragment.newInstance(sectionId);
            fm.beginTransaction().add(R.id.fragment_container, newFragment).commit();
        }
    }

    @Override protected void onStart() {
        // Runs on every start, so each return to this screen sends the screen event again.
        super.onStart();
        // Get Google Analytics
        com.google.android.gms.analytics.Tracker t = ((HUDMobileInspectionsApp) getApplication()).getTracker();
        // Set the screen name for this activity and send view event
        t.setScreenName(getString(R.string.help_screen_name));
        t.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()
                .build());
    }
}
