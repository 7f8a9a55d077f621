/*
 * Packs the case search form into an Intent for the search results activity, once the fragment's
 * login check passes. Text fields and spinner selections go in under saved_form keys, and addMode
 * decides which extras apply. A normal search adds status, category, inspection status and the
 * created-date range, while add mode adds only the due-date range. The flag is sent too, so the
 * results activity can tell the two kinds of search apart.
 */
package com.evremex.hud.inspections;

import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;

final class SearchClickListener implements View.OnClickListener {
	// Private members
	private CaseSearchFragment fragment;
	// Constructor
	SearchClickListener(CaseSearchFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public final void onClick(View view) {
		// Check login
		if (fragment.checkLogin()) {
			// Prepare intent to issue search to results activity
			Intent intent = new Intent(fragment.getActivity(),
				CaseSearchResultsActivity.class);
			intent.putExtra("com.evremex.hud.inspections.saved_form_address",
				fragment.addressField.getText().toString());
			intent.putExtra("com.evremex.hud.inspections.saved_form_city",
				fragment.cityField.getText().toString());
			// Each spinner's selected adapter item is cast to CharSequence, so these adapters must
			// hold text items, and the extras are stored as CharSequence rather than String.
			intent.putExtra("com.evremex.hud.inspections.saved_form_state",
				(CharSequence) ((ArrayAdapter<?>)
					fragment.stateSpinner.getAdapter()).getItem(
						fragment.stateSpinner.getSelectedItemPosition()));
			intent.putExtra("com.evremex.hud.inspections.saved_form_zipcode",
				fragment.zipcodeField.getText().toString());
			intent.putExtra("com.evremex.hud.inspections.saved_form_case",
				fragment.caseNumberField.getText().toString());
			if (!fragment.addMode) {
				intent.putExtra(
					"com.evremex.hud.inspections.saved_form_status",
					(CharSequence) ((ArrayAdapter<?>)
						fragment.statusSpinner.getAdapter())
							.getItem(fragment.statusSpinner
								.getSelectedItemPosition()));
			}
			// Type is sent in both modes, unlike the status, category and inspection-status
			// spinners.
			intent.putExtra(
				"com.evremex.hud.inspections.saved_form_type",
				(CharSequence) ((ArrayAdapter<?>)
					fragment.typeSpinner.getAdapter())
						.getItem(fragment.typeSpinner
							.getSelectedItemPosition()));
			if (!fragment.addMode) {
				intent.putExtra(
					"com.evremex.hud.inspections.saved_form_category",
					(CharSequence) ((ArrayAdapter<?>)
						fragment.categorySpinner.getAdapter())
							.getItem(fragment.categorySpinner
								.getSelectedItemPosition()));
				intent.putExtra(
					"com.evremex.hud.inspections.saved_form_inspstatus",
					(CharSequence) ((ArrayAdapter<?>)
						fragment.inspStatusSpinner.getAdapter())
							.getItem(fragment.inspStatusSpinner
								.getSelectedItemPosition()));
				// Date buttons are sent as their displayed text, which may be empty, and are not
				// parsed here.
				intent.putExtra(
					"com.evremex.hud.inspections.saved_form_createdfrom",
					fragment.createdFromButton.getText().toString());
				intent.putExtra("com.evremex.hud.inspections.saved_form_createdto",
					fragment.createdToButton.getText().toString());
			} else {
				intent.putExtra(
					"com.evremex.hud.inspections.saved_form_duefrom",
					fragment.dueFromButton.getText().toString());
				intent.putExtra("com.evremex.hud.inspections.saved_form_dueto",
					fragment.dueToButton.getText().toString());
			}
			intent.putExtra("com.evremex.hud.inspections.case_search_add",
				fragment.addMode);
			fragment.startActivity(intent);
		}
	}
}
