package com.evremex.hud.inspections;

import android.support.v4.app.FragmentManager;
import android.view.View;

final class DatePickerOpenListener implements View.OnClickListener {
	
	private InspectionFragment owner;
	
	DatePickerOpenListener(InspectionFragment fragment) {
		owner = fragment;
	}

	@Override
	public final void onClick(View view) {
		// Opens only after ensureLoggedIn() returns true. The picker starts at the assigned
		// date, with the owner as target under request code 1.
		if (owner.ensureLoggedIn()) {
			FragmentManager fm = owner.getActivity().getSupportFragmentManager();
			DatePickerDialogFragment dialog = DatePickerDialogFragment.newInstance(owner.inspection.getAssignDate());
			dialog.setTargetFragment(owner, 1);
			dialog.show(fm, "dialogDatePicker");
		}
	}

}
