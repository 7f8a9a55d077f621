/*
 * Saves the exterior-vandalism dropdown position, shows vandalismDescriptionField only for the
 * answer "Yes", then calls ensureLoggedIn().
 */
package com.evremex.hud.inspections;

import android.view.View;
import android.widget.AdapterView;

final class RevealOnYesListenerFive implements AdapterView.OnItemSelectedListener {
	
	private InspectionFragment owner;
	
	RevealOnYesListenerFive(InspectionFragment fragment) {
		owner = fragment;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		owner.inspection.setExteriorVandalismSpinner(pos);
		// The cast needs String adapter items. Any other answer hides the field and clears the
		// text typed into it.
		if (((String) parent.getItemAtPosition(pos)).equals("Yes")) {
			owner.vandalismDescriptionField.setVisibility(View.VISIBLE);
		}
		else {
			owner.vandalismDescriptionField.setVisibility(View.GONE);
			owner.vandalismDescriptionField.setText("");
		}
		owner.ensureLoggedIn();
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) { }
	
}
