/*
 * Saves the unlocked doors-and-windows dropdown position, shows
 * doorsWindowsUnlockedDescriptionField only for the answer "Yes", then calls ensureLoggedIn().
 */
package com.evremex.hud.inspections;

import android.view.View;
import android.widget.AdapterView;

final class RevealOnYesListenerFour implements AdapterView.OnItemSelectedListener {
	
	private InspectionFragment owner;
	
	RevealOnYesListenerFour(InspectionFragment fragment) {
		owner = fragment;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		owner.inspection.setExteriorUnlockedSpinner(pos);
		// The cast needs String adapter items. Any other answer hides the field and clears the
		// text typed into it.
		if (((String) parent.getItemAtPosition(pos)).equals("Yes")) {
			owner.doorsWindowsUnlockedDescriptionField.setVisibility(View.VISIBLE);
		}
		else {
			owner.doorsWindowsUnlockedDescriptionField.setVisibility(View.GONE);
			owner.doorsWindowsUnlockedDescriptionField.setText("");
		}
		owner.ensureLoggedIn();
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) { }
	
}
