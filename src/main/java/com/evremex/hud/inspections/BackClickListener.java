package com.evremex.hud.inspections;

import android.view.View;

/**
 * Goes back only when logged in. Otherwise the login dialog appears and the press is dropped.
 */
final class BackClickListener implements View.OnClickListener {
	
	private InspectionSearchFragment fragment;
	
	BackClickListener(InspectionSearchFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// check if logged in. if not, prompt for
		// login info and return to onActivityResult
		if (fragment.ensureLoggedIn()) {
			fragment.getActivity().onBackPressed();
		}
	}
}
