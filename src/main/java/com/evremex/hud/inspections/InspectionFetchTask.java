package com.evremex.hud.inspections;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.evremex.hud.inspections.attachments.ServerApi;

import java.util.ArrayList;

/**
 * Inspection fetch task for this {@link InspectionFragment} UI fragment class. This task fetches
 * the details of an inspection from the server and merges them with the active inspection.
 */
final class InspectionFetchTask extends AsyncTask<String, Void, Inspection> {
	/** Reference to the UI fragment which requested the inspection fetch task. */
	private InspectionFragment fragment;
	
	/** Reference to the UI fragment which registered for the results of the fetch task. */
	private final InspectionFragment listener;
	
	/** If <code>true</code>, then this fetch task was issued while in edit mode. */
	private final boolean isEdit;
	
	/** Progress dialog to show while the fetch is under way. */
	private final ProgressDialogFragment progressDialog;
	
	/**
	 * Creates a new inspection fetch task for this UI fragment. The fetch is performed once the
	 * task is executed with the request parameters.
	 * 
	 * @param fragment Reference to the {@link InspectionFragment} object which created the task.
	 *                    This task object contains an internal reference to this fragment.
	 * @param listener Reference to the {@link InspectionFragment} object which waits for the
	 *                    results of the fetch task. In this case, it could be the same instance.
	 * @param edit If <code>true</code>, then the inspection fetch task was issued while in edit
	 *     mode.
	 */
	public InspectionFetchTask(InspectionFragment fragment, InspectionFragment listener,
			boolean edit) {
		super();
		
		this.fragment = fragment;
		this.listener = listener;
		this.isEdit = edit;
		progressDialog = ProgressDialogFragment.newInstance();
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * <strong>Implementation details: </strong>This method shows the fetch progress dialog during
	 *     the inspection processing, with the listener fragment registered as its target.
	 */
	@Override
	protected void onPreExecute() {
		// 57 is the fetch progress code, distinct from 55 used by the login tasks.
		progressDialog.setTargetFragment(listener, 57);
		progressDialog.show(fragment.getActivity().getSupportFragmentManager(), "getInspectionProgress");
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * <strong>Implementation details: </strong>This method pulls the given parameter string
	 *     out from the String array passed to the method and supplies it to the
	 *     <code>ServerApi</code> object, which communicates between the mobile application and the
	 *     application server. The inspection fetch results are propagated back to the main thread
	 *     for further processing.
	 */
	@Override
	protected Inspection doInBackground(String... inspection) {
		ServerApi serverApi = ServerApi.getInstance(fragment.getActivity());
		// Exactly six parameters are read by position; fewer throw ArrayIndexOutOfBoundsException.
		return serverApi.fetchInspection(inspection[0], inspection[1], inspection[2], inspection[3],
				inspection[4], inspection[5]);
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * <strong>Implementation details: </strong>If the listener fragment is still attached, the
	 *     progress dialog is dismissed. An error message is shown if the fetch failed, with
	 *     server unavailability reported separately. Otherwise the access mode is chosen, the
	 *     fetched inspection is merged with the active inspection, and the saved copy of the active
	 *     inspection is updated.
	 */
	@Override
	protected void onPostExecute(Inspection result) {
		// When this check fails nothing is done: the progress dialog is not dismissed and the
		// result is dropped.
		if (listener.isAdded()) {
			progressDialog.dismiss();
			
			// A cancelled task leaves both the active and the saved inspection unchanged.
			if (! isCancelled()) {
				if (result == null) {
					ServerApi serverApi = ServerApi.getInstance(fragment.getActivity());
					if (serverApi.isServerUnavailable()) {
						Toast.makeText(fragment.getActivity(), "Connection was lost. Please retry edit request",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(fragment.getActivity(), "Inspection fetch failed\n" +
												ServerApi.getInstance(fragment.getActivity()).getLastError(),
												Toast.LENGTH_LONG).show();
					}
					// Returning here skips the saved-copy update, so a failed fetch changes
					// neither inspection.
					return;
				}
				
				/*
				 * Choose between edit mode (1) and view mode (0).
				 */
				if (ServerApi.getInstance(fragment.getActivity()).isEditable()) {
					fragment.accessMode = 1;
				} else {
					fragment.accessMode = 0;
					// In view mode the local creation date and routine override the fetched ones.
					// The local due date and vacancy override them only when set, meaning non-null
					// and non-zero.
					result.setCreationDate(fragment.inspection.getCreationDate());
					result.setRoutine(fragment.inspection.getRoutine());
					if (fragment.inspection.getDueDate() != null) {
						result.setDueDate(fragment.inspection.getDueDate());
					}
					if (fragment.inspection.getVacant() != 0) {
						result.setVacant(fragment.inspection.getVacant());
					}
				}
				
				/*
				 * Merge the inspection result with the currently active inspection instance.
				 */
				if (isEdit) {
					// In edit mode only the two routine lists are taken from the fetched result;
					// nothing else from it is merged.
					fragment.inspection.setRoutineDueDates(result.getRoutineDueDates());
					fragment.inspection.setRoutineHistory(result.getRoutineHistory());
				} else {
					// The fetched copy takes its identity, category, status and reason from the
					// active inspection, so copyFrom below does not replace them with server
					// values.
					result.setInspectionId(fragment.inspection.getInspectionId());
					result.setHmyKey(fragment.inspection.getHmyKey());
					result.setProperty(fragment.inspection.getProperty());
					result.setInspectionCategory(fragment.inspection.getInspectionCategory());
					result.setInspectionStatus(fragment.inspection.getInspectionStatus());
					result.setReasonNotApproved(fragment.inspection.getReasonNotApproved());
					if (fragment.inspection.getAttachments() != null && fragment.inspection.getAttachments().size() > 0) {
						// Local attachments are added after any the fetched inspection already
						// holds.
						for(FileAttachment attachment : (ArrayList<FileAttachment>) fragment.inspection.getAttachments()) {
							result.addAttachment(attachment);
						}
					}
					
					fragment.inspection.copyFrom(result);
				}
				// Runs only after accessMode is set and the merge is complete.
				fragment.updateEditableState();

				// If the host is not that activity type, the error is logged and the saved copy is
				// still updated.
				try {
					((android.support.v7.app.ActionBarActivity)fragment.getActivity()).supportInvalidateOptionsMenu();
				} catch (ClassCastException exception) {
					Log.e("InspectionFragment", "Error casting ActionBarActivity: ", exception);
				}
				// Runs last so the saved copy matches the merged active inspection.
				fragment.savedInspection.copyFrom(fragment.inspection);
			}
		}
	}
}
