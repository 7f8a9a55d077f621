package com.evremex.hud.inspections;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Event handling class for the cancel button from the save options dialog.
 */
final class CancelButtonListener implements DialogInterface.OnClickListener {
	/** Reference to the owner dialog fragment, on which the cancel button was issued. */
	private SaveOptionsDialogFragment owner;
	
	/**
	 * Creates a new instance of this event handling class, and assigns the owner field.
	 * 
	 * @param dialog Reference to the owner dialog fragment, on which the cancel button is
	 *     triggered.
	 */
	CancelButtonListener(SaveOptionsDialogFragment dialog) {
		owner = dialog;
	}

	/**
	 * Reports a cancelled result to the target fragment of the dialog.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The which argument is ignored. Cancel always reports RESULT_CANCELED, so no option
		// extras are attached.
		owner.sendResult(Activity.RESULT_CANCELED);
	}
}
