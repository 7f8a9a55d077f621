/*
 * Keeps the InspectionFragment from construction and calls its ensureLoggedIn whenever a field
 * gains focus. The view argument is ignored, so one listener can be shared.
 */
package com.evremex.hud.inspections;

import android.view.View;

/**
 * Same rule as the other focus listeners: the login is checked only on gaining focus.
 */
final class SectionFocusListenerTwenty implements View.OnFocusChangeListener {
	
	private InspectionFragment owner;
	
	SectionFocusListenerTwenty(InspectionFragment fragment) {
		owner = fragment;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus)
			owner.ensureLoggedIn();
	}
	
}
