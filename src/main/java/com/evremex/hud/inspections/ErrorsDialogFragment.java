package com.evremex.hud.inspections;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Simple dialog to display validation errors; only has ok button.
 * 
 */
public final class ErrorsDialogFragment extends DialogFragment {

	/**
	 * Initialize the fragment and pass the error list
	 * @param errors List of errors in the current inspection
	 * @return Instance of this dialog fragment with argument populated
	 */
	public static ErrorsDialogFragment newInstance(String errors) {

		Bundle args = new Bundle();
		// onCreateDialog() strips at most one trailing newline from this string before showing it.
		args.putString("com.evremex.hud.inspections.validationerrors", errors);
		
		ErrorsDialogFragment fragment = new ErrorsDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public final Dialog onCreateDialog() {
		// get the list of errors from the arguments
		String errors = getArguments().getString("com.evremex.hud.inspections.validationerrors");
		// if there is a newline at the end, remove it
		if (errors.charAt(errors.length() - 1) == '\n') {
			// Only one trailing '\n' is removed. For example, "A\nB\n" becomes "A\nB", while
			// "A\n\n" keeps one newline.
			errors = errors.substring(0, errors.length() - 1);
		}
		// build the dialog
		return new AlertDialog.Builder(getActivity())
				.setMessage(errors)
				.setTitle("Errors found within form")
				.setPositiveButton(android.R.string.ok, new ErrorsDialogClickListener(this))
				.create();
	}
}
