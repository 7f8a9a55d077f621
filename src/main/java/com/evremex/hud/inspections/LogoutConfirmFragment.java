/*
 * Asks the user to confirm a logout and passes the confirmation to the host activity. onAttach
 * stores the activity as the LogoutListener and onDetach clears it. The positive button reaches
 * the listener through LogoutConfirmListener; the negative button does nothing.
 */
package com.evremex.hud.inspections;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.util.Log;

public final class LogoutConfirmFragment extends DialogFragment {

	LogoutListener listener;

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// An activity that is not a LogoutListener is only logged, so listener stays null.
			listener = (LogoutListener) activity;
		} catch (ClassCastException e) {
			Log.e("LogoutFragment", activity.toString() + " does not implement interface.");
		}
	}

	@Override
	public final void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public final Dialog onCreateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.logout_confirm_message)
		.setPositiveButton(R.string.logout, new LogoutConfirmListener(this))
		.setNegativeButton(R.string.cancel, new LogoutCancelListener(this));
		return builder.create();
	}
}
