package com.evremex.hud.inspections;

import android.view.View;
import android.widget.AdapterView;

/**
 * Event listener object for the vacancy spinner.
 */
final class SpinnerSelectionListener3 implements AdapterView.OnItemSelectedListener {
	/** Reference to the user interface form which registered this listener. */
	private InspectionFragment form;
	
	/**
	 * Creates a new instance of this spinner listener, and sets the field pointing to the user
	 * interface form which registered this listener.
	 * 
	 * @param fragment The Inspection fragment form which registered this listener and all similar
	 *     spinner listeners.
	 */
	SpinnerSelectionListener3(InspectionFragment fragment) {
		form = fragment;
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * <strong>Implementation details: </strong>This implementation stores the selected position as
	 *     the vacancy value of the currently active inspection object.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The raw spinner position is stored, so reordering the entries changes the stored values.
		// InspectionFetchTask keeps a local vacancy only when it is non-zero, so the first entry
		// is never carried over in that merge.
		form.inspection.setVacant(position);
		form.ensureLoggedIn();
	}

	/**
	 * Ignores any events where no selection has been made, but is there because it is required.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Do nothing.
	}
}
