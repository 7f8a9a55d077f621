package com.evremex.hud.inspections;

import android.os.AsyncTask;
import android.widget.Toast;

import com.evremex.hud.inspections.attachments.ServerApi;

/**
 * Task to log in to the server
 *
 */

final class LoginTask extends AsyncTask<String, Integer, Boolean> {

    // the fragment to show new screens
    private CaseScreenFragment fragment;

    /**
     * The target fragment of the progress dialog
     */
    private CaseScreenFragment dialogTarget;

    /**
     * Progress dialog
     */
    private final ProgressDialogFragment progress;

    /**
     * Count of login attempts so far
     */
    private int attempts;

    /**
     * Construct a new task to log in to the server
     * @param fragment the fragment to show new screens
     */
    public LoginTask(CaseScreenFragment fragment, CaseScreenFragment dialogTarget, int attempts) {
        this.fragment = fragment;
        this.dialogTarget = dialogTarget;
        progress = ProgressDialogFragment.newInstance();
        this.attempts = attempts;
    }

    @Override
    protected final void onPreExecute() {
        // Prepare the progress dialog
        progress.setTargetFragment(dialogTarget, 55);
        progress.show(fragment.getActivity().getSupportFragmentManager(), "loginProgress");
    }

    /**
     * The first two arguments given to execute() go to login(). Fewer than two throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    protected final Boolean doInBackground(String... auth) {
        // Return whether the login was successful
        return ServerApi.getInstance(
                fragment.getActivity()).login(auth[0], auth[1]);
    }

    @Override
    protected final void onPostExecute(Boolean loginSuccessful) {
        // Runs for every result, success or failure.
        progress.dismiss();

        // Login failed. Report why, then prompt for reentry or log out once the tries are used up.
        if (!loginSuccessful) {
            // An unavailable server gets its own message. Both failure kinds still count as a try.
            if (ServerApi.getInstance(fragment.getActivity()).isServerUnavailable()) {
                Toast.makeText(fragment.getActivity(), "Server is unavailable", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(fragment.getActivity(),
                        "Login failed. Please try again" + '\n' + ServerApi.getInstance(fragment.getActivity()).getLastError(),
                        Toast.LENGTH_LONG).show();
            }

            // Limit to 3 tries
            if (++attempts < 3) {
                // attempts is incremented before the check. A task started with 0 offers a new
                // dialog after the first and second failures, and the third failure calls
                // logout(). The dialog gets the new count so the next task continues it.
                LoginDialogFragment loginDialog = LoginDialogFragment.newInstance(attempts);
                loginDialog.setTargetFragment(fragment, 99);
                loginDialog.show(fragment.getActivity().getSupportFragmentManager(), "logindialog");
            } else {
                fragment.logout();
            }
        }
    }
}
