package com.evremex.hud.inspections;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.evremex.hud.inspections.attachments.ServerApi;

/**
 * onClick listener for a view, to initiate a call. Dials the phone number of the view.
 *
 */
final class DialClickListener implements View.OnClickListener {

    // The fragment to show new screens
    private CaseScreenFragment fragment;

    /**
     * Construct new listener
     * @param fragment the fragment to show new screens
     */
    DialClickListener(CaseScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Keep the server api alive
        ServerApi.getInstance(fragment.getActivity()).keepAlive();

        // Open the dialer to the phone number
        Intent intent = new Intent(Intent.ACTION_DIAL);

        // Only opens the dialer when some installed activity handles ACTION_DIAL. The check runs
        // before the tel: data is set. With no handler the click does nothing.
        if (fragment.getActivity().getPackageManager().
                queryIntentActivities(intent, 0).size() > 0) {
            StringBuilder buff1 = new StringBuilder();
            buff1.append("tel:");
            // The view must be a TextView, or the cast throws ClassCastException.
            String viewText = ((TextView) view).getText().toString();
            // Keeps only digits, so "(555) 123-4567 x8" becomes "tel:5551234568". A "+" is
            // dropped, and text with no digits gives just "tel:".
            for (int c = 0; c < viewText.length(); c++) {
                if (Character.isDigit(viewText.charAt(c))) {
                    buff1.append(viewText.charAt(c));
                }
            }
            intent.setData(Uri.parse(buff1.toString()));
            fragment.startActivity(intent);
        }
    }
}
