/*
 * Calls ensureLoggedIn on its InspectionFragment, set once in the constructor, whenever focus
 * arrives. Which view gained focus makes no difference to what it does.
 */
package com.evremex.hud.inspections;

import android.view.View;

/**
 * Checks the login only when the view gains focus, never when it loses focus.
 */
final class SectionFocusListenerNineteen implements View.OnFocusChangeListener {
	
	private InspectionFragment owner;
	
	SectionFocusListenerNineteen(InspectionFragment fragment) {
		owner = fragment;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus)
			owner.ensureLoggedIn();
	}
	
}
