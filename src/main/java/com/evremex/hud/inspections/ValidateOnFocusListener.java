/*
 * Runs the case search fragment's login check each time the watched view gains focus. Losing focus
 * does nothing.
 */
package com.evremex.hud.inspections;

import android.view.View;

final class ValidateOnFocusListener implements View.OnFocusChangeListener {
	// Private members
	private CaseSearchFragment fragment;
	// Constructor
	ValidateOnFocusListener(CaseSearchFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus)
			fragment.checkLogin();
	}
}
