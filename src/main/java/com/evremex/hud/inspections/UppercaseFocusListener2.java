/*
 * When an EditText loses focus, its text is replaced with an upper-cased copy using US locale
 * rules, so the result does not depend on the device language.
 */
package com.evremex.hud.inspections;

import android.view.View;
import android.widget.EditText;

import java.util.Locale;

final class UppercaseFocusListener2 implements View.OnFocusChangeListener {
	UppercaseFocusListener2(final LoginFragment loginFragment) {
		return;
	}

	@Override
	public final void onFocusChange(final View view, final boolean gainFocus) {
		EditText field;
		String uppercaseString;

		if (gainFocus) {
			return;
		}
		
		field = (EditText) view;
		uppercaseString = field.getText().toString().toUpperCase(
				Locale.US);
		field.setText(uppercaseString);
		
		return;
	}
}
