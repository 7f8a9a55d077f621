/*
 * Saves the interior-vandalism dropdown position, shows interiorVandalismText only for the answer
 * "Yes", then calls ensureLoggedIn().
 */
package com.evremex.hud.inspections;

import android.view.View;
import android.widget.AdapterView;

final class RevealOnYesListenerSeven implements AdapterView.OnItemSelectedListener {
	
	private InspectionFragment owner;
	
	RevealOnYesListenerSeven(InspectionFragment fragment) {
		owner = fragment;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		owner.inspection.setInteriorVandalismSpinner(pos);
		// The cast needs String adapter items. Any other answer hides the field and clears the
		// text typed into it.
		if (((String) parent.getItemAtPosition(pos)).equals("Yes")) {
			owner.interiorVandalismText.setVisibility(View.VISIBLE);
		}
		else {
			owner.interiorVandalismText.setVisibility(View.GONE);
			owner.interiorVandalismText.setText("");
		}
		owner.ensureLoggedIn();
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) { }
	
}
