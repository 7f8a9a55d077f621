/*
 * Clears the case search form, emptying the text fields and date buttons and setting each spinner
 * back to its first entry.
 */
package com.evremex.hud.inspections;

import android.view.View;

final class ResetSearchClickListener implements View.OnClickListener {
	// Private members
	private CaseSearchFragment fragment;
	// Constructor
	ResetSearchClickListener(CaseSearchFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public final void onClick(View view) {
		// Clear all fields
		fragment.addressField.setText("");
		fragment.cityField.setText("");
		fragment.stateSpinner.setSelection(0);
		fragment.zipcodeField.setText("");
		fragment.caseNumberField.setText("");
		fragment.statusSpinner.setSelection(0);
		fragment.typeSpinner.setSelection(0);
		fragment.categorySpinner.setSelection(0);
		fragment.inspStatusSpinner.setSelection(0);
		fragment.createdFromButton.setText("");
		fragment.createdToButton.setText("");
		fragment.dueFromButton.setText("");
		fragment.dueToButton.setText("");
		// Its result is ignored, so the form is cleared whether or not the user is logged in.
		fragment.checkLogin();
	}		
}
