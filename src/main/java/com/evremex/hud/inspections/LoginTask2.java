/*
 * Runs a login call to the server API off the UI thread for the case list fragment, with a
 * progress dialog shown from onPreExecute until onPostExecute. A failure reports either that the
 * server is unavailable or the last server error. It then re-prompts while fewer than three
 * attempts have been made and logs out otherwise. A successful login only dismisses the dialog.
 */
package com.evremex.hud.inspections;

import android.os.AsyncTask;
import android.widget.Toast;

import com.evremex.hud.inspections.attachments.ServerApi;

final class LoginTask2 extends AsyncTask<String, Void, Boolean> {
	// Private members
	private CaseListFragment fragment;
	private CaseListFragment targetFragment;
	private final ProgressDialogFragment progressDialog;
	private int attempts;
	// Constructor
	public LoginTask2(CaseListFragment fragment,
		CaseListFragment targetFragment, int attempts) {
		this.fragment = fragment;
		this.targetFragment = targetFragment;
		this.progressDialog = ProgressDialogFragment.newInstance();
		this.attempts = attempts;
	}
	// Executed in background thread to avoid stalling UI
	@Override
	protected final Boolean doInBackground(String... loginParams) {
		// loginParams must hold the user name at index 0 and the password at index 1, the order
		// CaseListFragment passes them in.
		return ServerApi.getInstance(fragment.getActivity())
			.login(loginParams[0], loginParams[1]);
	}
	// Executed on UI thread
	@Override
	protected final void onPostExecute(Boolean loginResult) {
		// Remove progress dialog
		progressDialog.dismiss();
		if (!loginResult.booleanValue()) {
			// -- Failure --
			// Display message based on server's availability
			if (ServerApi.getInstance(fragment.getActivity())
				.isServerUnavailable()) {
				Toast.makeText(fragment.getActivity(),
					"Server is unavailable", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(fragment.getActivity(), "Login failed. Please try again\n"
					+ ServerApi.getInstance(fragment.getActivity()).getLastError(),
					Toast.LENGTH_LONG).show();
			}
			// If failed fewer than max times then re-prompt for login
			if (++attempts
				< 3) {
				LoginDialogFragment dialog = LoginDialogFragment
						.newInstance(attempts);
				dialog.setTargetFragment(fragment, 99);
				dialog.show(fragment.getActivity().getSupportFragmentManager(), "logindialog");
			} else { 
				fragment.logout();
			}
		}
	}
	@Override
	protected final void onPreExecute() {
		progressDialog.setTargetFragment(targetFragment, 55);
		progressDialog.show(fragment.getActivity().getSupportFragmentManager(),
			"loginProgress");
	}
}
