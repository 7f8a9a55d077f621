/*
 * Saves the electrical-hazard dropdown position, shows healthAndSafetyElecText only for the answer
 * "Yes", then calls ensureLoggedIn().
 */
package com.evremex.hud.inspections;

import android.view.View;
import android.widget.AdapterView;

final class RevealOnYesListenerEleven implements AdapterView.OnItemSelectedListener {
	
	private InspectionFragment owner;
	
	RevealOnYesListenerEleven(InspectionFragment fragment) {
		owner = fragment;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		owner.inspection.setHealthAndSafetyElecSpinner(pos);
		// The cast needs String adapter items. Any other answer hides the field and clears the
		// text typed into it.
		if (((String) parent.getItemAtPosition(pos)).equals("Yes")) {
			owner.healthAndSafetyElecText.setVisibility(View.VISIBLE);
		}
		else {
			owner.healthAndSafetyElecText.setVisibility(View.GONE);
			owner.healthAndSafetyElecText.setText("");
		}
		owner.ensureLoggedIn();
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) { }
	
}
