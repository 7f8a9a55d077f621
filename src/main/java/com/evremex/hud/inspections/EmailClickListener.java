package com.evremex.hud.inspections;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.evremex.hud.inspections.attachments.ServerApi;

/**
 * onClick listener for a view, to initiate mailing. Mails to the email address of the view.
 *
 */

final class EmailClickListener implements View.OnClickListener {

    private CaseScreenFragment fragment;

    /**
     * Construct new listener
     * @param fragment the fragment to show new screens
     */
    EmailClickListener(CaseScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Keep the server API alive
        ServerApi.getInstance(fragment.getActivity()).keepAlive();

        // Open the email app to the email address
        Uri uri = Uri.parse("mailto:" + ((TextView) view).getText().toString());
        // The view must be a TextView. Its text is placed after "mailto:" unchanged.
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        // The subject is whatever caseData.toString() returns, so it follows that method.
        intent.putExtra(Intent.EXTRA_SUBJECT, fragment.caseData.toString());
        // With no app for the SENDTO intent, the click does nothing.
        if (fragment.getActivity().getPackageManager().
                queryIntentActivities(intent, 0).size() > 0) {
            fragment.startActivity(intent);
        }
    }
}
