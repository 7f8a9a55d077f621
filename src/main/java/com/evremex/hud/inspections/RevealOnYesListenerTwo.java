/*
 * Saves the exterior-windows dropdown position, shows windowsDescriptionField only for the answer
 * "Yes", then calls ensureLoggedIn().
 */
package com.evremex.hud.inspections;

import android.view.View;
import android.widget.AdapterView;

final class RevealOnYesListenerTwo implements AdapterView.OnItemSelectedListener {
	
	private InspectionFragment owner;
	
	RevealOnYesListenerTwo(InspectionFragment fragment) {
		owner = fragment;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		owner.inspection.setExteriorWindowsSpinner(pos);
		// The cast needs String adapter items. Any other answer hides the field and clears the
		// text typed into it.
		if (((String) parent.getItemAtPosition(pos)).equals("Yes")) {
			owner.windowsDescriptionField.setVisibility(View.VISIBLE);
		}
		else {
			owner.windowsDescriptionField.setVisibility(View.GONE);
			owner.windowsDescriptionField.setText("");
		}
		owner.ensureLoggedIn();
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) { }
	
}
