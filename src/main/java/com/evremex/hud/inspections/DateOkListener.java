package com.evremex.hud.inspections;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Returns the date under the same key with RESULT_OK and the value of getTargetRequestCode(). It
 * does nothing when getTargetFragment() is null.
 */
final class DateOkListener implements DialogInterface.OnClickListener {
	
	private DatePickerDialogFragment fragment;
	
	DateOkListener(DatePickerDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// pass date back through Intent
		if (fragment.getTargetFragment() == null) return;
		Intent i = new Intent();
		i.putExtra("com.evremex.hud.inspections.date", 
				fragment.date);
		fragment.getTargetFragment().onActivityResult(
				fragment.getTargetRequestCode(), 
				Activity.RESULT_OK, 
				i);
	}
}
