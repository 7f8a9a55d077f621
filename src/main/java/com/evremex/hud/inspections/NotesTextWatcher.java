/*
 * Mirrors each edit of the tripping-hazard notes field into the owner's inspection, storing the
 * field's full current text on every change.
 */
package com.evremex.hud.inspections;

import android.text.Editable;
import android.text.TextWatcher;

final class NotesTextWatcher implements TextWatcher {
	
	private InspectionFragment owner;
	
	NotesTextWatcher(InspectionFragment fragment) {
		owner = fragment;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) { }

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		// Unlike the dropdown listeners, this does not call ensureLoggedIn().
		owner.inspection.setHealthAndSafetyTrippingText(s.toString());
	}

	@Override
	public final void afterTextChanged(Editable s) { }
	
	
}
