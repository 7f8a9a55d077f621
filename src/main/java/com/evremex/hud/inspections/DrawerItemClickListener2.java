/*
 * Handles taps on the landing screen's navigation drawer. Each position either swaps a fragment
 * into the home container and stores its title in the activity's currentTitle, or, for position 5,
 * creates and stores a new quick inspection and opens it in InspectionActivity. While the offline
 * preference flag is set, only positions 2 and 5 go ahead. Positions 1, 2, 4 and 5 also require
 * write access from ServerApi. The stored title takes effect through DrawerToggle2, which shows
 * currentTitle once the drawer finishes closing.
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

final class DrawerItemClickListener2 implements AdapterView.OnItemClickListener {

    /**
     * Activity whose fragment manager, drawer views and currentTitle field this listener reads and
     * writes.
     */
    private LandingActivity activity;

    DrawerItemClickListener2(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View v, int position, long id) {
        android.support.v4.app.FragmentManager fmanager = activity.getSupportFragmentManager();
        // Offline, only positions 2 and 5 pass. For example, position 3 while offline shows the
        // toast, unchecks the row, closes the drawer and returns before any fragment change.
        if (PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("HUDMobileInspections_gone_offline", false) && position != 2 && position != 5) {
            Toast.makeText(activity.getApplicationContext(), "That feature is not supported offline.", Toast.LENGTH_SHORT).show();
            activity.drawerList.setItemChecked(position, false);
            activity.drawerLayout.closeDrawer(activity.drawerList);
            return;
        } else {
            switch (position) {
                case 0:
                    RecentInspectionsFragment recentFragment = RecentInspectionsFragment.newInstance();
                    // The replace drops whatever fragment the home container held, and no
                    // back-stack entry is added.
                    fmanager.beginTransaction().replace(R.id.homefragmentcontainer, recentFragment).commit();
                    // The title is not shown yet. DrawerToggle2.onDrawerClosed applies
                    // currentTitle after the closeDrawer call at the end of this method.
                    activity.currentTitle = activity.getResources().getString(R.string.side_menu_recent_inspections);
                    break;

                case 1: // In progress
                    // This early return closes the drawer but skips the setItemChecked(false) at
                    // the end, unlike the offline branch.
                    if (ServerApi.getInstance(activity.getApplicationContext()).hasWriteAccess() == false) {
                        Toast.makeText(activity.getApplicationContext(), "Your P260 user group cannot save progress", Toast.LENGTH_LONG).show();
                        activity.drawerLayout.closeDrawer(activity.drawerList);
                        return;
                    }
                    CaseListFragment caseListFragment = CaseListFragment.newInstance();
                    fmanager.beginTransaction().replace(R.id.homefragmentcontainer, caseListFragment).commit();
                    activity.currentTitle = activity.getResources().getString(R.string.side_menu_case_list);
                    break;
                case 2:
                    if (ServerApi.getInstance(activity.getApplicationContext()).hasWriteAccess() == false) {
                        Toast.makeText(activity.getApplicationContext(), "Your P260 user group cannot create quick inspections", Toast.LENGTH_LONG).show();
                        activity.drawerLayout.closeDrawer(activity.drawerList);
                        return;
                    }
                    CaseListFragment2 caseListFragment2 = CaseListFragment2.newInstance();
                    fmanager.beginTransaction().replace(R.id.homefragmentcontainer, caseListFragment2).commit();
                    activity.currentTitle = activity.getResources().getString(R.string.side_menu_case_list2);
                    break;
                case 3:
                    // Same fragment as case 4, built with false. Case 4 builds it with true and
                    // requires write access first.
                    CaseSearchFragment searchFragment = CaseSearchFragment.newInstance(false);
                    fmanager.beginTransaction().replace(R.id.homefragmentcontainer, searchFragment).commit();
                    activity.currentTitle = activity.getResources().getString(R.string.side_menu_case_search);
                    break;
                case 4: // Add inspection
                    if (ServerApi.getInstance(activity.getApplicationContext()).hasWriteAccess() == false) {
                        Toast.makeText(activity.getApplicationContext(), "Your P260 user group cannot add inspections", Toast.LENGTH_LONG).show();
                        activity.drawerLayout.closeDrawer(activity.drawerList);
                        return;
                    }
                    CaseSearchFragment addFragment = CaseSearchFragment.newInstance(true);
                    fmanager.beginTransaction().replace(R.id.homefragmentcontainer, addFragment).commit();
                    activity.currentTitle = activity.getResources().getString(R.string.side_menu_add_inspection);
                    break;
                case 5: // Quick inspection
                    if (ServerApi.getInstance(activity.getApplicationContext()).hasWriteAccess() == false) {
                        Toast.makeText(activity.getApplicationContext(), "Your P260 user group cannot create quick inspections", Toast.LENGTH_LONG).show();
                        activity.drawerLayout.closeDrawer(activity.drawerList);
                        return;
                    }
                    // The analytics event is sent before the quick inspection is created, so it is
                    // recorded even if the steps below fail.
                    com.google.android.gms.analytics.Tracker tracker = ((HUDMobileInspectionsApp) (activity.getApplication())).getTracker();
                    tracker.setScreenName(activity.getString(R.string.hud_inspection_home));
                    tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder("ui_action", "button_press").setLabel("add_inspection").build());

                    // The new inspection takes the next quick id and is added and saved in
                    // FileCabinet before the activity starts, so the id passed in the intent
                    // already refers to a stored record.
                    Inspection i = new Inspection(FileCabinet.getInstance(activity.drawerList.getContext()).nextQuickId(), null);
                    FileCabinet.getInstance(activity.drawerList.getContext()).addQuick(i);
                    FileCabinet.getInstance(activity.drawerList.getContext()).saveQuick();

                    Intent intent = new Intent(activity.drawerList.getContext(), InspectionActivity.class);
                    intent.putExtra("source_property", -1);
                    // InspectionActivity receives the id just stored, plus an editable flag of
                    // true and a cameFromLocal flag of false.
                    intent.putExtra("com.evremex.hud.inspections.inspection_id", i.getInspectionId());
                    intent.putExtra("com.evremex.hud.inspections.editable", true);
                    intent.putExtra("com.evremex.hud.inspections.cameFromLocal", false);
                    activity.startActivity(intent);
                    // currentTitle is left unchanged here, so the title restored on drawer close
                    // is whatever it was before.
                    break;
                default:
                    // An unknown position changes no screen but still reaches the
                    // uncheck-and-close steps below.
                    Log.e("LandingActivity", "Error in the application drawer. Position " + position);
                    break;
            }
        }

        // Unchecks the tapped row so no drawer item stays highlighted after navigation.
        activity.drawerList.setItemChecked(position, false);

        activity.drawerLayout.closeDrawer(activity.drawerList);
    }
}
