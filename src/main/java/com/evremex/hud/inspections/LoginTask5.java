/*
 * Runs a ServerApi login off the main thread while a progress dialog is shown. On success it saves
 * the user's settings and opens LandingActivity; on failure it reports the problem. onPreExecute
 * shows the dialog, doInBackground sends the credentials, and onPostExecute dismisses the dialog
 * before it reads the result.
 */
package com.evremex.hud.inspections;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.evremex.hud.inspections.attachments.ServerApi;

final class LoginTask5 extends AsyncTask<String, Void, Boolean> {

	private LoginFragment loginFragment;
	/**
	 * The constructor creates the dialog, so onPreExecute and onPostExecute both act on the same
	 * instance.
	 */
	private final ProgressDialogFragment progressDialog;
	private LoginFragment targetFragment;

	/**
	 * Expects at least two strings, username first and password second. Fewer throw
	 * ArrayIndexOutOfBoundsException.
	 */
	protected final Boolean doInBackground(String... credentials) {
		ServerApi server = ServerApi.getInstance(loginFragment.getActivity());
		return server.login(credentials[0], credentials[1]);
	}

	protected final void onPostExecute(Boolean success) {
		progressDialog.dismiss();
		if (success) {
			// The username comes from the field, not from the credentials array. The per-user
			// preference keys below are built by prefixing this username.
			final String username = loginFragment.usernameField.getText().toString();
			loginFragment.saveUsername(username);
			SharedPreferences prefs = loginFragment.getActivity().getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("has_connected", true);
			editor.commit();

			// Store the inspector's name, preferring a saved name over first and last name.
			SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(loginFragment.getActivity());
			editor = prefs2.edit();
			String firstName = prefs2.getString(username + "com.evremex.hud.mobinsp.firstname", "");
			String lastName = prefs2.getString(username + "com.evremex.hud.mobinsp.lastname", "");
			// For example, a saved first name Ana and last name Ruiz give "Ana Ruiz". A per-user
			// inspector name that is already stored replaces that.
			firstName += " " + lastName;
			String currentName = prefs2.getString(username + "pref_inspector_name", "");
			if (currentName.length() > 0) {
				firstName = currentName;
			}
			editor.putString("pref_inspector_name", firstName);

			// Copy the user's recents limit.
			String limit = prefs2.getString(username + "pref_recents_limit", "20");
       	 	editor.putString("pref_recents_limit", limit);
			// Clears the gone-offline flag after a successful login.
			editor.putBoolean("HUDMobileInspections_gone_offline", false);

			editor.commit();

			Intent i = new Intent(loginFragment.getActivity(), LandingActivity.class);
			loginFragment.startActivity(i);
		} else {
			ServerApi api = ServerApi.getInstance(loginFragment.getActivity());
			// Both failure branches end by clearing the password field. Only the second branch
			// shows the server's error message and resets ServerApi.
			if (api.isServerUnavailable()) {
				loginFragment.offlineText.setVisibility(View.VISIBLE);
				Toast.makeText(loginFragment.getActivity(), "Server is unavailable", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(loginFragment.getActivity(), "Login failed\n" + ServerApi.getInstance(loginFragment.getActivity()).getErrorMessage(), Toast.LENGTH_LONG).show();
				ServerApi.getInstance(loginFragment.getActivity()).reset();
			}
			loginFragment.passwordField.setText("");
		}
	}

	public LoginTask5(LoginFragment activity, LoginFragment target) {
		loginFragment = activity;
		targetFragment = target;
		progressDialog = ProgressDialogFragment.newInstance();
	}

	protected final void onPreExecute() {
		// Request code 55 makes ProgressDialogFragment show the login message. Its Cancel button
		// reports RESULT_CANCELED to targetFragment through onActivityResult with that code.
		progressDialog.setTargetFragment(targetFragment, 55);
		progressDialog.show(loginFragment.getActivity().getSupportFragmentManager(), "loginProgress");
	}
}
