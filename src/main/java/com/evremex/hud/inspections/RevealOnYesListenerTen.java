/*
 * Saves the exposed-wire dropdown position, shows healthAndSafetyWireText only for the answer
 * "Yes", then calls ensureLoggedIn().
 */
package com.evremex.hud.inspections;

import android.view.View;
import android.widget.AdapterView;

final class RevealOnYesListenerTen implements AdapterView.OnItemSelectedListener {
	
	private InspectionFragment owner;
	
	RevealOnYesListenerTen(InspectionFragment fragment) {
		owner = fragment;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		owner.inspection.setHealthAndSafetyWireSpinner(pos);
		// The cast needs String adapter items. Any other answer hides the field and clears the
		// text typed into it.
		if (((String) parent.getItemAtPosition(pos)).equals("Yes")) {
			owner.healthAndSafetyWireText.setVisibility(View.VISIBLE);
		}
		else {
			owner.healthAndSafetyWireText.setVisibility(View.GONE);
			owner.healthAndSafetyWireText.setText("");
		}
		owner.ensureLoggedIn();
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) { }
	
}
