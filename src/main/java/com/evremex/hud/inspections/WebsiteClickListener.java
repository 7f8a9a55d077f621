package com.evremex.hud.inspections;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.evremex.hud.inspections.attachments.ServerApi;

/**
 * onClick listener for a view, to initiate a browser. Opens a browser to the website of the view.
 *
 */

final class WebsiteClickListener implements View.OnClickListener {

    private CaseScreenFragment fragment;

    /**
     * Construct new listener
     * @param fragment the fragment to show new screens
     */
    WebsiteClickListener(CaseScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Keep the server api alive
        ServerApi.getInstance(fragment.getActivity()).keepAlive();

        // Open the website in a browser
        Uri uri = Uri.parse("http://" + ((TextView) view).getText().toString());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // If no activity handles the URI, the click does nothing.
        if (fragment.getActivity().getPackageManager().
                queryIntentActivities(intent, 0).size() > 0) {
            fragment.startActivity(intent);
        }
    }
}
