package com.evremex.hud.inspections;

import android.view.View;

/**
 * Same rule as the other focus listeners: the login is checked only on gaining focus.
 */
final class FocusValidationListenerTwo implements View.OnFocusChangeListener {
	
	private InspectionFragment owner;
	
	FocusValidationListenerTwo(InspectionFragment fragment) {
		owner = fragment;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus)
			owner.ensureLoggedIn();
	}
	
}
