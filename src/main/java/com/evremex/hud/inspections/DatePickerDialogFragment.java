package com.evremex.hud.inspections;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker dialog that passes the chosen date back through DateOkListener. The value of getTargetRequestCode()
 * picks the title: 10 and 11 for created from and to, 12 and 13 for due from and to, and any
 * other value for a generic title.
 */
public final class DatePickerDialogFragment extends DialogFragment {
	
	Date date;
	
	public static DatePickerDialogFragment newInstance(Date date) {
		Bundle args = new Bundle();
		args.putSerializable("com.evremex.hud.inspections.date", date);
		DatePickerDialogFragment f = new
				DatePickerDialogFragment();
		f.setArguments(args);
		return f;
	}

	void sendResult(int code) {
		if (getTargetFragment() != null) {
			getTargetFragment().onActivityResult(getTargetRequestCode(), code, new Intent());
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog() {
		DatePicker datePicker;
		
		// DateChangeListener rewrites this argument on every change, so this read picks up the
		// last date chosen.
		date = (Date)getArguments().getSerializable("com.evremex.hud.inspections.date");
		
		// initialize Calendar
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		
		// inflate date picker layout
		View dateDialog = getActivity().getLayoutInflater()
				.inflate(R.layout.date_picker, null);
		
		// set change listener
		datePicker = (DatePicker)dateDialog.findViewById(R.id.picker);
		datePicker.init(year, month, day, new DateChangeListener(this));
		
		// set dialog title
		String title;
		switch (getTargetRequestCode()) {
			case 10:
				title = getActivity().getResources().getString(R.string.title_created_from);
				break;
			case 11:
				title = getActivity().getResources().getString(R.string.title_created_to);
				break;
			case 12:
				title = getActivity().getResources().getString(R.string.title_due_from);
				break;
			case 13:
				title = getActivity().getResources().getString(R.string.title_due_to);
				break;
			default:
				title = getActivity().getResources().getString(R.string.title_select_date);
				break;
		}
		
		// build dialog
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		// Values of getTargetRequestCode() below 10 get a cancel negative button, and 10 and above get a clear-filter
		// button.
		return b.setView(dateDialog)
			.setTitle(title)
			.setNegativeButton((getTargetRequestCode()<10)?
					R.string.title_cancel_time:R.string.title_clear_filter, 
					new DateNegativeListener(this))
			.setPositiveButton(android.R.string.ok, 
					new DateOkListener(this))
			.create();

	}
}
