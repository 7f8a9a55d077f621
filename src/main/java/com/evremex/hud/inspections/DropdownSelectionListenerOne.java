/*
 * Records the selected position of the exterior-signs dropdown in the owner's inspection, then
 * calls ensureLoggedIn() without using its result.
 */
package com.evremex.hud.inspections;

import android.view.View;
import android.widget.AdapterView;

final class DropdownSelectionListenerOne implements AdapterView.OnItemSelectedListener {
	
	private InspectionFragment owner;
	
	DropdownSelectionListenerOne(InspectionFragment fragment) {
		owner = fragment;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		owner.inspection.setExteriorSignsSpinner(pos);
		owner.ensureLoggedIn();
	}

	/**
	 * Clearing the selection leaves the stored position unchanged.
	 */
	@Override
	public final void onNothingSelected(AdapterView<?> parent) { }
	
}
