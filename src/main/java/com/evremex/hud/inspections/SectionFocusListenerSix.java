package com.evremex.hud.inspections;

import android.view.View;

/**
 * Focus still moves when logged out. Only the login check runs.
 */
final class SectionFocusListenerSix implements View.OnFocusChangeListener {
	// Private members
	private InspectionFragment fragment;
	// Constructor
	SectionFocusListenerSix(InspectionFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		// Show login screen upon gaining focus
		if (hasFocus)
			fragment.ensureLoggedIn();
	}
}
