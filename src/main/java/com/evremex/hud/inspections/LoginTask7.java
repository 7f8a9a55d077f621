/*
 * Logs in to the server in the background with the username and password handed to execute,
 * showing a progress dialog meanwhile. After a failure it reports either an unavailable server or
 * the server's last error. It then reopens the login dialog with the next attempt number until the
 * third attempt, when the fragment logs out; success needs no further step here.
 */
package com.evremex.hud.inspections;

import android.os.AsyncTask;
import android.widget.Toast;

import com.evremex.hud.inspections.attachments.ServerApi;

final class LoginTask7 extends AsyncTask<String, Integer, Boolean>{
	
	private final ProgressDialogFragment progress;
	private int attempt;
	private AttachmentListFragment fragment;
	private AttachmentListFragment dialogTarget;
	
	protected final Boolean doInBackground(String... credentials){
		// credentials[0] is the username and credentials[1] the password, the order the fragment
		// passes them in.
		return Boolean.valueOf(ServerApi.getInstance(fragment.getActivity()).login(credentials[0], credentials[1]));
	}
	
	protected final void onPostExecute(Boolean success){
		progress.dismiss();
		if (!success) {
			
			ServerApi.getInstance(fragment.getActivity());
			if (ServerApi.isConnectionLost()){
				Toast.makeText(fragment.getActivity(), "Server is unavailable", Toast.LENGTH_LONG).show();
			}
			else{
				Toast.makeText(fragment.getActivity(), "Login failed. Please try again\n"
						+ ServerApi.getInstance(fragment.getActivity()).getLastError(), Toast.LENGTH_LONG).show();
			}
			
			/*
			 * 	On third attempt, give up on logging in
			 */
			attempt++;
			// A failure on attempt 0 reopens the dialog as attempt 1; on attempt 2 the count
			// reaches 3 and logout runs.
			if (attempt < 3){
				LoginDialogFragment dialog = LoginDialogFragment.newInstance(attempt);
				dialog.setTargetFragment(fragment, 99);
				dialog.show(fragment.getActivity().getSupportFragmentManager(), "logindialog");
			}
			else{
				fragment.logout();
			}
		}
	}
	
	public LoginTask7(AttachmentListFragment fragment, 
			AttachmentListFragment dialogTarget, 
			int attempt){
		this.fragment = fragment;
		this.dialogTarget = dialogTarget;
		this.progress = ProgressDialogFragment.newInstance();
		this.attempt = attempt;
	}
	
	protected final void onPreExecute(){
		progress.setTargetFragment(dialogTarget, 55);
		progress.show(fragment.getActivity().getSupportFragmentManager(), "loginProgress");
	}
	
}
