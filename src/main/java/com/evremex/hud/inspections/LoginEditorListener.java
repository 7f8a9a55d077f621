/*
 * Lets the keyboard's Send action on the password field start a login the same way the login
 * button does, except that the username is not trimmed first; other editor actions are ignored.
 */
package com.evremex.hud.inspections;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class LoginEditorListener
implements TextView.OnEditorActionListener {
	private LoginFragment loginFragment;
	
	LoginEditorListener(final LoginFragment f) {
		loginFragment = f;
		return;
	}

	@Override
	public final boolean onEditorAction(
			final TextView textView, 
			final int actionId, 
			final KeyEvent keyEvent) 
	{
		String usernameString, passwordString;

		switch (actionId) {
		case EditorInfo.IME_ACTION_SEND:
			
			loginFragment.loginTask = new LoginTask5(loginFragment, loginFragment);

			usernameString = loginFragment.usernameField.getText().toString();
			passwordString = loginFragment.passwordField.getText().toString();

			loginFragment.loginTask.execute(new String[] {
					usernameString, 
					passwordString});
			break;
		default:
			break;
		}

		// Returning false leaves the action unconsumed, so the default handling of the action
		// still runs, even after a login was started.
		return false;
	}
}
