/*
 * Copies the full current text of the caption field into the owner's attachment on each change.
 */
package com.evremex.hud.inspections;

import android.text.Editable;
import android.text.TextWatcher;

final class NotesTextWatcherTwo implements TextWatcher {
	
	private AttachmentFragment owner;
	
	NotesTextWatcherTwo(AttachmentFragment fragment) {
		owner = fragment;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) { }

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		// s holds the whole text after the change, not just the inserted part.
		owner.attachment.setCaption(s.toString());
	}

	@Override
	public final void afterTextChanged(Editable s) { }
	
	
}
