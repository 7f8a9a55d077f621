package com.evremex.hud.inspections;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

/**
 * Event listener object for the due date spinners.
 */
final class DueDateSpinnerListener implements AdapterView.OnItemSelectedListener {
	/** Reference to the user interface form which registered this listener. */
	private InspectionFragment form;
	
	/**
	 * Creates a new instance of this spinner listener, and sets the field pointing to the user
	 * interface form which registered this listener.
	 * 
	 * @param fragment The Inspection fragment form which registered this listener and all similar
	 *     spinner listeners.
	 */
	DueDateSpinnerListener(InspectionFragment fragment) {
		form = fragment;
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * <strong>Implementation details: </strong>This implementation simply looks up the matching
	 *     routine from the spinner, and assigns it to the currently active inspection object. It
	 *     additionally looks up the matching due date, and assigns it to the inspection object as
	 *     well.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// Uses the default locale's default date style, so the stored due date strings must be in
		// that same format to parse.
		DateFormat df = DateFormat.getDateInstance();
		// Spinner entries must be Strings for this cast.
		String selectedDate = (String)parent.getItemAtPosition(pos);
		// The index into the due dates is reused for the routine history, so both lists must stay
		// parallel: entry n of one matches entry n of the other.
		int position = form.inspection.getRoutineDueDates().indexOf(selectedDate);
		if (position >= 0) {
			form.inspection.setRoutine(((Long) form.inspection.getRoutineHistory().get(position)).longValue());
			
			try {
				// If parsing fails, the routine above is already set while the previous due date
				// is kept.
				Date dueDate = df.parse((String) form.inspection.getRoutineDueDates().get(position));
				form.inspection.setDueDate(dueDate);
			} catch (ParseException exception) {
				Log.e("InspectionFragment", "Error parsing date: ", exception);
			}
		} else {
			// A label not found in the list clears the routine to -1 and the due date to null.
			form.inspection.setRoutine(-1L);
			form.inspection.setDueDate((Date) null);
			Log.wtf("InspectionFragment", "Error in the due date spinner: " + position);
		}

		form.ensureLoggedIn();
	}

	/**
	 * Ignore any no-item-selection events.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Do nothing.
	}
}
