/*
 * Records the selected position of the exterior-landscape dropdown in the owner's inspection, then
 * calls ensureLoggedIn() without using its result.
 */
package com.evremex.hud.inspections;

import android.view.View;
import android.widget.AdapterView;

final class DropdownSelectionListenerThree implements AdapterView.OnItemSelectedListener {
	
	private InspectionFragment owner;
	
	DropdownSelectionListenerThree(InspectionFragment fragment) {
		owner = fragment;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		owner.inspection.setExteriorLandscapeSpinner(pos);
		owner.ensureLoggedIn();
	}

	/**
	 * Clearing the selection leaves the stored position unchanged.
	 */
	@Override
	public final void onNothingSelected(AdapterView<?> parent) { }
	
}
