package com.evremex.hud.inspections;

import android.content.DialogInterface;

/**
 * OK Button listener for the errors dialog
 * 
 */
final class ErrorsDialogClickListener implements DialogInterface.OnClickListener {

	ErrorsDialogClickListener(ErrorsDialogFragment owner) {
	}

	/**
	 * Empty on purpose. The AlertDialog closes itself after a button click, so nothing more is
	 * needed.
	 */
	@Override
	public final void onClick(DialogInterface dialogInterface,
	        int i) {
		// not much else to do here, we just dismiss the dialog
	}
}
