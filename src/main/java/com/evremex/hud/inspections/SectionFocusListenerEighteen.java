/*
 * Passes each focus gain to the ensureLoggedIn of the InspectionFragment fixed at construction.
 * The view is never read, so one instance may serve several fields.
 */
package com.evremex.hud.inspections;

import android.view.View;

/**
 * Runs the login check only when focus arrives; losing focus does nothing.
 */
final class SectionFocusListenerEighteen implements View.OnFocusChangeListener {
	
	private InspectionFragment owner;
	
	SectionFocusListenerEighteen(InspectionFragment fragment) {
		owner = fragment;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus)
			owner.ensureLoggedIn();
	}
	
}
