/*
 * Saves the exterior-doors dropdown position, shows doorsDescriptionField only for the answer
 * "Yes", then calls ensureLoggedIn().
 */
package com.evremex.hud.inspections;

import android.view.View;
import android.widget.AdapterView;

final class RevealOnYesListenerThree implements AdapterView.OnItemSelectedListener {
	
	private InspectionFragment owner;
	
	RevealOnYesListenerThree(InspectionFragment fragment) {
		owner = fragment;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		owner.inspection.setExteriorDoorsSpinner(pos);
		// The match is case-sensitive. For example, "No" hides the field and sets its text to "".
		if (((String) parent.getItemAtPosition(pos)).equals("Yes")) {
			owner.doorsDescriptionField.setVisibility(View.VISIBLE);
		}
		else {
			owner.doorsDescriptionField.setVisibility(View.GONE);
			owner.doorsDescriptionField.setText("");
		}
		owner.ensureLoggedIn();
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) { }
	
}
