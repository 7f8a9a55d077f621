/*
 * Saves the interior-leaks dropdown position, shows interiorLeaksText only for the answer "Yes",
 * then calls ensureLoggedIn().
 */
package com.evremex.hud.inspections;

import android.view.View;
import android.widget.AdapterView;

final class RevealOnYesListenerEight implements AdapterView.OnItemSelectedListener {
	
	private InspectionFragment owner;
	
	RevealOnYesListenerEight(InspectionFragment fragment) {
		owner = fragment;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		owner.inspection.setInteriorLeaksSpinner(pos);
		// The match on the item text is case-sensitive. For example, "No" hides the field and sets
		// its text to "".
		if (((String) parent.getItemAtPosition(pos)).equals("Yes")) {
			owner.interiorLeaksText.setVisibility(View.VISIBLE);
		}
		else {
			owner.interiorLeaksText.setVisibility(View.GONE);
			owner.interiorLeaksText.setText("");
		}
		owner.ensureLoggedIn();
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) { }
	
}
