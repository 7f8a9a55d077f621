/*
 * Retries a login for an AttachmentFragment in the background. onPreExecute shows a progress
 * dialog targeted at progressTarget with request code 55. doInBackground calls ServerApi.login
 * with the username and password. onPostExecute dismisses the dialog and, on failure, shows the
 * reason in a toast, then either reopens LoginDialogFragment with the increased retry count or
 * logs the target out.
 */
package com.evremex.hud.inspections;

import android.os.AsyncTask;
import android.widget.Toast;

import com.evremex.hud.inspections.attachments.ServerApi;

final class RetryLoginTask extends AsyncTask {
	private AttachmentFragment targetFragment;
	private AttachmentFragment progressTarget;
	private final ProgressDialogFragment dialogs;
	private int retryCount;

	@Override
	protected final Object doInBackground(Object[] arrayOfParams) {
		Object result;
		// execute must receive a String[] holding the username and then the password; any other
		// array type fails this cast.
		String[] stringArray = (String[]) arrayOfParams;

		result = ServerApi.getInstance(targetFragment.getActivity()).login(
				stringArray[0], //username 
				stringArray[1]); //password 

		return result;
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean success;

		// Unboxing assumes that login returned a non-null Boolean.
		success = (Boolean) result;

		dialogs.dismiss();

		if (!success) {

			/* print message describing failure */
			if (ServerApi.getInstance(targetFragment.getActivity()).isServerUnavailable()) {
				Toast.makeText(targetFragment.getActivity(), "Server is unavailable", 
						Toast.LENGTH_LONG).show();
			}
			else {
				Toast.makeText(targetFragment.getActivity(), "Login failed. Please try again\n" +
						ServerApi.getInstance(targetFragment.getActivity()).getErrorMessage(), 
						Toast.LENGTH_LONG).show();
			}

			/* try login again, will eventually give up after 3 retries */
			if (++retryCount < 3) {
				LoginDialogFragment loginDialogFrag 
				= LoginDialogFragment.newInstance(retryCount);
		        loginDialogFrag.setTargetFragment(targetFragment, 99);
		        loginDialogFrag.show(targetFragment.getActivity().getSupportFragmentManager(), "logindialog");

			}
			/* give up and log out */
			else {
				targetFragment.logout();
			}
		}
		return;
	}
	
	@Override
	protected final void onPreExecute() {
		dialogs.setTargetFragment(progressTarget, 55);
		dialogs.show(
				targetFragment.getActivity().getSupportFragmentManager(), "loginProgress");
		
		return;
	}
	
	public RetryLoginTask(final AttachmentFragment attachFrag,
			final AttachmentFragment progressFrag,
			final int pastRetries) {
		
		targetFragment = attachFrag;
		progressTarget = progressFrag;
		dialogs = ProgressDialogFragment.newInstance();
		retryCount = pastRetries;
		
		return;
	}
}
