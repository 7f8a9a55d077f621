/*
 * Runs a ServerApi login off the main thread while a progress dialog is shown. On failure it
 * reports the reason and either asks for the login again or logs out. The attempt count comes in
 * through the constructor, and each failure raises it by one before handing it to a new login
 * dialog, so the count carries across successive tasks. On success the task only dismisses the
 * dialog.
 */
package com.evremex.hud.inspections;

import android.os.AsyncTask;
import android.widget.Toast;

import com.evremex.hud.inspections.attachments.ServerApi;

final class LoginTask3 extends AsyncTask<String, Void, Boolean> {

        private final CaseSearchFragment      activity;
        private final ProgressDialogFragment dialogs;
        private CaseSearchFragment            progressOwner;
        private int                          attempts;

        public LoginTask3(CaseSearchFragment caseSearchResultsFragment, CaseSearchFragment progressOwner, int attempts) {
            super();
            this.progressOwner = progressOwner;
            activity = caseSearchResultsFragment;
            this.dialogs = ProgressDialogFragment.newInstance();
            this.attempts = attempts;
        }

        @Override
        protected final Boolean doInBackground(String... s) {
            // The first two strings given to execute() go to login in that order, so fewer than
            // two would throw.
            return ServerApi.getInstance(this.activity.getActivity()).login(s[0], s[1]);
        }

        @Override
        protected final void onPostExecute(Boolean loginSuccess) {
            this.dialogs.dismiss();

            if (!loginSuccess) {
                if (ServerApi.getInstance(this.activity.getActivity()).isServerUnavailable()) {
                    Toast.makeText(this.activity.getActivity(), "Server is unavailable",
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this.activity.getActivity(),
                            "Login failed. Please try again\n" + ServerApi.getInstance(
                                    this.activity.getActivity()).getErrorMessage(),
                            Toast.LENGTH_LONG).show();
                }
                // Example: a task built with attempts 1 fails, the count becomes 2 and the login
                // dialog shows again; a task built with 2 reaches 3 and calls logout() instead.
                this.attempts ++;
                if (this.attempts < 3) {
                    LoginDialogFragment dialog = LoginDialogFragment
                            .newInstance(this.attempts);
                    dialog.setTargetFragment(this.activity, 99);
                    dialog.show(this.activity.getActivity().getSupportFragmentManager(), "logindialog");
                } else {
                    this.activity.logout();
                }
            }
        }

        @Override
        protected final void onPreExecute() {
            // The progress dialog targets progressOwner with request code 55, while a retry dialog
            // targets the other fragment with code 99.
            dialogs.setTargetFragment(this.progressOwner, 55);
            dialogs.show(this.activity.getActivity().getSupportFragmentManager(), "loginProgress");
        }
    }
