package com.evremex.hud.inspections;

import android.view.View;

/**
 * Focus still moves when logged out. Only the login check runs.
 */
final class SearchFieldFocusListener implements View.OnFocusChangeListener {
	// Private members
	private CaseSearchFragment fragment;
	// Constructor
	SearchFieldFocusListener(CaseSearchFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		// Show login screen upon gaining focus
		if (hasFocus)
			fragment.checkLogin();
	}
}
