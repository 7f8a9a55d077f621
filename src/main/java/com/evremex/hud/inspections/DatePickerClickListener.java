/*
 * Opens a date picker dialog when the view is clicked, pre-filled with the owner's current
 * inspection date. 188: No dialog opens unless ensureLoggedIn() reports a logged-in user. 196: The
 * owner becomes the target fragment with request code 0, so the picker can return the chosen date
 * to it.
 */
package com.evremex.hud.inspections;

import android.support.v4.app.FragmentManager;
import android.view.View;

final class DatePickerClickListener implements View.OnClickListener {

	private InspectionFragment owner;
	
	DatePickerClickListener(InspectionFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View focusedView) {

		boolean userIsLoggedIn = owner.ensureLoggedIn();
		if (!userIsLoggedIn) {
			return;
		}

		// show the date picker
		FragmentManager fragmentManager = owner.getActivity().getSupportFragmentManager();
		DatePickerDialogFragment datePickerDialog = DatePickerDialogFragment.newInstance(owner.inspection.getInspectionDate());
		datePickerDialog.setTargetFragment(owner, 0);
		datePickerDialog.show(fragmentManager, "dialogDatePicker");
	}
}
