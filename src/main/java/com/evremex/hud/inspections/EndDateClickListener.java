/*
 * Opens a date picker for the due-to date of the case search form, but only when the fragment's
 * login check passes. The picker is seeded with the date shown on the due-to button, or with today
 * when the button is blank or its text fails to parse.
 */
package com.evremex.hud.inspections;

import android.util.Log;
import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

final class EndDateClickListener implements View.OnClickListener {
	// Private members
	private CaseSearchFragment fragment;
	// Constructor
	EndDateClickListener(CaseSearchFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public final void onClick(View view) {
		// Check login
		if (fragment.checkLogin()) {
			// Get fragment manager
			android.support.v4.app.FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
			// Set date according to button text or current date if empty
			Date seedDate = Calendar.getInstance().getTime();
			if (fragment.dueToButton.getText().toString().length() > 0) {
				SimpleDateFormat df = new SimpleDateFormat(
						"MMM d, yyyy", Locale.US);
				// Parsing uses US month abbreviations in the button's display pattern, and a
				// ParseException only logs, so seedDate keeps the current time.
				try {
					seedDate = df
							.parse(fragment.dueToButton.getText().toString());
				} catch (ParseException e) {
					Log.e("CaseSearchFragment", "Error parsing button date: ",
						e);
				}
			}
			// Launch DatePickerFragment
			DatePickerDialogFragment dialog = DatePickerDialogFragment.newInstance(seedDate);
			// Request code 13 differs from the 12 used by the due-from picker, so the shared
			// target fragment can tell the two results apart.
			dialog.setTargetFragment(fragment, 13);
			dialog.show(fm, "dialogDatePicker");
		}
	}
}
