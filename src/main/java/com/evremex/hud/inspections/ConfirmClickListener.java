/*
 * Counterpart of the cancel listener for the positive button: it sends RESULT_OK with an empty
 * Intent and the target request code to the exit dialog's target fragment.
 */
package com.evremex.hud.inspections;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
	private ExitConfirmDialogFragment dialogFragment;
	
	ConfirmClickListener(final ExitConfirmDialogFragment df) {
		dialogFragment = df;
		return;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int whichButton) {
		// Skipped when no target fragment was set.
		if (dialogFragment.getTargetFragment() != null) {
		Intent intent = new Intent();
		dialogFragment.getTargetFragment().onActivityResult(dialogFragment.getTargetRequestCode(), Activity.RESULT_OK, intent);
		}

		return;
	}
}
