package com.evremex.hud.inspections;

import android.view.View;
import android.widget.RadioButton;

/**
 * Event handler class for the save to server radio button within the save dialog. When this
 * {@link RadioButton} is checked, the submit toggle button is enabled.
 */
final class EnableSubmitListener implements View.OnClickListener {
	/** Reference to the save options dialog owner of the radio buttons. */
	private SaveOptionsDialogFragment owner;
	
	/**
	 * Creates a new instance of this radio button event listener, and assigns the owner dialog
	 * reference to the object being created.
	 * 
	 * @param dialog The save options dialog which owns the targeted radio button.
	 */
	EnableSubmitListener(SaveOptionsDialogFragment dialog) {
		owner = dialog;
	}

	/**
	 * Enables the toggle button option for submitting the inspection case after saving.
	 */
	@Override
	public void onClick(View view) {
		// The cast holds only because this listener is attached to the save to server RadioButton.
		RadioButton radio = (RadioButton) view;
		// Enabling restores the toggle with whatever checked state it kept while it was disabled.
		if (radio.isChecked()) {
			owner.submitToggle.setEnabled(true);
		}
	}
}
