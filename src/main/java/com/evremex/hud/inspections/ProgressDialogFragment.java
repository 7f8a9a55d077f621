package com.evremex.hud.inspections;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class ProgressDialogFragment extends DialogFragment {

	private ProgressBar progressBar;
	private TextView messageView;

	public static ProgressDialogFragment newInstance() {
		ProgressDialogFragment fragment = new ProgressDialogFragment();
		return fragment;
	}

	/**
	 * Passes whichButton as the result code with an empty Intent; does nothing when getTargetFragment() returns
	 * null.
	 */
	void sendResult(int whichButton) {
		if (getTargetFragment() != null) {
			Intent intent = new Intent();
			getTargetFragment().onActivityResult(getTargetRequestCode(), whichButton, intent);
		}
	}

	@Override
	public final Dialog onCreateDialog() {
		View view;
    	int which = getTargetRequestCode();

    	// Request codes 58 and 59 show a determinate progress bar with a message.
    	if (which == 58 || which == 59) {
    		// progressBar and messageView are assigned only here, for 58 and 59; for other values
    		// they stay null.
    		view = getActivity().getLayoutInflater().inflate(R.layout.download_progress, null);
    		progressBar = (ProgressBar) view.findViewById(R.id.bundle_progress);
        	messageView = (TextView) view.findViewById(R.id.download_progress_message);
    	} else {
    		view = getActivity().getLayoutInflater().inflate(R.layout.indeterminate_progress, null);
    	}

    	String message;
    	switch (which) {
    	case 55:
    		message = getActivity().getResources().getString(R.string.progress_login);
    		break;
    	case 56:
    		message = getActivity().getResources().getString(R.string.progress_download_attachments);
    		break;
    	case 57:
    		message = getActivity().getResources().getString(R.string.progress_upload_data);
    		break;
    	case 58:
    		message = getActivity().getResources().getString(R.string.progress_download_backup);
    		break;
    	case 59:
    		message = getActivity().getResources().getString(R.string.progress_download_data);
    		break;
    	default:
    		// Any value not listed falls back to the progress_attachments message.
    		message = getActivity().getResources().getString(R.string.progress_attachments);
    	}

    	// Request code 58 cannot be cancelled; all others get a Cancel button.
    	AlertDialog.Builder ab;
    	if (which == 58) {
    		ab = new AlertDialog.Builder(getActivity()).setView(view).setTitle(message).setCancelable(false);
    	} else {
    		ab = new AlertDialog.Builder(getActivity()).setView(view).setTitle(message)
				.setNegativeButton(android.R.string.cancel, new ProgressCancelListener(this));
    	}

    	return ab.create();
	}

	/**
	 * Update the progress bar and message in this ProgressDialogFragment.
	 * @param step - The step of the download process
	 * @param max - The total number of steps in this process
	 * @param message - The message to be displayed for the step.
	 */
	public final void updateProgress(int step, int max, String message) {
		// Example: step 3 of max 12 gives 25.0, which is set as 25. With max 0, double division
		// yields Infinity or NaN rather than throwing.
		double downloadProgressPercent = (double) step / (double) max * 100;
		switch (getTargetRequestCode()) {
		case 58:
			// For 58, the restore-backup text is put before the step message.
			message = getResources().getString(R.string.prog_restore_backup) + message;
			break;
		default:
			break;
		}
		progressBar.setProgress((int) downloadProgressPercent);
		messageView.setText(message);
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Cancelling the dialog reports RESULT_CANCELED, the same as the Cancel button. 58 is not
		// cancelable, so it never reaches this.
		sendResult(Activity.RESULT_CANCELED);
	}

}
