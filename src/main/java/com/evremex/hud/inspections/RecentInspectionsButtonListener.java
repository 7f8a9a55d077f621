package com.evremex.hud.inspections;

import android.util.Log;
import android.view.View;

import com.evremex.hud.inspections.attachments.ServerApi;

/**
 * Event handler class for the inspection look up button. When this button is pressed, the user is
 * directed to the inspection selection screen.
 */
final class RecentInspectionsButtonListener implements View.OnClickListener {
	/** Owner fragment of the Look up button. */
	private RecentInspectionsFragment owner;
	
	/**
	 * Creates a new instance of this class, and assigns a reference to the owner of this button.
	 * 
	 * @param fragment Reference to the {@link RecentInspectionsFragment} owner of this button.
	 */
	RecentInspectionsButtonListener(RecentInspectionsFragment fragment) {
		this.owner = fragment;
	}
	
	/**
	 * Transitions the user from this screen to the inspection selection screen.
	 */
	@Override
	public void onClick(View view) {
		// Without a session, nothing happens beyond the login prompt that ensureLoggedIn may show.
		boolean loggedIn = owner.ensureLoggedIn();
		if (loggedIn) {
			android.support.v4.app.FragmentManager fragmentManager = owner.getActivity().getSupportFragmentManager();
			fragmentManager.findFragmentById(R.id.homefragmentcontainer);
			
			android.support.v4.app.Fragment listFragment;
			ServerApi serverApi = ServerApi.getInstance(owner.getActivity());
			// Connectivity is checked at click time, so the mode chosen here can differ from the
			// button label set when the view was created.
			if (! serverApi.isOnline()) {
				listFragment = CaseListFragment2.newInstance();
			} else {
				listFragment = CaseSearchFragment.newInstance(false);
			}
			
			// The header is the entry at index 4, so dpn_list_items needs at least five items.
			String header = owner.getActivity().getResources().getStringArray(R.array.dpn_list_items)[4];
			// If the host is not that activity type, the title is left unchanged and the
			// navigation still proceeds.
			try {
				((android.support.v7.app.ActionBarActivity)owner.getActivity()).getSupportActionBar().setTitle(header);
			} catch (ClassCastException exception) {
				Log.e("RecentInspectionsFragment", "ActionBarActivity cast exception: ", exception);
			}
			
			fragmentManager.beginTransaction().replace(R.id.homefragmentcontainer, listFragment).commit();
		}
	}
}
