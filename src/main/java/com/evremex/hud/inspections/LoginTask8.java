/*
 * Runs a server login for AttachmentGridFragment off the main thread while a progress dialog is
 * shown. onPreExecute shows the dialog, doInBackground passes the username and password to
 * ServerApi.login, and onPostExecute dismisses the dialog and, on failure, reports the reason and
 * either re-shows the login dialog or logs out.
 */
package com.evremex.hud.inspections;

import android.os.AsyncTask;
import android.widget.Toast;

import com.evremex.hud.inspections.attachments.ServerApi;

final class LoginTask8 extends AsyncTask {

	private AttachmentGridFragment fragment2;
	private AttachmentGridFragment fragment;
	private int attempt;
	private final ProgressDialogFragment progressDialog;
	
	public LoginTask8(AttachmentGridFragment fragment2, AttachmentGridFragment fragment, int attempt) {
		super();
		this.fragment2 = fragment2;
		this.fragment = fragment;
		progressDialog = ProgressDialogFragment.newInstance();
		this.attempt = attempt;
	}
	
	//hand to the server for login and verification
	@Override
	protected Object doInBackground(Object... params) {
		// execute receives a single String[], which arrives as the varargs array itself, so index
		// 0 is the username and index 1 the password.
		String username = ((String[]) params)[0];
		String password = ((String[]) params)[1];
		return ServerApi.getInstance(fragment2.getActivity()).login(username, password);
	}
	
	@Override
	protected void onPostExecute(Object result) 
{
		boolean success = (Boolean) result;

		progressDialog.dismiss();
		
		if(!success) {
			ServerApi.getInstance(fragment2.getActivity());
			if(ServerApi.isServerUnavailable()) {
				Toast.makeText(fragment2.getActivity(), "Server is unavailable", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(fragment2.getActivity(), "Login failed. Please try again\n" + ServerApi.getInstance(fragment2.getActivity()).getLastError(), Toast.LENGTH_LONG).show();
			}
			// Same limit as the fragment: a retry is offered while attempt+1 stays below 3, and
			// success needs no further step here.
			if(attempt + 1 < 3) {
				LoginDialogFragment dialog = LoginDialogFragment.newInstance(attempt + 1);
				dialog.setTargetFragment(fragment2, 99);
				dialog.show(fragment2.getActivity().getSupportFragmentManager(), "logindialog");
			} else {
				fragment2.logout();
			}
		}
		
		return;
	}
	
	@Override
    protected void onPreExecute() {
    	progressDialog.setTargetFragment(fragment, 55);
    	progressDialog.show(fragment2.getActivity().getSupportFragmentManager(), "loginProgress");
    }
}
