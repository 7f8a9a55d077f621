/*
 * Reports a Cancel press on the exit confirmation dialog to the dialog's target fragment, as an
 * activity result carrying the target request code, RESULT_CANCELED and an empty Intent.
 */
package com.evremex.hud.inspections;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class CancelClickListener implements DialogInterface.OnClickListener {
	private ExitConfirmDialogFragment dialogFragment;
	
	CancelClickListener(final ExitConfirmDialogFragment df) {
		dialogFragment = df;
		return;
	}

	@Override
	public final void onClick(final DialogInterface di, final int whichButton) {
		// With no target fragment set, nothing is notified.
		if (dialogFragment.getTargetFragment() != null) {
			Intent data = new Intent();
			dialogFragment.getTargetFragment().onActivityResult(
					dialogFragment.getTargetRequestCode(), 
					Activity.RESULT_CANCELED, 
					data);
		}
		return;
	}

}
