package com.evremex.hud.inspections;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

final class SixthYesNoSpinnerListener implements AdapterView.OnItemSelectedListener {
	
	private InspectionFragment owner;
	
	SixthYesNoSpinnerListener(InspectionFragment owner) {
		this.owner = owner;
	}
	
	/**
	 * Stores the position, not the text. Only "Yes" shows the detail field and its description
	 * row, and login is checked on every selection.
	 */
	@Override
	public final void onItemSelected(AdapterView<?> view, View itemView,
	        int pos, long id) {
		// store the selection
		owner.inspection.setHealthAndSafetyAbovePoolSpinner(pos);
		// grab the layout, we are required to navigate up 2 levels
		ViewGroup layout = (ViewGroup) view.getParent().getParent();
		// The spinner's grandparent must contain sixth_description_row, or the visibility calls
		// below fail. The row and the field are always shown or hidden together.
		LinearLayout descriptionView = (LinearLayout) layout.findViewById(R.id.sixth_description_row);
		// check for yes
		String selection = (String) view.getItemAtPosition(pos);
		if (selection.equals("Yes")) {
			// then we have to make the field visible
			owner.healthAndSafetyAbovePoolText.setVisibility(View.VISIBLE);
			descriptionView.setVisibility(View.VISIBLE);
		} else {
			// then we have to hide the field and clear it
			owner.healthAndSafetyAbovePoolText.setVisibility(View.GONE);
			descriptionView.setVisibility(View.GONE);
			// Clearing on hide means switching back to Yes starts with an empty field.
			owner.healthAndSafetyAbovePoolText.setText("");
		}
		// attempt to log into the server
		owner.ensureLoggedIn();
	}
	
	@Override
	public final void onNothingSelected(AdapterView<?> arg0) {
		// not much we can do here
	}
}
