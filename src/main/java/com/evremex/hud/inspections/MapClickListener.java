package com.evremex.hud.inspections;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evremex.hud.inspections.attachments.ServerApi;

import java.util.List;

final class MapClickListener implements View.OnClickListener {

    private CaseScreenFragment owner;

    MapClickListener(CaseScreenFragment owner) {
        this.owner = owner;
    }

    public final void onClick(View view) {
        // The server refresh starts on every tap, before the map lookup.
        ServerApi.getInstance(owner.getActivity()).refresh();
        // Spaces become '+' so the address reads as one query; other reserved characters are
        // encoded, so a '#' or '&' in the address does not end it.
        Uri mapUri = Uri.parse("geo:0,0?q=" + Uri.encode(((TextView)view).getText().toString(), " ,").replace(" ", "+"));
        Intent intent = new Intent(Intent.ACTION_VIEW, mapUri);
        // keep the map app out of the back stack
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        List list = owner.getActivity().getPackageManager().
                queryIntentActivities(intent, 0);
        HUDMobileInspectionsApp app = (HUDMobileInspectionsApp) owner.getActivity().getApplication();
        Tracker t = app.getTracker();
        t.setScreenName(owner.getActivity().getString(R.string.case_screen));
        // Build and send an Event.
        t.send(new HitBuilders.EventBuilder("ui_action", "button_press").setLabel("map").setValue( (list.size() > 0) ? 1L : 0L ).build());

        // an installed app can handle geo: URIs
        if (list.size() > 0) {
            owner.startActivity(intent);
        } else {
            // If neither the geo: nor the web intent resolves, the tap only sends the tracking
            // event.
            Uri webMapUri = Uri.parse("https://maps.google.com/?q=" + Uri.encode(((TextView)view).getText().toString(), " ,").replace(" ", "+"));
            Intent webIntent = new Intent(Intent.ACTION_VIEW, webMapUri);
            List webList = owner.getActivity().getPackageManager().
                    queryIntentActivities(webIntent, 0);
            // fall back to the web map if an app can open it
            if (webList.size() > 0) {
                owner.startActivity(webIntent);
            }
        }
    }
}
