/*
 * Runs one login attempt off the main thread while a progress dialog shows. If it fails, it
 * reports the reason and either reopens the login dialog with the next attempt number or logs the
 * fragment out. On success it only dismisses the progress dialog.
 */
package com.evremex.hud.inspections;

import android.os.AsyncTask;
import android.widget.Toast;

import com.evremex.hud.inspections.attachments.ServerApi;

final class LoginTask4 extends AsyncTask<String, Void, Boolean> {
	
	private InspectionSearchFragment fragment, dialogTarget;
	private final ProgressDialogFragment progressDialog;
	private int attempt;
	
	public LoginTask4(InspectionSearchFragment fragment, InspectionSearchFragment dialogTarget, int attempt) {
		this.fragment = fragment;
		this.dialogTarget = dialogTarget;
		this.progressDialog = ProgressDialogFragment.newInstance();
		this.attempt = attempt;
	}

	@Override
	protected void onPreExecute() {
		progressDialog.setTargetFragment(dialogTarget, 55);
		progressDialog.show(fragment.getActivity().getSupportFragmentManager(),
				"loginProgress");
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		// params[0] is the user name and params[1] the password, in the order
		// InspectionSearchFragment.onActivityResult passes them.
		return ServerApi.getInstance(fragment.getActivity()).login(params[0], params[1]);
	}
	
	@Override
	protected void onPostExecute(Boolean status) {
		progressDialog.dismiss();
		
		if (!status) {
			// show failed notification
			ServerApi.getInstance(fragment.getActivity());
			// An unavailable server gets its own message. Any other failure shows ServerApi's last
			// error text under the retry prompt.
			if (ServerApi.isUnavailable()) {
				Toast.makeText(fragment.getActivity(),
						"Server is unavailable", 
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(fragment.getActivity(),
						"Login failed. Please try again\n"
						+ServerApi.getInstance(fragment.getActivity()).getLastError(), 
						Toast.LENGTH_LONG).show();
			}
			// too many tries?
			if (++attempt < 3) {
				// Example: attempt 1 becomes 2 and the dialog reopens. Attempt 2 becomes 3, which
				// is not below 3, so the user is logged out.
				LoginDialogFragment loginDialog = LoginDialogFragment.newInstance(attempt);
				loginDialog.setTargetFragment(fragment, 99);
				loginDialog.show(fragment.getActivity().getSupportFragmentManager(), "logindialog");
			} else {
				fragment.logout();
			}
		}
	}
}
