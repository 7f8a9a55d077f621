package com.evremex.hud.inspections;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Passes edits of the fourth free-form text field of the inspection form to the active
 * inspection.
 */
final class FourthFieldTextWatcher implements TextWatcher {
	/** The inspection form corresponding to the owner tab fragment. */
	private InspectionFragment form;
	
	/**
	 * Creates a new instance of text watcher for the fourth free-form text field based on the
	 * owning inspection form.
	 * 
	 * @param source The inspection form on which this text watcher is based on.
	 */
	FourthFieldTextWatcher(InspectionFragment source) {
		form = source;
	}
	
	/**
	 * Ignores the text before it changes.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Ignore this method.
	}

	/**
	 * Stores the changed text value in the currently active inspection object.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Writes the complete text on each change, including text set by code. form.inspection is
		// read at call time, so it must be non-null and can be swapped between edits.
		form.inspection.setHealthAndSafetyOtherText(s.toString());
	}

	/**
	 * Ignores the text after it changed.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// Ignore this method.
	}
}
