/*
 * Cancel-button handler for ProgressDialogFragment. It reports RESULT_CANCELED through sendResult,
 * which skips the call when no target fragment is set.
 */
package com.evremex.hud.inspections;

import android.app.Activity;
import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnClickListener {

	private ProgressDialogFragment progressFragment;

	ProgressCancelListener(ProgressDialogFragment fragment) {
		progressFragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		progressFragment.sendResult(Activity.RESULT_CANCELED);
	}
}
