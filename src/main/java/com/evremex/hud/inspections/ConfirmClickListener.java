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
		if (dialogFragment.j() != null) {
		Intent intent = new Intent();
		dialogFragment.j().a(dialogFragment.k(), Activity.RESULT_OK, intent);
		}

		return;
	}
}
