package com.evremex.hud.inspections;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Passes edits of the second free-form text field of the inspection form to the active
 * inspection.
 */
final class SecondFieldTextWatcher implements TextWatcher {
	/** The inspection form corresponding to the owner tab fragment. */
	private InspectionFragment form;
	
	/**
	 * Creates a new instance of text watcher for the second free-form text field based on the
	 * owning inspection form.
	 * 
	 * @param source The inspection form on which this text watcher is based on.
	 */
	SecondFieldTextWatcher(InspectionFragment source) {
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
		// Stores the full text on each change, including programmatic setText calls.
		// form.inspection is looked up per call, so it must be non-null and may change between
		// edits.
		form.inspection.setHealthAndSafetyStepsText(s.toString());
	}

	/**
	 * Ignores the text after it changed.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// Ignore this method.
	}
}
