/*
 * Saves the interior-repair dropdown position, shows interiorRepairText only for the answer "Yes",
 * then calls ensureLoggedIn().
 */
package com.evremex.hud.inspections;

import android.view.View;
import android.widget.AdapterView;

final class RevealOnYesListenerSix implements AdapterView.OnItemSelectedListener {
	
	private InspectionFragment owner;
	
	RevealOnYesListenerSix(InspectionFragment fragment) {
		owner = fragment;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		owner.inspection.setInteriorRepairSpinner(pos);
		// The match is case-sensitive. For example, "No" hides the field and sets its text to "".
		if (((String) parent.getItemAtPosition(pos)).equals("Yes")) {
			owner.interiorRepairText.setVisibility(View.VISIBLE);
		}
		else {
			owner.interiorRepairText.setVisibility(View.GONE);
			owner.interiorRepairText.setText("");
		}
		owner.ensureLoggedIn();
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) { }
	
}
