package com.evremex.hud.inspections;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Event handling class for the confirm button from the save options dialog.
 */
final class ConfirmButtonListener implements DialogInterface.OnClickListener {
	/** Reference to the owner dialog fragment, on which the confirm button was issued. */
	private SaveOptionsDialogFragment owner;
	
	/**
	 * Creates a new instance of this event handling class, and assigns the owner field.
	 * 
	 * @param dialog Reference to the owner dialog fragment, on which the confirm button is
	 *     triggered.
	 */
	ConfirmButtonListener(SaveOptionsDialogFragment dialog) {
		owner = dialog;
	}

	/**
	 * Reports a successful result, along with the selected options, to the target fragment of the
	 * dialog.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Always reports RESULT_OK regardless of which, so sendResult attaches both option flags.
		owner.sendResult(Activity.RESULT_OK);
	}
}
