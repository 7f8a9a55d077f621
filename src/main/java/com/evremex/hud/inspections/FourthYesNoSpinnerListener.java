package com.evremex.hud.inspections;

import android.view.View;
import android.widget.AdapterView;

final class FourthYesNoSpinnerListener implements AdapterView.OnItemSelectedListener {

	private InspectionFragment owner;
	
	FourthYesNoSpinnerListener(InspectionFragment owner) {
		this.owner = owner;
	}
	
	/**
	 * Stores the position, not the text. Only the item labelled "Yes" shows the detail field, and
	 * login is checked on every selection.
	 */
	@Override
	public final void onItemSelected(AdapterView<?> view, View itemView,
	        int pos, long id) {
		// store the selection
		owner.inspection.setHealthAndSafetyRailingSpinner(pos);
		// check for yes
		String selection = (String) view.getItemAtPosition(pos);
		// The match is exact and case-sensitive on the spinner item text.
		if (selection.equals("Yes")) {
			// then we have to make the field visible
			owner.healthAndSafetyRailingText.setVisibility(View.VISIBLE);
		} else {
			// then we have to hide the field and clear it
			owner.healthAndSafetyRailingText.setVisibility(View.GONE);
			// Clearing on hide means switching back to Yes starts with an empty field.
			owner.healthAndSafetyRailingText.setText("");
		}
		// attempt to log into the server
		owner.ensureLoggedIn();
	}
	
	@Override
	public final void onNothingSelected(AdapterView<?> arg0) {
		// not much we can do here
	}
}
