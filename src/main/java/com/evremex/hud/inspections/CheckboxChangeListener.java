/*
 * Copies the health-and-safety checkbox state into the owner's inspection, then calls
 * ensureLoggedIn(). The value is stored first, whatever that check returns.
 */
package com.evremex.hud.inspections;

import android.widget.CompoundButton;

final class CheckboxChangeListener implements CompoundButton.OnCheckedChangeListener {
		
	private InspectionFragment owner;
	
	CheckboxChangeListener(InspectionFragment fragment) {
		owner = fragment;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		owner.inspection.setHealthAndSafetyRemoved(isChecked);
		owner.ensureLoggedIn();
	}

}
