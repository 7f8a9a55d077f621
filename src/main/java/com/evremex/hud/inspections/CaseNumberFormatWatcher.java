/*
 * Keeps a case number field in the form of three characters, a dash, then the rest, rewriting the
 * fragment's field after an edit and then moving the cursor to its end.
 */
package com.evremex.hud.inspections;

import android.text.Editable;
import android.text.TextWatcher;

final class CaseNumberFormatWatcher implements TextWatcher {
	// Private members
	final CaseSearchFragment fragment;
	// Constructor
	CaseNumberFormatWatcher(CaseSearchFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public final void afterTextChanged(Editable s) {
		String text = s.toString();
		boolean reformat = false;
		StringBuilder sb = new StringBuilder();
		// Drops every dash and inserts one after the third kept character. For example, "1234-5"
		// becomes "123-45".
		if (text.contains("-") && text.indexOf("-") != 3) {
			reformat = true;
			for (int i = 0; i < text.length(); i++) {
				if (text.charAt(i) != '-') {
					if (sb.length() == 3) {
						sb.append("-");
						sb.append(text.charAt(i));
					} else {
						sb.append(text.charAt(i));
					}
				}
			}
			text = sb.toString();
		} else if (text.length() > 3 && !text.contains("-")) {
			reformat = true;
			text = sb.append(text.substring(0, 3))
				.append("-")
				.append(text.substring(3)).toString();
		}
		// setText fires this watcher again, but the new text has its first dash at index 3 or no
		// dash within three characters, so that pass changes nothing.
		if (reformat) {
			fragment.caseNumberField.setText(text);
			// Posted so the cursor move runs only after setText has finished.
			fragment.caseNumberField.post(new SelectEndRunnable(this));
		}
	}
	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
		int after) {}
	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
		int count) {}
}
