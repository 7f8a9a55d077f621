package com.evremex.hud.inspections;

import android.util.Log;
import android.view.View;

/**
 * Shows the add-mode search fragment in place of the case list, after the login check.
 */
final class AddInspectionClickListener implements View.OnClickListener {
	// Private members
	private CaseListFragment fragment;
	// Constructor
	AddInspectionClickListener(CaseListFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public final void onClick(View view) {
		// Launch new add inspection fragment if logged in
		if (fragment.ensureLoggedIn()) {
			// Replace current fragment with case search fragment
			android.support.v4.app.FragmentManager fm =
				fragment.getActivity().getSupportFragmentManager();
			fm.findFragmentById(R.id.homefragmentcontainer);
			CaseSearchFragment searchFragment =
				CaseSearchFragment.newInstance(true);
			// Change title
			String menuItem
				= fragment.getActivity().getResources()
				.getStringArray(R.array.drawer_menu_items)[4];
			try {
				((android.support.v7.app.ActionBarActivity)
					fragment.getActivity()).getSupportActionBar()
					.setTitle(menuItem);
			} catch (ClassCastException e) {
				// If the host has another type, the title stays unchanged but the search fragment
				// is still shown.
				Log.e("InProgressInspectionsFragment", "ActionBarActivity cast exception: ", e);
			}
				// Show the search fragment
				fm.beginTransaction()
					.replace(R.id.homefragmentcontainer,
						searchFragment)
					.commit();
		}
	}
}
