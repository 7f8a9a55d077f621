/*
 * Copies each edit of the exterior vandalism text field into the owning InspectionFragment's
 * inspection while typing. 981: Stores the full text of s, so start, before and count are not
 * used.
 */
package com.evremex.hud.inspections;

import android.text.Editable;
import android.text.TextWatcher;

final class SeventhAnswerTextWatcher implements TextWatcher {

	private InspectionFragment owner;
	
	SeventhAnswerTextWatcher(InspectionFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
	        int after) {

	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
	        int count) {
		// pass along the changed text
		owner.inspection.setExteriorVandalismText(s.toString());
	}

	@Override
	public final void afterTextChanged(Editable s) {

	}

}
