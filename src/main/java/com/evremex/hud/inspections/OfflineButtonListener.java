/*
 * Enters offline mode from the login button. If the typed username is in the approved-user list
 * kept by LoginFragment.saveUsername, it sets the gone-offline flag and opens LandingActivity;
 * otherwise it shows a toast.
 */
package com.evremex.hud.inspections;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

final class OfflineButtonListener implements View.OnClickListener{
	private LoginFragment loginFragment;
	
	OfflineButtonListener(final LoginFragment f) {
		loginFragment = f;
		return;
	}
	
	@Override
	public final void onClick(View v) {
		String approvedUsers = PreferenceManager.getDefaultSharedPreferences(loginFragment.getActivity()).getString("com.evremex.hud.mobinsp.approvedusers", null);
		// Matching ignores case; a null list, as before any successful login, or an empty username
		// always fails.
		if (LoginFragment.containsToken(approvedUsers, loginFragment.usernameField.getText().toString(), "<>")) {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(loginFragment.getActivity().getApplicationContext()).edit();
			editor.putBoolean("HUDMobileInspections_gone_offline", true);
			// commit finishes before LandingActivity is started, so the flag is already stored
			// when it opens.
			editor.commit();
			Intent intent;
			intent = new Intent(loginFragment.getActivity(), LandingActivity.class);
			
			loginFragment.startActivity(intent);
		}
		else {
			Toast.makeText(loginFragment.getActivity(), "Username must have previously logged in successfully to access offline mode", Toast.LENGTH_LONG).show();
		}
		
		return;
	}

}
