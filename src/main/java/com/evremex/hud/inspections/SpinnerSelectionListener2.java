/*
 * Runs the case search fragment's login check whenever a spinner reports a selection, or reports
 * that nothing is selected.
 */
package com.evremex.hud.inspections;

import android.view.View;
import android.widget.AdapterView;

final class SpinnerSelectionListener2 implements AdapterView.OnItemSelectedListener {
	// Private members
	private CaseSearchFragment fragment;
	// Constructor
	SpinnerSelectionListener2(CaseSearchFragment fragment) {
		this.fragment = fragment;
	}
	// Check login upon spinner selection
	@Override
	public final void onItemSelected(AdapterView<?> parent, View view,
		int position, long id) {
		// Which item was chosen is ignored here.
		fragment.checkLogin();
	}
	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
		fragment.checkLogin();
	}
}
