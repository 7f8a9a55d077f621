/*
 * Records the selected position of the exterior-garage dropdown in the owner's inspection, then
 * calls ensureLoggedIn() without using its result.
 */
package com.evremex.hud.inspections;

import android.view.View;
import android.widget.AdapterView;

final class DropdownSelectionListenerTwo implements AdapterView.OnItemSelectedListener {
	
	private InspectionFragment owner;
	
	DropdownSelectionListenerTwo(InspectionFragment fragment) {
		owner = fragment;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		owner.inspection.setExteriorGarageSpinner(pos);
		owner.ensureLoggedIn();
	}

	/**
	 * Clearing the selection leaves the stored position unchanged.
	 */
	@Override
	public final void onNothingSelected(AdapterView<?> parent) { }
	
}
