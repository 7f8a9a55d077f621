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

/**
 * Sends the current inspection to the server, creating it or updating it. When params[0] is "true"
 * it first uploads the attachment photos and sends the inspection as submitted.
 */
final class InspectionUploadTask extends AsyncTask<String, Integer, Boolean>{
	private final ProgressDialogFragment progress;

	private final AttachmentGridFragment inspection;
	private AttachmentGridFragment fragment;
	private String errorMessage;
	private boolean submit;
	private long analyticsValue;
	
	/**
	 * Read once in the constructor, so switching FileCabinet to a different current record later
	 * does not reach this task.
	 */
	private final Inspection inspectionRecord;
	
	protected final Boolean doInBackground(String... params){
		// On any failure saveInspection returns false and leaves errorMessage set.
		return saveInspection(params);
	}
	
	protected final void onPostExecute(Boolean success){
		if (inspection.n()){
			progress.a();
			if (!isCancelled()){
				if (success){
					com.google.android.gms.b.k tracker;
					// The create event fires only for a record that was not already in progress.
					// Its value is 1 for submit and 0 for a plain save.
					if (!inspectionRecord.getInProgress()){
						tracker = ((HUDMobileInspectionsApp)fragment.l().getApplication()).getTracker();
						tracker.a(fragment.l().getString(R.string.category_create_inspection));
						tracker.a(new com.google.android.gms.b.f("ui_action", "button_press").a("save_new")
								.a(submit ? 1L : 0L).a());
					}
					// analyticsValue comes from the server response on update, or from the age
					// bucket on create.
					if (submit){
						/*
						 * 	Send GA event for the submitted inspection
						 */
						tracker = ((HUDMobileInspectionsApp)fragment.l().getApplication()).getTracker();
						tracker.a(fragment.l().getString(R.string.category_submit_inspection));
						tracker.a(new com.google.android.gms.b.f("ui_action", "button_press").a("submit")
								.a(analyticsValue).a());
						/*
						 * 	Also track number of attachments only if it is > 0
						 */
						long numberOfAttachments = this.inspection.attachments.size();
						if (numberOfAttachments > 0){
							tracker.a(new com.google.android.gms.b.f("ui_action", "button_press").a("attachment")
									.a(numberOfAttachments).a());
						}
					}
					com.google.android.gms.b.c.a(fragment.l()).e();
					// Runs on both paths, and before the local save on the draft path.
					inspectionRecord.markUploaded();
					
					// A plain save keeps the record and its attachments locally. A submit drops
					// the attachments, because its photos were uploaded first.
					if (!submit){
						inspectionRecord.save(fragment.l());
					}
					else{
						inspectionRecord.deleteAttachments();
					}
					
					Intent intent = new Intent(inspection.l(), InspectionActivity.class);
					intent.putExtra("source_property", inspectionRecord.getProperty().getHmy());
					intent.putExtra("com.evremex.hud.inspections.inspection_id", inspectionRecord.getInspectionId());
					intent.putExtra("com.evremex.hud.inspections.access_mode", 2);
					intent.putExtra("com.evremex.hud.inspections.cameFromLocal", false);
					// The editable flag is taken from ServerApi at the moment of navigation.
					intent.putExtra("com.evremex.hud.inspections.editable", ServerApi.getInstance(fragment.l()).isEditable());
					fragment.a(intent);
					Toast.makeText(fragment.l(), "Uploaded Successfully to P260", Toast.LENGTH_SHORT).show();
				}
				else{
					ServerApi.getInstance(fragment.l());
					if (ServerApi.isConnectionLost()){
						Toast.makeText(fragment.l(), "Connection was lost. Please retry upload request", Toast.LENGTH_LONG).show();
					}
					else{
						String error = ServerApi.getInstance(fragment.l()).getLastError();
						Toast.makeText(fragment.l(), errorMessage + ((error.length() > 0) ? "\n" + error : ""), Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	
	protected final void onProgressUpdate(Integer... progress){
		// The total is attachments+1 when submitting and 1 otherwise. A plain save therefore shows
		// only "Inspection" at step 0 of 1.
		if (progress[0] == progress[1]-1){
			this.progress.setProgress(progress[0], progress[1], "Inspection");
		}
		else{
			this.progress.setProgress(progress[0], progress[1], "Attachment "+(progress[0]+1)+"/"+(progress[1]-1));
		}
	}
	
	public InspectionUploadTask(AttachmentGridFragment fragment,
			AttachmentGridFragment inspectionCallback){
		this.fragment = fragment;
		this.inspection = inspectionCallback;
		this.inspectionRecord = FileCabinet.getInstance(fragment.l()).getCurrent();
		this.progress = ProgressDialogFragment.newInstance();
	}
	
	protected final void onPreExecute(){
		progress.a(inspection, 58);
		progress.a(false);
		progress.a(fragment.l().e(), "sendInspectionProgress");
	}
	
	private Boolean saveInspection(String... params){
		int progress = 0;
		boolean success = true;
		// Boolean.valueOf(String) is true only for "true" in any case. Any other string, or null,
		// means save without submit.
		submit = Boolean.valueOf(params[0]);
		// Photos are uploaded only on submit. A plain save sends just the inspection fields.
		if (submit){
			ArrayList<FileAttachment> attachments = inspection.attachments;
			for (int i = 0; i < attachments.size(); i++){
				// run on UI thread
				publishProgress(progress++, attachments.size()+1);
				/*
				 * 	Get file path from Uri and substring last 23 characters
				 */
				Uri path = attachments.get(i).getUri();
				// A path shorter than 23 characters throws StringIndexOutOfBoundsException here.
				String fileName = path.getPath().substring(path.getPath().length()-23);
				String image = ImageUtils.convertToBase64(path);
				if (image == null){
					this.errorMessage = "Error saving photo "+(i+1);
					// Returns before the inspection is sent. Photos uploaded earlier in the loop
					// stay on the server.
					return false;
				}
				success = ServerApi.getInstance(fragment.l()).uploadPhoto(fileName, image);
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
		// Locale.US keeps the digits and separators fixed whatever the device locale. sdf2 adds
		// the time and is used only for the last-updated field.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
		// In-progress records are updated by their hmy key; all others are created.
		if (inspectionRecord.getInProgress()){
			SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
			// Every argument is positional. The empty strings hold the places of fields not sent,
			// so adding or dropping one shifts every later field.
			response = ServerApi.getInstance(fragment.l()).updateInspection(String.valueOf(inspectionRecord.getHmyKey()), 
					String.valueOf(inspectionRecord.getProperty().getNumber()), 
					inspectionRecord.getProperty().getCode(), 
					inspectionRecord.getProperty().getName(), 
					inspectionRecord.getUniqueId(),
					"", 
					sdf.format(inspectionRecord.getAssignDate()), 
					sdf.format(inspectionRecord.getFsmAssignedDate()), 
					"", 
					sdf.format(inspectionRecord.getFsmAssignedDate()), 
					"",
					Inspection.yesNoLabel(submit), 
					inspectionRecord.getComments().trim(), 
					sdf.format(inspectionRecord.getInspectionDate()), 
					String.valueOf(inspectionRecord.getRoutine()), 
					Inspection.spinnerLabel(inspectionRecord.getVacant()), 
					"", "", "", "", 
					Inspection.spinnerLabel(inspectionRecord.getQuestion1()), 
					Inspection.spinnerLabel(inspectionRecord.getQuestion2()), 
					Inspection.spinnerLabel(inspectionRecord.getQuestion3()), 
					Inspection.spinnerLabel(inspectionRecord.getQuestion4()), 
					inspectionRecord.getQuestion4Comment().trim(), 
					Inspection.spinnerLabel(inspectionRecord.getQuestion5()), 
					inspectionRecord.getQuestion5Comment().trim(), 
					Inspection.spinnerLabel(inspectionRecord.getQuestion6()), 
					inspectionRecord.getQuestion6Comment().trim(), 
					Inspection.spinnerLabel(inspectionRecord.getQuestion7()), 
					inspectionRecord.getQuestion7Comment().trim(), 
					Inspection.spinnerLabel(inspectionRecord.getQuestion8()),
					inspectionRecord.getQuestion8Comment().trim(), 
					"", "", "", "", 
					Inspection.spinnerLabel(inspectionRecord.getQuestion9()), 
					inspectionRecord.getQuestion9Comment().trim(), 
					Inspection.spinnerLabel(inspectionRecord.getQuestion10()), 
					Inspection.spinnerLabel(inspectionRecord.getQuestion11()), 
					Inspection.spinnerLabel(inspectionRecord.getQuestion12()), 
					Inspection.spinnerLabel(inspectionRecord.getQuestion13()), 
					inspectionRecord.getQuestion13Comment().trim(), 
					Inspection.spinnerLabel(inspectionRecord.getQuestion14()), 
					inspectionRecord.getQuestion14Comment().trim(), 
					"", "", 
					Inspection.spinnerLabel(inspectionRecord.getQuestion15()), 
					inspectionRecord.getQuestion15Comment().trim(), 
					Inspection.spinnerLabel(inspectionRecord.getQuestion16()), 
					inspectionRecord.getQuestion16Comment().trim(), 
					Inspection.spinnerLabel(inspectionRecord.getQuestion17()), 
					inspectionRecord.getQuestion17Comment().trim(), 
					Inspection.spinnerLabel(inspectionRecord.getQuestion18()), 
					inspectionRecord.getQuestion18Comment().trim(), 
					Inspection.spinnerLabel(inspectionRecord.getQuestion19()), 
					inspectionRecord.getQuestion19Comment().trim(), 
					Inspection.spinnerLabel(inspectionRecord.getQuestion20()), 
					inspectionRecord.getQuestion20Comment().trim(), 
					Inspection.spinnerLabel(inspectionRecord.getQuestion21()), 
					inspectionRecord.getQuestion21Comment().trim(), 
					Inspection.spinnerLabel(inspectionRecord.getQuestion22()), 
					inspectionRecord.getQuestion22Comment().trim(), 
					Inspection.spinnerLabel(inspectionRecord.getQuestion23()), 
					inspectionRecord.getQuestion23Comment().trim(), 
					Inspection.spinnerLabel(inspectionRecord.getQuestion24()), 
					inspectionRecord.getQuestion24Comment().trim(), 
					Inspection.spinnerLabel(inspectionRecord.getQuestion25()), 
					inspectionRecord.getQuestion25Comment().trim(), 
					Inspection.yesNoLabel(inspectionRecord.getQuestion26()), 
					Inspection.spinnerLabel(inspectionRecord.getQuestion27()), inspectionRecord.getQuestion27Comment().trim(), 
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
					sdf2.format(inspectionRecord.getLastUpdated()), 
					(submit ? inspectionRecord.getSubmissionText() : ""), 
					""
					);
			if (response != null){
				// A missing or non-numeric g_analytics_value makes Long.valueOf throw, and the
				// value becomes -1.
				try{analyticsValue = Long.valueOf(response.get("g_analytics_value"));}
				catch (Exception exc){analyticsValue = -1;}

				// The local status changes only when the server returns one.
				if (response.get("inspectionStatus") != null)
					{inspectionRecord.setInspectionStatus(response.get("inspectionStatus"));}
			}
			else{
				// A null response is the only failure signal on this path.
				success = false;
			}
		}
		else{
			// Positional like the update call, but it starts with the unique id, has no hmy key,
			// and has no last-updated date.
			response = ServerApi.getInstance(fragment.l()).createInspection(
					inspectionRecord.getUniqueId(), 
					String.valueOf(inspectionRecord.getProperty().getNumber()), 
					inspectionRecord.getProperty().getCode(), 
					inspectionRecord.getProperty().getName(), 
					"", 
					sdf.format(inspectionRecord.getAssignDate()), 
					sdf.format(inspectionRecord.getFsmAssignedDate()),
					"", sdf.format(inspectionRecord.getFsmAssignedDate()),
					"", 
					Inspection.yesNoLabel(submit), 
					inspectionRecord.getComments().trim(),
					sdf.format(inspectionRecord.getInspectionDate()), 
					String.valueOf(inspectionRecord.getRoutine()), 
					Inspection.spinnerLabel(inspectionRecord.getVacant()),
					"", "", "", "", 
					Inspection.spinnerLabel(inspectionRecord.getQuestion1()),
					Inspection.spinnerLabel(inspectionRecord.getQuestion2()),
					Inspection.spinnerLabel(inspectionRecord.getQuestion3()),
					Inspection.spinnerLabel(inspectionRecord.getQuestion4()),
					inspectionRecord.getQuestion4Comment().trim(),
					Inspection.spinnerLabel(inspectionRecord.getQuestion5()),
					inspectionRecord.getQuestion5Comment().trim(),
					Inspection.spinnerLabel(inspectionRecord.getQuestion6()), 
					inspectionRecord.getQuestion6Comment().trim(), 
					Inspection.spinnerLabel(inspectionRecord.getQuestion7()), 
					inspectionRecord.getQuestion7Comment().trim(), 
					Inspection.spinnerLabel(inspectionRecord.getQuestion8()), 
					inspectionRecord.getQuestion8Comment().trim(),
					"", "", "", "",
					Inspection.spinnerLabel(inspectionRecord.getQuestion9()),
					inspectionRecord.getQuestion9Comment().trim(),
					Inspection.spinnerLabel(inspectionRecord.getQuestion10()),
					Inspection.spinnerLabel(inspectionRecord.getQuestion11()),
					Inspection.spinnerLabel(inspectionRecord.getQuestion12()),
					Inspection.spinnerLabel(inspectionRecord.getQuestion13()),
					inspectionRecord.getQuestion13Comment().trim(),
					Inspection.spinnerLabel(inspectionRecord.getQuestion14()),
					inspectionRecord.getQuestion14Comment().trim(), "", "",
					Inspection.spinnerLabel(inspectionRecord.getQuestion15()),
					inspectionRecord.getQuestion15Comment().trim(),
					Inspection.spinnerLabel(inspectionRecord.getQuestion16()),
					inspectionRecord.getQuestion16Comment().trim(),
					Inspection.spinnerLabel(inspectionRecord.getQuestion17()),
					inspectionRecord.getQuestion17Comment().trim(),
					Inspection.spinnerLabel(inspectionRecord.getQuestion18()),
					inspectionRecord.getQuestion18Comment().trim(),
					Inspection.spinnerLabel(inspectionRecord.getQuestion19()),
					inspectionRecord.getQuestion19Comment().trim(),
					Inspection.spinnerLabel(inspectionRecord.getQuestion20()),
					inspectionRecord.getQuestion20Comment().trim(),
					Inspection.spinnerLabel(inspectionRecord.getQuestion21()),
					inspectionRecord.getQuestion21Comment().trim(),
					Inspection.spinnerLabel(inspectionRecord.getQuestion22()),
					inspectionRecord.getQuestion22Comment().trim(),
					Inspection.spinnerLabel(inspectionRecord.getQuestion23()),
					inspectionRecord.getQuestion23Comment().trim(),
					Inspection.spinnerLabel(inspectionRecord.getQuestion24()),
					inspectionRecord.getQuestion24Comment().trim(),
					Inspection.spinnerLabel(inspectionRecord.getQuestion25()),
					inspectionRecord.getQuestion25Comment().trim(),
					Inspection.yesNoLabel(inspectionRecord.getQuestion26()),
					Inspection.spinnerLabel(inspectionRecord.getQuestion27()),
					inspectionRecord.getQuestion27Comment().trim(),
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
					(submit ? inspectionRecord.getSubmissionText() : ""), 
					""
					);
			// minutes since the inspection was created (whole minutes)
			Calendar calendar = Calendar.getInstance(Locale.US);
			// The long division runs before the conversion to double, so this is whole minutes
			// (150,000 ms gives 2). Up to 30 minutes gives 3, up to 60 gives 2, up to 24 hours
			// (1440 minutes) gives 1, and anything older gives 0. For example, 90 minutes is 1.5
			// hours and gives 1.
			double difference = (calendar.getTimeInMillis()-inspectionRecord.getCreationDate().getTime())/1000/60;
			// The bucket is computed even when the response is null.
			if (difference <= 30)
				analyticsValue = 3L;
			else if (difference <= 60)
				analyticsValue = 2L;
			else if (difference/60 <= 24)
				analyticsValue = 1L;
			else
				analyticsValue = 0L;
			if (response != null){
				// Each server id is stored only when the response contains it.
				if (response.get("inspectionHmy") != null)
					inspectionRecord.setHmyKey(Long.valueOf(response.get("inspectionHmy")));
				if (response.get("inspectionNumber") != null)
					inspectionRecord.setInspectionNumber(Integer.valueOf(response.get("inspectionNumber")));
			}
			else{
				success = false;
			}
		}
		// This one message covers both the create and update paths. Photo failures set their own
		// message and return earlier.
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
