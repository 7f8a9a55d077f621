/*
 * Saves the health-and-safety defects dropdown position, shows healthAndSafetyDefectsText only for
 * the answer "Yes", then calls ensureLoggedIn().
 */
package com.evremex.hud.inspections;

import android.view.View;
import android.widget.AdapterView;

final class RevealOnYesListenerNine implements AdapterView.OnItemSelectedListener {
	
	private InspectionFragment owner;
	
	RevealOnYesListenerNine(InspectionFragment fragment) {
		owner = fragment;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		owner.inspection.setHealthAndSafetyDefectsSpinner(pos);
		// The cast needs String adapter items. Any other answer hides the field and clears the
		// text typed into it.
		if (((String) parent.getItemAtPosition(pos)).equals("Yes")) {
			owner.healthAndSafetyDefectsText.setVisibility(View.VISIBLE);
		}
		else {
			owner.healthAndSafetyDefectsText.setVisibility(View.GONE);
			owner.healthAndSafetyDefectsText.setText("");
		}
		owner.ensureLoggedIn();
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) { }
	
}
