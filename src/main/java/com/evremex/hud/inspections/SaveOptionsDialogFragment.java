package com.evremex.hud.inspections;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ToggleButton;

/**
 * Dialog fragment offering the save options for an inspection.
 */
public final class SaveOptionsDialogFragment extends android.support.v4.app.DialogFragment {
	/** Reference to the submit after save toggled button. */
	ToggleButton submitToggle;
	
	/** Reference to the save to device option button. */
	RadioButton localRadio;
	
	/** Reference to the save to server option button. */
	private RadioButton remoteRadio;
	
	/**
	 * Creates a new instance of this class and returns it, after passing the quick save indicator
	 * to it.
	 * 
	 * @param quickSave If <code>true</code>, then this fragment is configured as a quick save
	 *     (save to device only) option. Otherwise this fragment is configured as a full save option
	 *     with the save to server button as an additional choice.
	 * @return A new instance of the {@link SaveOptionsDialogFragment} class.
	 */
	public static SaveOptionsDialogFragment newInstance(boolean quickSave) {
		Bundle args = new Bundle();
		args.putBoolean("com.evremex.hud.inspections.quick_save", quickSave);
		SaveOptionsDialogFragment fragment = new SaveOptionsDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Reports the result of this dialog to the target fragment, if there is one. Unless the
	 * dialog was cancelled, the selected options are passed along with the result.
	 * 
	 * @param resultCode The result code passed to the target fragment.
	 */
	void sendResult(int resultCode) {
		if (getTargetFragment() != null) {
			Intent intent = new Intent();
			// On cancel the intent carries no extras, so the receiver gets its getBooleanExtra
			// defaults for both keys.
			if (resultCode != Activity.RESULT_CANCELED) {
				intent.putExtra("com.evremex.hud.inspections.local", localRadio.isChecked());
				// The toggle's checked state is sent whether or not the toggle is enabled.
				intent.putExtra("com.evremex.hud.inspections.submit", submitToggle.isChecked());
			}
			
			getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
		}
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @return A reference to the initialized dialog window, configured and ready for display after
	 *     this method returned.
	 */
	@Override
	public Dialog onCreateDialog() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.fragment_savetoscreen, null);
		Bundle args = getArguments();
		// A missing flag reads as false, which gives the full save layout.
		boolean quickSave = args.getBoolean("com.evremex.hud.inspections.quick_save");
		localRadio = (RadioButton)view.findViewById(R.id.saveToDeviceRadio);
		localRadio.setOnClickListener(new DisableSubmitListener(this));
		remoteRadio = (RadioButton)view.findViewById(R.id.saveToServerRadio);
		remoteRadio.setOnClickListener(new EnableSubmitListener(this));
		// Must be assigned before the dialog is shown, since both radio listeners read this field
		// on every click.
		submitToggle = (ToggleButton)view.findViewById(R.id.submitToggleButton);
		if (quickSave) {
			remoteRadio.setVisibility(RadioButton.GONE);
			// The toggle's parent row is hidden, along with anything else inside it.
			LinearLayout parent = (LinearLayout) submitToggle.getParent();
			parent.setVisibility(LinearLayout.GONE);
		}
		
		Dialog retval = new AlertDialog.Builder(getActivity())
				.setView(view)
				.setTitle(R.string.save_alert_dialog_title)
				.setPositiveButton(R.string.button_save, new ConfirmButtonListener(this))
				.setNegativeButton(android.R.string.cancel, new CancelButtonListener(this))
				.create();
		return retval;
	}
}
