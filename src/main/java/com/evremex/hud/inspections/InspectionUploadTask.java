/*
 * Saves the current inspection to the server in the background, updating an existing one or
 * creating a new one. When the call asks for submission, it first uploads every attached photo and
 * sends their XML with the record. The boolean in the first execute argument chooses submission,
 * and progress shows one step per photo plus one for the inspection. On success it sends analytics
 * events, marks the record in progress, keeps or deletes the local attachments and opens
 * InspectionActivity for the saved record. On failure it shows the stored error or a
 * lost-connection message.
 */
package com.evremex.hud.inspections;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.evremex.hud.inspections.attachments.FileCabinet;
import com.evremex.hud.inspections.attachments.ImageUtils;
import com.evremex.hud.inspections.attachments.ServerApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

final class InspectionUploadTask extends AsyncTask<String, Integer, Boolean>{
	private final ProgressDialogFragment progress;

	/**
	 * Supplies the attachment list, the added check and the progress target, while fragment
	 * supplies the activity.
	 */
	private final AttachmentGridFragment inspection;
	private AttachmentGridFragment fragment;
	private String errorMessage;
	/**
	 * Set in the background from the first argument and read afterwards in onPostExecute.
	 */
	private boolean submit;
	/**
	 * On update this comes from the server's g_analytics_value, or is -1 if that value is missing
	 * or not a number. On create it is a 0 to 3 bucket by record age, computed in saveInspection.
	 */
	private long analyticsValue;
	
	/**
	 * Captured once from the file cabinet at construction, so the task keeps working on that
	 * record even if the cabinet's current record changes while it runs.
	 */
	private final Inspection inspectionRecord;
	
	/**
	 * The work runs in saveInspection, which also sets submit and analyticsValue for
	 * onPostExecute.
	 */
	protected final Boolean doInBackground(String... params){
		return saveInspection(params);
	}
	
	protected final void onPostExecute(Boolean success){
		// Nothing happens here, including dismissing the progress dialog, once the fragment is no
		// longer added.
		if (inspection.isAdded()){
			progress.dismiss();
			if (!isCancelled()){
				if (success){
					com.google.android.gms.analytics.Tracker tracker;
					// getInProgress still reflects the state before this save, because
					// markInProgress runs only further down. A new inspection sends save_new with
					// value 1 when submitted and 0 otherwise.
					if (!inspectionRecord.getInProgress()){
						tracker = ((HUDMobileInspectionsApp)fragment.getActivity().getApplication()).getTracker();
						tracker.setScreenName(fragment.getActivity().getString(R.string.category_create_inspection));
						tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder("ui_action", "button_press").setLabel("save_new")
								.setValue(submit ? 1L : 0L).build());
					}
					if (submit){
						/*
						 * 	Send GA event for the submitted inspection
						 */
						tracker = ((HUDMobileInspectionsApp)fragment.getActivity().getApplication()).getTracker();
						tracker.setScreenName(fragment.getActivity().getString(R.string.category_submit_inspection));
						tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder("ui_action", "button_press").setLabel("submit")
								.setValue(analyticsValue).build());
						/*
						 * 	Also track number of attachments only if it is > 0
						 */
						long numberOfAttachments = this.inspection.attachments.size();
						if (numberOfAttachments > 0){
							tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder("ui_action", "button_press").setLabel("attachment")
									.setValue(numberOfAttachments).build());
						}
					}
					// dispatchLocalHits sends the queued events now rather than waiting for the
					// next scheduled dispatch.
					com.google.android.gms.analytics.GoogleAnalytics.getInstance(fragment.getActivity()).dispatchLocalHits();
					// From here the record counts as in progress, so a later save takes the update
					// path in saveInspection.
					inspectionRecord.markInProgress();
					
					// A saved draft keeps its attachments locally; a submitted one has already
					// sent them, so they are deleted.
					if (!submit){
						inspectionRecord.saveAttachments(fragment.getActivity());
					}
					else{
						inspectionRecord.deleteAttachments();
					}
					
					// Opens InspectionActivity on the saved record, with its editable flag taken
					// from the server session.
					Intent intent = new Intent(inspection.getActivity(), InspectionActivity.class);
					intent.putExtra("source_property", inspectionRecord.getProperty().getId());
					intent.putExtra("com.evremex.hud.inspections.inspection_id", inspectionRecord.getInspectionId());
					intent.putExtra("com.evremex.hud.inspections.access_mode", 2);
					intent.putExtra("com.evremex.hud.inspections.cameFromLocal", false);
					intent.putExtra("com.evremex.hud.inspections.editable", ServerApi.getInstance(fragment.getActivity()).isEditable());
					fragment.startActivity(intent);
					Toast.makeText(fragment.getActivity(), "Uploaded Successfully to P260", Toast.LENGTH_SHORT).show();
				}
				else{
					ServerApi.getInstance(fragment.getActivity());
					// A lost connection gets a retry message. Any other failure shows
					// errorMessage, with the server's last error on a second line when non-empty.
					if (ServerApi.isConnectionLost()){
						Toast.makeText(fragment.getActivity(), "Connection was lost. Please retry upload request", Toast.LENGTH_LONG).show();
					}
					else{
						String error = ServerApi.getInstance(fragment.getActivity()).getLastError();
						Toast.makeText(fragment.getActivity(), errorMessage + ((error.length() > 0) ? "\n" + error : ""), Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	
	protected final void onProgressUpdate(Integer... progress){
		// A submit with two photos has a total of 3: steps 0 and 1 show Attachment 1/2 and 2/2,
		// and step 2 shows Inspection. A save without submission publishes only step 0 of 1, which
		// also shows Inspection.
		if (progress[0] == progress[1]-1){
			this.progress.updateProgress(progress[0], progress[1], "Inspection");
		}
		else{
			this.progress.updateProgress(progress[0], progress[1], "Attachment "+(progress[0]+1)+"/"+(progress[1]-1));
		}
	}
	
	public InspectionUploadTask(AttachmentGridFragment fragment,
			AttachmentGridFragment inspectionCallback){
		this.fragment = fragment;
		this.inspection = inspectionCallback;
		this.inspectionRecord = FileCabinet.getInstance(fragment.getActivity()).getCurrent();
		// The dialog is created here and shown in onPreExecute, before the background work starts.
		this.progress = ProgressDialogFragment.newInstance();
	}
	
	protected final void onPreExecute(){
		// The progress dialog targets the callback fragment and cannot be cancelled by the user,
		// so it stays until onPostExecute dismisses it.
		progress.setTargetFragment(inspection, 58);
		progress.setCancelable(false);
		progress.show(fragment.getActivity().getSupportFragmentManager(), "sendInspectionProgress");
	}
	
	private Boolean saveInspection(String... params){
		int progress = 0;
		boolean success = true;
		// Boolean.valueOf is true only for the text true in any letter case; any other value,
		// including null, means save without submitting.
		submit = Boolean.valueOf(params[0]);
		if (submit){
			ArrayList<FileAttachment> attachments = inspection.attachments;
			// Photos go up only on submission, one at a time, and the first failure stops the task
			// with that photo's 1-based number.
			for (int i = 0; i < attachments.size(); i++){
				// run on UI thread
				publishProgress(progress++, attachments.size()+1);
				/*
				 * 	Get file path from Uri and substring last 23 characters
				 */
				Uri path = attachments.get(i).getUri();
				// The path must have at least 23 characters for this substring.
				String fileName = path.getPath().substring(path.getPath().length()-23);
				// Each photo is converted to Base64 and uploaded under its file name; a null
				// conversion or a false upload result each end the loop.
				String image = ImageUtils.convertToBase64(path);
				if (image == null){
					this.errorMessage = "Error saving photo "+(i+1);
					return false;
				}
				success = ServerApi.getInstance(fragment.getActivity()).uploadPhoto(fileName, image);
				if (!success){
					this.errorMessage = "Error saving photo "+(i+1);
					return false;
				}
			}
		}
		// run on UI thread
		publishProgress(progress, 1+(submit ? inspection.attachments.size() : 0));
		/*
		 * 	Convert dates into appropriate format
		 */
		HashMap<String, String> response = null;
		// Dates are sent as two-digit month, two-digit day and four-digit year in the US locale.
		// Only the update's last-changed time also carries hours, minutes and seconds.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
		// An in-progress record is updated under its stored hmy key; otherwise a new one is
		// created and the key is read from the response.
		if (inspectionRecord.getInProgress()){
			SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
			// Arguments are positional and must stay in the order this ServerApi method takes
			// them. The blank strings fill positions this code does not supply, so adding or
			// removing one shifts every later field. The photos' XML is sent only on submission.
			response = ServerApi.getInstance(fragment.getActivity()).updateInspection(String.valueOf(inspectionRecord.getHmyKey()), 
					String.valueOf(inspectionRecord.getProperty().getMyId()), 
					inspectionRecord.getProperty().getCaseNumber(), 
					inspectionRecord.getProperty().getAddress(), 
					inspectionRecord.getType(),
					"", 
					sdf.format(inspectionRecord.getAssignDate()), 
					sdf.format(inspectionRecord.getFsmAssignedDate()), 
					"", 
					sdf.format(inspectionRecord.getFsmAssignedDate()), 
					"",
					Inspection.yesNoLabel(submit), 
					inspectionRecord.getInspectorName().trim(), 
					sdf.format(inspectionRecord.getInspectionDate()), 
					String.valueOf(inspectionRecord.getRoutine()), 
					Inspection.spinnerLabel(inspectionRecord.getVacant()), 
					"", "", "", "", 
					Inspection.spinnerLabel(inspectionRecord.getExteriorSignsSpinner()), 
					Inspection.spinnerLabel(inspectionRecord.getExteriorGarageSpinner()), 
					Inspection.spinnerLabel(inspectionRecord.getExteriorLandscapeSpinner()), 
					Inspection.spinnerLabel(inspectionRecord.getExteriorLockboxSpinner()), 
					inspectionRecord.getExteriorLockboxText().trim(), 
					Inspection.spinnerLabel(inspectionRecord.getExteriorBoardedSpinner()), 
					inspectionRecord.getExteriorBoardedText().trim(), 
					Inspection.spinnerLabel(inspectionRecord.getExteriorWindowsSpinner()), 
					inspectionRecord.getExteriorWindowsText().trim(), 
					Inspection.spinnerLabel(inspectionRecord.getExteriorDoorsSpinner()), 
					inspectionRecord.getExteriorDoorsText().trim(), 
					Inspection.spinnerLabel(inspectionRecord.getExteriorUnlockedSpinner()),
					inspectionRecord.getExteriorUnlockedText().trim(), 
					"", "", "", "", 
					Inspection.spinnerLabel(inspectionRecord.getExteriorVandalismSpinner()), 
					inspectionRecord.getExteriorVandalismText().trim(), 
					Inspection.spinnerLabel(inspectionRecord.getInteriorSignInSpinner()), 
					Inspection.spinnerLabel(inspectionRecord.getInteriorWinterizedSpinner()), 
					Inspection.spinnerLabel(inspectionRecord.getInteriorBroomSpinner()), 
					Inspection.spinnerLabel(inspectionRecord.getInteriorRepairSpinner()), 
					inspectionRecord.getInteriorRepairText().trim(), 
					Inspection.spinnerLabel(inspectionRecord.getInteriorVandalismSpinner()), 
					inspectionRecord.getInteriorVandalismText().trim(), 
					"", "", 
					Inspection.spinnerLabel(inspectionRecord.getInteriorLeaksSpinner()), 
					inspectionRecord.getInteriorLeaksText().trim(), 
					Inspection.spinnerLabel(inspectionRecord.getHealthAndSafetyDefectsSpinner()), 
					inspectionRecord.getHealthAndSafetyDefectsText().trim(), 
					Inspection.spinnerLabel(inspectionRecord.getHealthAndSafetyWireSpinner()), 
					inspectionRecord.getHealthAndSafetyWireText().trim(), 
					Inspection.spinnerLabel(inspectionRecord.getHealthAndSafetyElecSpinner()), 
					inspectionRecord.getHealthAndSafetyElecText().trim(), 
					Inspection.spinnerLabel(inspectionRecord.getHealthAndSafetyGasSpinner()), 
					inspectionRecord.getHealthAndSafetyGasText().trim(), 
					Inspection.spinnerLabel(inspectionRecord.getHealthAndSafetyInPoolSpinner()), 
					inspectionRecord.getHealthAndSafetyInPoolText().trim(), 
					Inspection.spinnerLabel(inspectionRecord.getHealthAndSafetyDeckSpinner()), 
					inspectionRecord.getHealthAndSafetyDeckText().trim(), 
					Inspection.spinnerLabel(inspectionRecord.getHealthAndSafetyTrippingSpinner()), 
					inspectionRecord.getHealthAndSafetyTrippingText().trim(), 
					Inspection.spinnerLabel(inspectionRecord.getHealthAndSafetyRailingSpinner()), 
					inspectionRecord.getHealthAndSafetyRailingText().trim(), 
					Inspection.spinnerLabel(inspectionRecord.getHealthAndSafetyStepsSpinner()), 
					inspectionRecord.getHealthAndSafetyStepsText().trim(), 
					Inspection.spinnerLabel(inspectionRecord.getHealthAndSafetyAbovePoolSpinner()), 
					inspectionRecord.getHealthAndSafetyAbovePoolText().trim(), 
					Inspection.yesNoLabel(inspectionRecord.getHealthAndSafetyRemovedSpinner()), 
					Inspection.spinnerLabel(inspectionRecord.getHealthAndSafetyOtherSpinner()), inspectionRecord.getHealthAndSafetyOtherText().trim(), 
					"", "", "", "", "", "", "", "", 
					"", "", "", "", "", "", "", "", 
					"", "", "", "", "", "", "", "", 
					"", "", "", "", "", "", "", "", 
					"", "", "", "", "", "", "", "", 
					"", "", "", "", "", "", "", "", 
					"", "", "", "", "", "", "", "", 
					"", "", "", "", "", "", "", "", 
					"", "", "", "", "", "", "", "", 
					"", "", "", "", "", "", "", "", 
					"", "", 
					sdf2.format(inspectionRecord.getDtUpdated()), 
					(submit ? inspectionRecord.attachmentsToXml() : ""), 
					""
					);
			if (response != null){
				// A missing or non-numeric g_analytics_value makes Long.valueOf throw, which
				// leaves -1.
				try{analyticsValue = Long.valueOf(response.get("g_analytics_value"));}
				catch (Exception exc){analyticsValue = -1;}

				// The server's status replaces the record's status only when the response includes
				// one.
				if (response.get("inspectionStatus") != null)
					{inspectionRecord.setInspectionStatus(response.get("inspectionStatus"));}
			}
			else{
				// A null response from the server counts as failure.
				success = false;
			}
		}
		else{
			// Unlike the update, creation sends the type first, with no hmy key and no
			// last-changed time.
			response = ServerApi.getInstance(fragment.getActivity()).createInspection(
					inspectionRecord.getType(), 
					String.valueOf(inspectionRecord.getProperty().getMyId()), 
					inspectionRecord.getProperty().getCaseNumber(), 
					inspectionRecord.getProperty().getAddress(), 
					"", 
					sdf.format(inspectionRecord.getAssignDate()), 
					sdf.format(inspectionRecord.getFsmAssignedDate()),
					"", sdf.format(inspectionRecord.getFsmAssignedDate()),
					"", 
					Inspection.yesNoLabel(submit), 
					inspectionRecord.getInspectorName().trim(),
					sdf.format(inspectionRecord.getInspectionDate()), 
					String.valueOf(inspectionRecord.getRoutine()), 
					Inspection.spinnerLabel(inspectionRecord.getVacant()),
					"", "", "", "", 
					Inspection.spinnerLabel(inspectionRecord.getExteriorSignsSpinner()),
					Inspection.spinnerLabel(inspectionRecord.getExteriorGarageSpinner()),
					Inspection.spinnerLabel(inspectionRecord.getExteriorLandscapeSpinner()),
					Inspection.spinnerLabel(inspectionRecord.getExteriorLockboxSpinner()),
					inspectionRecord.getExteriorLockboxText().trim(),
					Inspection.spinnerLabel(inspectionRecord.getExteriorBoardedSpinner()),
					inspectionRecord.getExteriorBoardedText().trim(),
					Inspection.spinnerLabel(inspectionRecord.getExteriorWindowsSpinner()), 
					inspectionRecord.getExteriorWindowsText().trim(), 
					Inspection.spinnerLabel(inspectionRecord.getExteriorDoorsSpinner()), 
					inspectionRecord.getExteriorDoorsText().trim(), 
					Inspection.spinnerLabel(inspectionRecord.getExteriorUnlockedSpinner()), 
					inspectionRecord.getExteriorUnlockedText().trim(),
					"", "", "", "",
					Inspection.spinnerLabel(inspectionRecord.getExteriorVandalismSpinner()),
					inspectionRecord.getExteriorVandalismText().trim(),
					Inspection.spinnerLabel(inspectionRecord.getInteriorSignInSpinner()),
					Inspection.spinnerLabel(inspectionRecord.getInteriorWinterizedSpinner()),
					Inspection.spinnerLabel(inspectionRecord.getInteriorBroomSpinner()),
					Inspection.spinnerLabel(inspectionRecord.getInteriorRepairSpinner()),
					inspectionRecord.getInteriorRepairText().trim(),
					Inspection.spinnerLabel(inspectionRecord.getInteriorVandalismSpinner()),
					inspectionRecord.getInteriorVandalismText().trim(), "", "",
					Inspection.spinnerLabel(inspectionRecord.getInteriorLeaksSpinner()),
					inspectionRecord.getInteriorLeaksText().trim(),
					Inspection.spinnerLabel(inspectionRecord.getHealthAndSafetyDefectsSpinner()),
					inspectionRecord.getHealthAndSafetyDefectsText().trim(),
					Inspection.spinnerLabel(inspectionRecord.getHealthAndSafetyWireSpinner()),
					inspectionRecord.getHealthAndSafetyWireText().trim(),
					Inspection.spinnerLabel(inspectionRecord.getHealthAndSafetyElecSpinner()),
					inspectionRecord.getHealthAndSafetyElecText().trim(),
					Inspection.spinnerLabel(inspectionRecord.getHealthAndSafetyGasSpinner()),
					inspectionRecord.getHealthAndSafetyGasText().trim(),
					Inspection.spinnerLabel(inspectionRecord.getHealthAndSafetyInPoolSpinner()),
					inspectionRecord.getHealthAndSafetyInPoolText().trim(),
					Inspection.spinnerLabel(inspectionRecord.getHealthAndSafetyDeckSpinner()),
					inspectionRecord.getHealthAndSafetyDeckText().trim(),
					Inspection.spinnerLabel(inspectionRecord.getHealthAndSafetyTrippingSpinner()),
					inspectionRecord.getHealthAndSafetyTrippingText().trim(),
					Inspection.spinnerLabel(inspectionRecord.getHealthAndSafetyRailingSpinner()),
					inspectionRecord.getHealthAndSafetyRailingText().trim(),
					Inspection.spinnerLabel(inspectionRecord.getHealthAndSafetyStepsSpinner()),
					inspectionRecord.getHealthAndSafetyStepsText().trim(),
					Inspection.spinnerLabel(inspectionRecord.getHealthAndSafetyAbovePoolSpinner()),
					inspectionRecord.getHealthAndSafetyAbovePoolText().trim(),
					Inspection.yesNoLabel(inspectionRecord.getHealthAndSafetyRemovedSpinner()),
					Inspection.spinnerLabel(inspectionRecord.getHealthAndSafetyOtherSpinner()),
					inspectionRecord.getHealthAndSafetyOtherText().trim(),
					"", "", "", "", "", "", "", "", 
					"", "", "", "", "", "", "", "", 
					"", "", "", "", "", "", "", "", 
					"", "", "", "", "", "", "", "", 
					"", "", "", "", "", "", "", "", 
					"", "", "", "", "", "", "", "", 
					"", "", "", "", "", "", "", "", 
					"", "", "", "", "", "", "", "",
					"", "", "", "", "", "", "", "", 
					"", "", "", "", "", "", "", "", 
					"", "", 
					(submit ? inspectionRecord.attachmentsToXml() : ""), 
					""
					);
			// minutes since the inspection was created (whole minutes)
			Calendar calendar = Calendar.getInstance(Locale.US);
			// The millisecond difference is divided as long values before widening, so partial
			// minutes are dropped. 45 minutes gives 2. 90 minutes gives 90/60 = 1.5 hours, at most
			// 24, so 1. 1500 minutes gives 25 hours, so 0.
			double difference = (calendar.getTimeInMillis()-inspectionRecord.getCreationDate().getTime())/1000/60;
			if (difference <= 30)
				analyticsValue = 3L;
			else if (difference <= 60)
				analyticsValue = 2L;
			else if (difference/60 <= 24)
				analyticsValue = 1L;
			else
				analyticsValue = 0L;
			// The bucket is set even when the response is null; the key and number are stored only
			// when their response values are present.
			if (response != null){
				if (response.get("inspectionHmy") != null)
					inspectionRecord.setHmyKey(Long.valueOf(response.get("inspectionHmy")));
				if (response.get("inspectionNumber") != null)
					inspectionRecord.setInspectionNumber(Integer.valueOf(response.get("inspectionNumber")));
			}
			else{
				success = false;
			}
		}
		// Photo failures have already returned with their own message, so this one covers only the
		// inspection call.
		if (!success){
			this.errorMessage = "Error saving inspection";
		}
		return Boolean.valueOf(success);
	}
	
	@Override
	protected final void onCancelled(){
		super.onCancelled();
	}
}
