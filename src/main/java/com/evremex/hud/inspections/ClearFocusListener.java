/*
 * Empties an EditText each time it gains focus, so the user must retype the field; losing focus
 * leaves the text as it is.
 */
package com.evremex.hud.inspections;

import android.view.View;
import android.widget.EditText;

final class ClearFocusListener implements View.OnFocusChangeListener {
	ClearFocusListener(final LoginFragment loginFragment) {
		return;
	}

	@Override
	public final void onFocusChange(final View view, final boolean gainFocus) {
		EditText field;
		
		if (!gainFocus) {
			return;
		}
		
		field = (EditText) view;
		field.setText("");
		
		return;
	}
}
