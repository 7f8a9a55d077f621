package com.evremex.hud.inspections;

import android.os.AsyncTask;
import android.widget.Toast;

import com.evremex.hud.inspections.attachments.ServerApi;

/**
 * Login task for this {@link InspectionFragment} UI fragment class. This task is created for the
 * purpose of issuing a new user name and password login request.
 */
final class InspectionLoginTask extends AsyncTask<String, Void, Boolean> {
	/** Reference to the UI fragment which requested the login task. */
	private InspectionFragment fragment;
	
	/** Reference to the UI fragment which registered for the results of the login task. */
	private InspectionFragment listener;
	
	/** Login progress dialog to show while the login process is under way. */
	private final ProgressDialogFragment progressDialog;
	
	/** Number of login attempts tried prior to creation of this task thread. */
	private int attempt;
	
	/**
	 * Creates a new login task for this UI fragment, to perform a login attempt for the user-entered
	 * credentials, which are passed when the task is executed.
	 * 
	 * @param fragment Reference to the {@link InspectionFragment} object which created the task.
	 *                    This task object contains internal references to this fragment.
	 * @param listener Reference to the {@link InspectionFragment} object which waits for the
	 *                    results of the login task. In this case, it could be the same instance.
	 * @param attemptNo Number of login attempts tried prior to creation of this task thread.
	 */
	public InspectionLoginTask(InspectionFragment fragment, InspectionFragment listener,
			int attemptNo) {
		super();
		
		this.fragment = fragment;
		this.listener = listener;
		// Each task owns one progress dialog, shown before the call and dismissed after it.
		progressDialog = ProgressDialogFragment.newInstance();
		attempt = attemptNo;
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * <strong>Implementation details: </strong>This method shows the login progress dialog during
	 *     the login process, with the listener fragment registered as its target.
	 */
	@Override
	protected void onPreExecute() {
		// 55 is the login progress code, the same one RecentLoginTask uses. The fetch task uses
		// 57.
		progressDialog.setTargetFragment(listener, 55);
		// Executes on the main thread ahead of doInBackground, so progress is visible before the
		// server is contacted.
		progressDialog.show(fragment.getActivity().getSupportFragmentManager(), "loginProgress");
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * <strong>Implementation details: </strong>This method pulls the username and password string
	 *     out from the String array passed to the method and supplies it to the
	 *     <code>ServerApi</code> object, which communicates between the mobile application and the
	 *     application server. The login results are propagated back to the main thread for further
	 *     processing.
	 */
	@Override
	protected Boolean doInBackground(String... login) {
		ServerApi serverApi = ServerApi.getInstance(fragment.getActivity());
		// Runs on a worker thread. It expects user then password as the first two parameters;
		// fewer throw ArrayIndexOutOfBoundsException.
		return serverApi.login(login[0], login[1]);
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * <strong>Implementation details: </strong>Upon completion of the login process, the login
	 *     progress dialog is dismissed, and an error window is shown to the user if the login
	 *     attempt failed. This method handles both the case where failure was due to server
	 *     unavailability and non-network-related issues separately.
	 * 
	 *     For both cases, a new login dialog is shown if the retry threshold has not been
	 *     reached yet, by instantiating a new <code>LoginDialogFragment</code> object. Ultimately if
	 *     a failure has been confirmed for the maximum allowable attempts, then the now currently
	 *     logged in user is immediately logged out.
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		// The progress dialog is dismissed on both success and failure.
		progressDialog.dismiss();

		// Unboxing a null result from login would throw NullPointerException here.
		if (! result) {
			ServerApi serverApi = ServerApi.getInstance(fragment.getActivity());
			if (serverApi.isServerUnavailable()) {
				Toast.makeText(fragment.getActivity(), "Server is unavailable", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(fragment.getActivity(), "Login failed. Please try again\n" +
										ServerApi.getInstance(fragment.getActivity()).getLastError(), Toast.LENGTH_LONG).show();
			}
			
			// Example: failing at attempt 0 shows the dialog as 1, and failing at 1 shows it as 2.
			// Failing at 2 makes it 3 and logs out.
			attempt++;
			if (attempt < 3) {
				LoginDialogFragment dialog = LoginDialogFragment.newInstance(attempt);
				dialog.setTargetFragment(fragment, 99);
				dialog.show(fragment.getActivity().getSupportFragmentManager(), "logindialog");
			} else {
				fragment.logout();
			}
		}
	}
}
