package com.evremex.hud.inspections;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

public final class ExitConfirmDialogFragment extends android.support.v4.app.p {
	public final static ExitConfirmDialogFragment newInstance() {
		Bundle args;
		ExitConfirmDialogFragment result;
		
		args = new Bundle();
		result = new ExitConfirmDialogFragment();

		result.f(args);

		return result;
	}

	@Override
	public final Dialog d() {
		AlertDialog.Builder builder;
		AlertDialog dialog;

		builder = new AlertDialog.Builder(l());
		builder.setTitle("Exit and lose your unsaved progress");
		builder.setPositiveButton(R.string.ok, new ConfirmClickListener(this));
		builder.setNegativeButton(android.R.string.cancel, new CancelClickListener(this));

		dialog = builder.create();

		return dialog;
	}
}
