/*
 * Opens a date picker for the "created to" button, seeded with the button's current date, after a
 * login check.
 */
package com.evremex.hud.inspections;

import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 *         Listener handler for clicking "Created To" button. Opens date picker
 *         for date selection.
 * 
 */
final class CreatedToClickListener implements View.OnClickListener {
	
	/**
	 * {@link CaseSearchFragment} holding reference to field
	 */
	private CaseSearchFragment fragment;
	
	/**
	 * Constructor
	 * @param fragment {@link #fragment}
	 */
	CreatedToClickListener(final CaseSearchFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public final void onClick(final View v) {
		if (fragment.checkLogin()) {
			FragmentManager fm = fragment.getActivity()
					.getSupportFragmentManager();

			// The current date is used when the button is blank, and also when its text fails to
			// parse with this pattern; in that case the error is logged and the picker still
			// opens.
			Date parsedDate = Calendar.getInstance().getTime();
			if (fragment.createdToButton.getText().toString().length() > 0) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy",
						Locale.US);

				try {
					parsedDate = dateFormat.parse(fragment.createdToButton.
							getText().toString());
				} catch (ParseException pe) {
					Log.e(CaseSearchFragment.class
							.getSimpleName(), "Error parsing button date: ", pe);
				}
			}

			DatePickerDialogFragment datePicker =
					DatePickerDialogFragment.newInstance(parsedDate);
			// Request code 11 is the one CaseSearchFragment.onActivityResult() writes back to
			// createdToButton.
			datePicker.setTargetFragment(fragment, 11);
			datePicker.show(fm, "dialogDatePicker");
		}
	}
}
