package com.evremex.hud.inspections;

import android.view.View;

/**
 *         Listener that performs a login check on {@link CaseSearchFragment}
 *         when the field gains focus
 * 
 */
final class AddressFocusListener implements View.OnFocusChangeListener {
	
	/**
	 * {@link CaseSearchFragment} holding reference to field
	 */
	private CaseSearchFragment fragment;
	
	/**
	 * Constructor
	 * @param fragment {@link #fragment}
	 */
	AddressFocusListener(final CaseSearchFragment fragment) {
		this.fragment = fragment;
	}
	
	 @Override
	 public final void onFocusChange(final View v, final boolean hasFocus) {
		 // Only gaining focus triggers the check, which may open the login dialog. Losing focus
		 // does nothing.
		 if (hasFocus) {
			 fragment.checkLogin();
		 }
	 }
}
