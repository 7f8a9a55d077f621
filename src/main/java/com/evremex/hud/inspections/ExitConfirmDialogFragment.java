/*
 * Builds an exit confirmation alert whose OK and Cancel buttons pass the choice on through
 * ConfirmClickListener and CancelClickListener. newInstance gives it an empty argument Bundle. The
 * choice reaches a fragment only if one was set as target before the dialog is shown.
 */
package com.evremex.hud.inspections;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

public final class ExitConfirmDialogFragment extends android.support.v4.app.DialogFragment {
	public final static ExitConfirmDialogFragment newInstance() {
		Bundle args;
		ExitConfirmDialogFragment result;
		
		args = new Bundle();
		result = new ExitConfirmDialogFragment();

		result.setArguments(args);

		return result;
	}

	@Override
	public final Dialog onCreateDialog() {
		AlertDialog.Builder builder;
		AlertDialog dialog;

		builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Exit and lose your unsaved progress");
		builder.setPositiveButton(R.string.ok, new ConfirmClickListener(this));
		builder.setNegativeButton(android.R.string.cancel, new CancelClickListener(this));

		dialog = builder.create();

		return dialog;
	}
}
