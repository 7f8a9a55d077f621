package com.evremex.hud.inspections;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Returns the date under the same key with RESULT_OK and the value of k(). It does nothing when
 * j() is null.
 */
final class DateOkListener implements DialogInterface.OnClickListener {
	
	private DatePickerDialogFragment fragment;
	
	DateOkListener(DatePickerDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// pass date back through Intent
		if (fragment.j() == null) return;
		Intent i = new Intent();
		i.putExtra("com.evremex.hud.inspections.date", 
				fragment.date);
		fragment.j().onActivityResult(
				fragment.k(), 
				(int) Activity.RESULT_OK, 
				i);
	}
}
