/*
 * Saves the gas-hazard dropdown position in the owner's inspection, toggles the gas notes field to
 * match the chosen answer, then calls ensureLoggedIn().
 */
package com.evremex.hud.inspections;

import android.view.View;
import android.widget.AdapterView;

final class RevealOnYesListenerTwelve implements AdapterView.OnItemSelectedListener {
	
	private InspectionFragment owner;
	
	RevealOnYesListenerTwelve(InspectionFragment fragment) {
		owner = fragment;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		owner.inspection.setHealthAndSafetyGasSpinner(pos);
		// "Yes" shows healthAndSafetyGasText; every other answer hides it and sets its text to the
		// empty string.
		if (((String) parent.getItemAtPosition(pos)).equals("Yes")) {
			owner.healthAndSafetyGasText.setVisibility(View.VISIBLE);
		}
		else {
			owner.healthAndSafetyGasText.setVisibility(View.GONE);
			owner.healthAndSafetyGasText.setText("");
		}
		// This runs after the stored value and the visibility change, so both take effect whatever
		// the login check returns. The cast also needs String adapter items.
		owner.ensureLoggedIn();
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) { }
	
}
