package com.evremex.hud.inspections;

import android.view.View;
import android.widget.AdapterView;

/**
 *         Listener that performs a login check on {@link CaseSearchFragment}
 * 
 */
final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
	
	/**
	 * {@link CaseSearchFragment} holding reference to field
	 */
	private CaseSearchFragment fragment;
	
	/**
	 * Constructor
	 * @param fragment {@link #fragment}
	 */
	SpinnerSelectionListener(final CaseSearchFragment fragment) {
		this.fragment = fragment;
	}
	/**
	 * Android also calls this for the selection made while the spinner is first laid out, so a
	 * check can run as soon as the screen appears.
	 */
	@Override
	public final void onItemSelected(final AdapterView<?> parent, final View view,
			final int pos, final long id) {
		fragment.checkLogin();
	}

	/**
	 * A cleared selection triggers the login check as well.
	 */
	@Override
	public final void onNothingSelected(final AdapterView<?> parent) {
		fragment.checkLogin();
	}
}
