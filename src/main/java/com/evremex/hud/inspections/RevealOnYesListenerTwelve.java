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
		owner.inspection.setTwelveIndex(pos);
		// "Yes" shows twelveDescriptionField; every other answer hides it and sets its text to the
		// empty string.
		if (((String) parent.getItemAtPosition(pos)).equals("Yes")) {
			owner.twelveDescriptionField.setVisibility(View.VISIBLE);
		}
		else {
			owner.twelveDescriptionField.setVisibility(View.GONE);
			owner.twelveDescriptionField.setText("");
		}
		owner.ensureLoggedIn();
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) { }
	
}
