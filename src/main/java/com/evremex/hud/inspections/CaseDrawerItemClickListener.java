/*
 * Routes a tap in the case screen's navigation drawer through two gates before anything starts.
 * The first is the "HUDMobileInspections_gone_offline" preference and the second is ServerApi's
 * edit permission. Each refusal shows a toast, closes the drawer and returns without starting an
 * activity. Taps that pass either start LandingActivity or, at position 5, build and store a quick
 * inspection through FileCabinet and open it in InspectionActivity. The listener only reads the
 * activity's drawerList and drawerLayout fields and calls its context and startActivity.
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

/**
 * Handles drawer taps by position: most positions open LandingActivity with "fragmenttoload" set
 * to that position, while position 5 creates a new inspection and opens it directly.
 */
final class CaseDrawerItemClickListener
  implements AdapterView.OnItemClickListener
{
  CaseDrawerItemClickListener(CaseScreenActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onItemClick(AdapterView parent, View view, int position, long id)
  {
    // Offline mode only allows the quick inspection entries
    if ((PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())).getBoolean("HUDMobileInspections_gone_offline", false) && (position != 2) && (position != 5))
    {
      Toast.makeText(activity.getApplicationContext(), "That feature is not supported offline.", Toast.LENGTH_SHORT).show();
      // The refused item is unchecked so the drawer does not show it as selected.
      activity.drawerList.setItemChecked(position, false);
      // Closing the drawer leaves the user on the current screen, since nothing is started on this
      // path.
      activity.drawerLayout.closeDrawer(activity.drawerList);
      return;
    }

    Intent intent = new Intent(activity.getApplicationContext(), LandingActivity.class);
    // CLEAR_TOP brings back a LandingActivity already in the back stack and finishes the
    // activities above it, instead of stacking a second copy.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    // Each case writes its own index as "fragmenttoload", so the extra always equals the tapped
    // position; for example, a tap on 3 sends 3.
    switch (position)
    {
    case 0:
      intent.putExtra("fragmenttoload", 0);
      break;

    case 1:
      // Positions 1, 2, 4 and 5 need edit permission; a refusal returns before any activity is
      // started.
      if (!ServerApi.getInstance(activity.getApplicationContext()).canEditInspections())
      {
        Toast.makeText(activity.getApplicationContext(), "Your P260 user group cannot save progress", Toast.LENGTH_LONG).show();
        activity.drawerLayout.closeDrawer(activity.drawerList);
        return;
      }
      
      intent.putExtra("fragmenttoload", 1);
      break;

    case 2:
      // Position 2 is allowed offline, yet the check still applies there: offline,
      // canEditInspections reads the write access saved at the active user's last login.
      if (!ServerApi.getInstance(activity.getApplicationContext()).canEditInspections())
      {
        Toast.makeText(activity.getApplicationContext(), "Your P260 user group cannot create quick inspections", Toast.LENGTH_LONG).show();
        activity.drawerLayout.closeDrawer(activity.drawerList);
        return;
      }
      
      intent.putExtra("fragmenttoload", 2);
      break;

    case 3:
      intent.putExtra("fragmenttoload", 3);
      break;

    case 4:
      if (!ServerApi.getInstance(activity.getApplicationContext()).canEditInspections())
      {
        Toast.makeText(activity.getApplicationContext(), "Your P260 user group cannot add inspections", Toast.LENGTH_LONG).show();
        activity.drawerLayout.closeDrawer(activity.drawerList);
        return;
      }
      
      intent.putExtra("fragmenttoload", 4);
      break;

    case 5:
      // As with position 2, offline this permission comes from the write access saved at the
      // active user's last login.
      if (!ServerApi.getInstance(activity.getApplicationContext()).canEditInspections())
      {
        Toast.makeText(activity.getApplicationContext(), 
          "Your P260 user group cannot create quick inspections", Toast.LENGTH_LONG).show();
        activity.drawerLayout.closeDrawer(activity.drawerList);
        return;
      }
      
      // The analytics event goes out before the inspection is built, so every permitted tap at
      // position 5 is counted.
      com.google.android.gms.analytics.Tracker tracker = ((HUDMobileInspectionsApp)activity.getApplication()).getTracker();
      tracker.setScreenName(activity.getString(R.string.screen_home));
      tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder("ui_action", "button_press").setLabel("add_inspection").build());
      // The new inspection is added and saved before InspectionActivity starts, since that
      // activity receives only its id.
      Inspection inspection = new Inspection(FileCabinet.getInstance(activity.getApplicationContext()).nextQuickId(), null);
      FileCabinet.getInstance(activity.getApplicationContext()).addQuick(inspection);
      FileCabinet.getInstance(activity.getApplicationContext()).saveQuick();
      
      Intent inspectionIntent = new Intent(activity.getApplicationContext(), InspectionActivity.class);
      // Here "source_property" is -1, whereas CaseScreenFragment reads the same key as a
      // FileCabinet recent-case id.
      inspectionIntent.putExtra("source_property", -1);
      inspectionIntent.putExtra("com.evremex.hud.inspections.inspection_id", inspection.getInspectionId());
      inspectionIntent.putExtra("com.evremex.hud.inspections.editable", true);
      inspectionIntent.putExtra("com.evremex.hud.inspections.cameFromLocal", false);
      activity.startActivity(inspectionIntent);
      // Returning here keeps the LandingActivity intent below from also starting.
      return;

    // Unknown positions are logged, then still start LandingActivity, with no "fragmenttoload"
    // extra.
    default:
      Log.e("CaseScreenActivity", "Error in the application drawer. Position " + position);
      break;
    }

    // Only taps that passed their checks reach this line, plus unknown positions; position 5 and
    // every refusal returned earlier.
    activity.startActivity(intent);
  }

  /**
   * Supplies the application context, the drawer views and the startActivity calls that every tap
   * uses.
   */
  private CaseScreenActivity activity;
}
