/*
 * Login screen. It inflates the layout, wires the fields and buttons to the package's listener
 * classes, and keeps the last username in activity preferences across pauses. On resume it
 * switches between online login and offline entry, based on network state and whether a connection
 * was made before. saveUsername records approved users as a "<>"-separated list in the default
 * shared preferences, which the offline listeners check with containsToken. onActivityResult
 * cancels the running login task when a result with request code 55 reports a cancel.
 */
package com.evremex.hud.inspections;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evremex.hud.inspections.attachments.ServerApi;

public final class LoginFragment extends Fragment {
	/**
	 * Package-private so that the listener classes can read and write these fields directly.
	 */
	EditText usernameField;
	EditText passwordField;
	TextView offlineText;
	private Button offlineButton;
	private Button loginButton;
	/**
	 * Replaced by the login listeners on every attempt, and null until the first attempt.
	 */
	LoginTask5 loginTask;
	
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		return;
	}

	@Override
	public final View onCreateView(
			final LayoutInflater inflater,
			final ViewGroup container,
			final Bundle savedInstanceState) {
		View view;
		TextView versionField;
		PackageInfo pi;
		Typeface rlTypeface;

		view = inflater.inflate(R.layout.login, container, false);
		
		usernameField = (EditText) view.findViewById(R.id.mUsernameField);
		// restore the last-used username between activity closes
		usernameField.setText(getActivity().getPreferences(Context.MODE_PRIVATE).getString("mUsernameField_text", ""));
		// The username is upper-cased when it loses focus; the password is cleared when it gains
		// focus.
		usernameField.setOnFocusChangeListener(new UppercaseFocusListener2(this));
		
		passwordField = (EditText) view.findViewById(R.id.mPasswordField);
		passwordField.setOnFocusChangeListener(new ClearFocusListener(this));
		passwordField.setOnEditorActionListener(new LoginEditorListener(this));
		
		loginButton = (Button) view.findViewById(R.id.mLoginButton);
		loginButton.setOnClickListener(new LoginClickListener(this));
		
		offlineButton = (Button) view.findViewById(R.id.mOfflineButton);
		offlineButton.setOnClickListener(new OfflineButtonListener(this));
		
		offlineText = (TextView) view.findViewById(R.id.mOfflineText);
		offlineText.setOnClickListener(new OfflineTextListener(this));
		
		rlTypeface = Typeface.createFromAsset(getActivity().getAssets(), "roboto_light.ttf");
		((TextView) view.findViewById(R.id.mTitleHUDMI))
				.setTypeface(rlTypeface);
		versionField = (TextView) view.findViewById(R.id.mVersionLabel);
		// Falls back to "v1" if the package lookup fails.
		try {
			pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			versionField.setText("v" + pi.versionName);
		} catch (PackageManager.NameNotFoundException nevermind) {
			versionField.setText("v1");
			Log.e("LoginFragment", "Error getting version name; ", nevermind);
		}

		return view;
	}

	@Override
	public final void onPause() {
		super.onPause();

		// Saved on every pause so that onCreateView can refill the field next time.
		SharedPreferences.Editor editor = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
		editor.putString("mUsernameField_text", usernameField.getText().toString());
		editor.commit();

		return;
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		
		if (!ServerApi.isNetworkAvailable(getActivity())) {
			
			if (getActivity().getPreferences(Context.MODE_PRIVATE).getBoolean("has_connected", false)) {
				// offline mode is offered only when a connection was made before
				passwordField.setEnabled(false);
				loginButton.setVisibility(View.GONE);
				offlineButton.setVisibility(View.VISIBLE);
			}
			else {
				// With no earlier connection there is no offline option, so login is only
				// disabled.
				loginButton.setEnabled(false);
			}
			Toast.makeText(getActivity(), "No Network Connection\n" +
					"Some functionality will be limited",
					Toast.LENGTH_LONG).show();
		}
		else {
			// back online: logging in works again
			passwordField.setEnabled(true);
			loginButton.setEnabled(true);
			loginButton.setVisibility(View.VISIBLE);
			offlineButton.setVisibility(View.GONE);
		}
		return;		
	}
	
	/* remember a user that logged in successfully and mark them as the active user */
	void saveUsername(final String username) {
		SharedPreferences prefs;
		SharedPreferences.Editor editor;
		String approvedUsers;

		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		approvedUsers = prefs.getString("com.evremex.hud.mobinsp.approvedusers", null);
		// Example: a stored "USER1" and the username "user2" give "USER1<>user2"; "user1" leaves
		// the list unchanged, because the match ignores case.
		if (approvedUsers != null && approvedUsers.length() > 0) {
			if (!containsToken(approvedUsers, username, "<>")) {
				approvedUsers = approvedUsers.concat("<>" + username);
			}
		}
		else {
			// A missing or empty list starts out with just this user.
			approvedUsers = username;
		}

		editor = prefs.edit();
		editor.putString("com.evremex.hud.mobinsp.approvedusers", approvedUsers);
		editor.putString("com.evremex.hud.mobinsp.activeuser", username);
		// commit writes synchronously, so the offline listeners see the updated list right away.
		editor.commit();

		return;
	}
	
	/* true if the separated list holds the item, ignoring case */
	final static boolean containsToken(String list, String thisItem, String seperator) {
		boolean toReturn = false;
		String[] stringArray;
		
		// Null or empty inputs all give false instead of throwing.
		if (list == null || thisItem == null || seperator == null) {
			return toReturn;
		}
		if (list.length() <= 0 || thisItem.length() <=0 || seperator.length() <= 0) {
			return toReturn;
		}
		// split takes a regex, and "<>" has no special characters, so it splits literally: "A<>b"
		// gives ["A", "b"], and "B" then matches the second item.
		stringArray = list.split(seperator);
		for (int i=0; i<stringArray.length; i++) {
			if (stringArray[i].equalsIgnoreCase(thisItem)) {
				toReturn = true;
				break;
			}
		}
		
		return toReturn;
	}
	
	@Override
	public final void onActivityResult(
			final int requestCode, 
			final int resultCode, 
			final Intent data) 
	{

		/* abort task if user canceled login */
		if (requestCode == 55 && resultCode == Activity.RESULT_CANCELED) {
			Toast.makeText(getActivity(), "Login aborted", Toast.LENGTH_SHORT).show();
			// loginTask must already be set when this result arrives; the login listeners set it
			// before they execute it.
			loginTask.cancel(true);
		}
		return;
	}
}
