/*
 * Stores the boarded-up dropdown position in the owner's inspection, shows the boarded description
 * field only when the chosen item is "No", and calls ensureLoggedIn() last.
 */
package com.evremex.hud.inspections;

import android.view.View;
import android.widget.AdapterView;

final class RevealOnNoListener implements AdapterView.OnItemSelectedListener {
	
	private InspectionFragment owner;
	
	RevealOnNoListener(InspectionFragment fragment) {
		owner = fragment;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		owner.inspection.setExteriorBoardedSpinner(pos);
		// Adapter items must be Strings. Any other answer hides the field and empties its text.
		if (((String) parent.getItemAtPosition(pos)).equals("No")) {
			owner.boardedDescriptionField.setVisibility(View.VISIBLE);
		}
		else {
			owner.boardedDescriptionField.setVisibility(View.GONE);
			owner.boardedDescriptionField.setText("");
		}
		owner.ensureLoggedIn();
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) { }
	
}
