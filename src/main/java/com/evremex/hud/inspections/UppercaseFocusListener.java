package com.evremex.hud.inspections;

import android.view.View;
import android.widget.EditText;

import java.util.Locale;

/**
 * Focus Listener that upper-cases the field's text.
 * 
 * When the field gains focus, the login is checked first.
 * 
 */
final class UppercaseFocusListener implements View.OnFocusChangeListener {

	private InspectionFragment owner;
	
	UppercaseFocusListener(InspectionFragment owner) {
		this.owner = owner;
	}
	
	/**
	 * Upper-casing runs on both gaining and losing focus. Locale.US keeps the result independent
	 * of the device locale.
	 */
	@Override
	public final void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			owner.ensureLoggedIn();
		}
		((EditText) view).setText(((EditText) view).getText().toString().toUpperCase(Locale.US));
	}
}
