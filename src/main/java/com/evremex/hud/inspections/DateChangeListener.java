/*
 * Keeps the date picked in a DatePickerDialogFragment current, both in the field that
 * DateOkListener sends back and in the arguments that onCreateDialog reads.
 */
package com.evremex.hud.inspections;

import android.widget.DatePicker;

import java.util.GregorianCalendar;

final class DateChangeListener implements DatePicker.OnDateChangedListener {
	
	private DatePickerDialogFragment fragment;
	
	DateChangeListener(DatePickerDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
        // monthOfYear is zero-based in both DatePicker and Calendar, and the time of day is left
        // at midnight in the default zone.
        GregorianCalendar c = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        
        // update date
        fragment.date = c.getTime();
        
        // save date back
        fragment.getArguments().putSerializable("com.evremex.hud.inspections.date", fragment.date);
	}
}
