package com.evremex.hud.inspections;

import android.content.DialogInterface;

final class LogoutConfirmListener implements DialogInterface.OnClickListener {

	private LogoutConfirmFragment logoutFragment;

	LogoutConfirmListener(LogoutConfirmFragment fragment) {
		logoutFragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		// Uses the listener set in onAttach; it is null once onDetach() has run.
		logoutFragment.listener.onLogoutConfirmed();
	}
}
