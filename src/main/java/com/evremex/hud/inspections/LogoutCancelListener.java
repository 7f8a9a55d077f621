/*
 * Handles the negative button of the logout confirmation dialog built by LogoutConfirmFragment,
 * without notifying any LogoutListener.
 */
package com.evremex.hud.inspections;

import android.content.DialogInterface;

final class LogoutCancelListener implements DialogInterface.OnClickListener {

	private LogoutConfirmFragment logoutFragment;

	LogoutCancelListener(LogoutConfirmFragment fragment) {
		logoutFragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		// Cancelling only closes the dialog.
	}
}
