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
		String[] stringArray = (String[]) arrayOfParams;

		result = ServerApi.getInstance(targetFragment.l()).login(
				stringArray[0], //username 
				stringArray[1]); //password 

		return result;
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean success;

		success = (Boolean) result;

		dialogs.a();

		if (!success) {

			/* print message describing failure */
			if (ServerApi.getInstance(targetFragment.l()).isServerUnavailable()) {
				Toast.makeText(targetFragment.l(), "Server is unavailable", 
						Toast.LENGTH_LONG).show();
			}
			else {
				Toast.makeText(targetFragment.l(), "Login failed. Please try again\n" +
						ServerApi.getInstance(targetFragment.l()).getErrorMessage(), 
						Toast.LENGTH_LONG).show();
			}

			/* try login again, will eventually give up after 3 retries */
			if (++retryCount < 3) {
				LoginDialogFragment loginDialogFrag 
				= LoginDialogFragment.newInstance(retryCount);
		        loginDialogFrag.a(targetFragment, 99);
		        loginDialogFrag.a(targetFragment.l().e(), "logindialog");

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
		dialogs.a(progressTarget, 55);
		dialogs.a(
				targetFragment.l().e(), "loginProgress");
		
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
