package com.evremex.hud.inspections;

import android.view.View;
import android.widget.AdapterView;

final class FirstYesNoSpinnerListener implements AdapterView.OnItemSelectedListener {

	private InspectionFragment owner;
	
	FirstYesNoSpinnerListener(InspectionFragment owner) {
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
		owner.inspection.setHealthAndSafetyInPoolSpinner(pos);
		// check for yes
		String selection = (String) view.getItemAtPosition(pos);
		// The match is exact and case-sensitive on the spinner item text.
		if (selection.equals("Yes")) {
			// then we have to make the field visible
			owner.healthAndSafetyInPoolText.setVisibility(View.VISIBLE);
		} else {
			// then we have to hide the field and clear it
			owner.healthAndSafetyInPoolText.setVisibility(View.GONE);
			// Clearing on hide means switching back to Yes starts with an empty field.
			owner.healthAndSafetyInPoolText.setText("");
		}
		// Attempt to log into the server
		owner.ensureLoggedIn();
	}		

	@Override
	public final void onNothingSelected(AdapterView<?> arg0) {
		// not much we can do here
	}
}
