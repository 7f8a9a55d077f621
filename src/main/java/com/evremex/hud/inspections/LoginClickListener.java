/*
 * Starts a login when the login button is pressed. It trims the username field in place, creates a
 * new LoginTask5 stored on the fragment, and executes it with the username and then the password.
 */
package com.evremex.hud.inspections;

import android.view.View;

final class LoginClickListener implements View.OnClickListener {
	private LoginFragment loginFragment;
	
	LoginClickListener(final LoginFragment f) {
		loginFragment = f;
		return;
	}

	@Override
	public final void onClick(final View view) {
		String usernameString, passwordString;

		/* trim any forgotten whitespace from the username box */
		loginFragment.usernameField.setText(loginFragment.usernameField.getText().toString().trim());

		// Stored on the fragment so that LoginFragment.onActivityResult can cancel this attempt.
		loginFragment.loginTask = new LoginTask5(loginFragment, loginFragment);

		usernameString = loginFragment.usernameField.getText().toString();
		passwordString = loginFragment.passwordField.getText().toString();

		loginFragment.loginTask.execute(new String[] {
				usernameString, 
				passwordString});

		return;
	}
}
