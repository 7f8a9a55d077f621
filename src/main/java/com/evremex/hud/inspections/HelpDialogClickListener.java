package com.evremex.hud.inspections;

import android.content.DialogInterface;

/**
 * OK button listener for the help dialog.
 * 
 */
final class HelpDialogClickListener implements DialogInterface.OnClickListener {

	HelpDialogClickListener(HelpFragment owner) {
	}

	/**
	 * Empty on purpose. The about dialog closes itself when OK is pressed.
	 */
	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		//nothing else to do here.
	}
}
