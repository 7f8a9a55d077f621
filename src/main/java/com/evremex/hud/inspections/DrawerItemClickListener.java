/*
 * Handles taps in the navigation drawer of CaseSearchResultsActivity by turning the tapped
 * position into a screen to open. Most positions reopen LandingActivity with a fragmenttoload
 * extra naming the fragment. Position 5 instead creates and stores a new quick inspection and
 * opens InspectionActivity on it. An offline flag in default shared preferences blocks every
 * position except 2 and 5, and positions 1, 2, 4 and 5 also need ServerApi to report the P260
 * group. The listener reads the activity's drawerList and drawerLayout fields directly, so those
 * must be set before the first tap.
 */
package com.evremex.hud.inspections;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.evremex.hud.inspections.attachments.FileCabinet;
import com.evremex.hud.inspections.attachments.ServerApi;

final class DrawerItemClickListener implements AdapterView.OnItemClickListener {

    DrawerItemClickListener(CaseSearchResultsActivity caseSearchResultsActivity) {
        this.activity = caseSearchResultsActivity;
    }

    /*
     * The drawer click handler.
     */
    @Override
    public final void onItemClick(AdapterView parent, View v, int pos, long id) {
        Intent startNewActivityOpen;
        // The offline flag reads as false when it was never written. While it is true only
        // positions 2 and 5 get through; tapping position 3 offline, for example, shows the toast
        // and opens nothing.
        if (PreferenceManager.getDefaultSharedPreferences(this.activity.getApplicationContext()).
                getBoolean(
                "HUDMobileInspections_gone_offline", false) && pos != 2
                && pos != 5) {
            Toast.makeText(this.activity.getApplicationContext(),
                    "That feature is not supported offline.", Toast.LENGTH_SHORT).show();
            // Clearing the check leaves no row marked for a screen that never opened.
            this.activity.drawerList.setItemChecked(pos, false);
            this.activity.drawerLayout.closeDrawer(this.activity.drawerList);
        } else {
            startNewActivityOpen = new Intent(this.activity.getApplicationContext(), LandingActivity.class);
            // With CLEAR_TOP, Android finishes any activities above an existing LandingActivity in
            // the task instead of stacking another copy on top.
            startNewActivityOpen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            switch (pos) {
                case 0:
                    startNewActivityOpen.putExtra("fragmenttoload", 0);
                    break;
                case 1:
                    // When isP260Group() is false the method returns right after the toast, so the
                    // startActivity call at the end is skipped. Positions 2, 4 and 5 follow the
                    // same pattern.
                    if (!ServerApi.getInstance(this.activity.getApplicationContext()).isP260Group()) {
                        Toast.makeText(this.activity.getApplicationContext(),
                                "Your P260 user group cannot save progress",
                                Toast.LENGTH_LONG).show();

                        this.activity.drawerLayout.closeDrawer(this.activity.drawerList);
                        return;
                    } else {
                        startNewActivityOpen.putExtra("fragmenttoload", 1);
                    }
                    break;
                case 2:
                    if (!ServerApi.getInstance(this.activity.getApplicationContext()).isP260Group()) {
                        Toast.makeText(this.activity.getApplicationContext(),
                                "Your P260 user group cannot create quick inspections",
                                Toast.LENGTH_LONG).     show();
                        this.activity.drawerLayout.closeDrawer(this.activity.drawerList);
                        return;
                    } else {
                        startNewActivityOpen.putExtra("fragmenttoload", 2);
                    }
                    break;
                case 3:
                    startNewActivityOpen.putExtra("fragmenttoload", 3);
                    break;
                case 4:
                    if (!ServerApi.getInstance(this.activity.getApplicationContext()).isP260Group()) {
                        Toast.makeText(this.activity.getApplicationContext(),
                                "Your P260 user group cannot add inspections",
                                Toast.LENGTH_LONG).show();
                        this.activity.drawerLayout.closeDrawer(this.activity.drawerList);
                        return;
                    } else {
                        startNewActivityOpen.putExtra("fragmenttoload", 4);
                    }
                    break;
                case 5:
                    if (!ServerApi.getInstance(this.activity.getApplicationContext()).isP260Group()) {
                        Toast.makeText(this.activity.getApplicationContext(),
                                "Your P260 user group cannot create quick inspections",
                                Toast.LENGTH_LONG).show();
                        this.activity.drawerLayout.closeDrawer(this.activity.drawerList);
                        return;
                    }

                    // Reached only once the group check passed; the event is logged under the home
                    // screen name before the inspection is made.
                    com.google.android.gms.analytics.Tracker t = ((HUDMobileInspectionsApp) this.activity.getApplication()).
                            getTracker();
                    t.setScreenName(this.activity.getString(R.string.screen_home));
                    t.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder("ui_action", "button_press").
                            setLabel("add_inspection")
                            .build());

                            Intent intent;
                            // The new inspection takes its id from nextQuickId() and is added and
                            // saved in FileCabinet before the activity starts, since only the id
                            // travels in the intent.
                            Inspection i = new Inspection
                            (FileCabinet.getInstance(this.activity.getApplicationContext()).
                                    nextQuickId(), null);
                            FileCabinet.getInstance(this.activity.getApplicationContext()).addQuick(i);
                            FileCabinet.getInstance(this.activity.getApplicationContext()).saveQuick();

                            intent = new Intent(this.activity.getApplicationContext(), InspectionActivity.class);
                            intent.putExtra("source_property", -1);
                            intent.putExtra("com.evremex.hud.inspections.inspection_id", i.getInspectionId());
                            intent.putExtra("com.evremex.hud.inspections.editable", true);
                            intent.putExtra("com.evremex.hud.inspections.cameFromLocal", false);
                            this.activity.startActivity(intent);
                        // Returning here skips the LandingActivity intent built above, which goes
                        // unused for this position.
                        return;
                default:
                    // Any other position is logged, then LandingActivity still starts below with
                    // no fragmenttoload extra.
                    Log.e("CaseSearchResultsActivity", "Error in the application drawer. Position "
                            + pos);
                    break;
            }
            this.activity.startActivity(startNewActivityOpen);
        }
    }
    /**
     * Set once in the constructor and used for context, preferences, the drawer views and starting
     * activities.
     */
    private CaseSearchResultsActivity activity;
}
