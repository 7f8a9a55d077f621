package com.evremex.hud.inspections;

import android.os.AsyncTask;
import android.widget.Toast;

import com.evremex.hud.inspections.attachments.ServerApi;

/**
 * Login task for this {@link RecentInspectionsFragment} UI fragment class. This task is created
 * when a user name and password combination is entered in the login dialog.
 */
final class RecentLoginTask extends AsyncTask<String, Void, Boolean> {
	/** Reference to the UI fragment which requested the login task. */
	private RecentInspectionsFragment fragment;
	
	/** Reference to the UI fragment which registered for the results of the login task. */
	private RecentInspectionsFragment listener;
	
	/** Login progress dialog to show while the login process is under way. */
	private final ProgressDialogFragment progressDialog;
	
	/** Number of login attempts tried prior to creation of this task thread. */
	private int attempt;
	
	/**
	 * Creates a new login task for this UI fragment, to perform a login attempt for the user-entered
	 * credentials, which are passed when the task is executed.
	 * 
	 * @param fragment Reference to the {@link RecentInspectionsFragment} object which created the
	 *                    task. This task object contains internal references to this fragment.
	 * @param listener Reference to the {@link RecentInspectionsFragment} object which waits for the
	 *                    results of the login task. In this case, it could be the same instance.
	 * @param attemptNo Number of login attempts tried prior to creation of this task thread.
	 */
	public RecentLoginTask(RecentInspectionsFragment fragment, RecentInspectionsFragment listener,
			int attemptNo) {
		super();
		
		this.fragment = fragment;
		this.listener = listener;
		// One progress dialog instance per task; the same instance is shown in onPreExecute and
		// dismissed in onPostExecute.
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
		// 55 is the code for the login progress dialog. The fetch task uses 57 for its own.
		progressDialog.setTargetFragment(listener, 55);
		// Runs on the main thread before doInBackground, so the progress dialog is up before the
		// network call starts.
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
		// Runs off the main thread. Parameters arrive as user then password, in the order of the
		// execute call; fewer than two throw ArrayIndexOutOfBoundsException.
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
		// Dismissed whether the login succeeded or failed.
		progressDialog.dismiss();

		// The Boolean is unboxed here, so login must not return null or this throws
		// NullPointerException.
		if (! result) {
			ServerApi serverApi = ServerApi.getInstance(fragment.getActivity());
			if (serverApi.isServerUnavailable()) {
				Toast.makeText(fragment.getActivity(), "Server is unavailable", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(fragment.getActivity(), "Login failed. Please try again\n" +
										ServerApi.getInstance(fragment.getActivity()).getLastError(),
										Toast.LENGTH_LONG).show();
			}
			
			// Example: a failure at attempt 0 reopens the dialog as 1, and a failure at 1 reopens
			// it as 2. A failure at 2 reaches 3 and logs out.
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
