/*
 * Uploads each photo in the grid fragment's attachment list in the background. It then creates one
 * server attachment for the current inspection, whose record lists every photo's caption and
 * uploaded file name. A non-cancelable progress dialog shows one step per photo plus a final step
 * for the record. On success it sends an analytics event, deletes the local attachments and
 * switches to a Server action bar tab; on failure it reports the stored message or a lost
 * connection.
 */
package com.evremex.hud.inspections;

import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.widget.Toast;

import com.evremex.hud.inspections.attachments.FileCabinet;
import com.evremex.hud.inspections.attachments.ImageUtils;
import com.evremex.hud.inspections.attachments.ServerApi;

final class AttachmentUploadTask extends AsyncTask<Void, Integer, Boolean>{
	private final ProgressDialogFragment progress;
	
	/**
	 * This reference supplies the attachment list, the added check and the progress dialog's
	 * target, while fragment supplies the activity.
	 */
	private final AttachmentGridFragment inspection;
	private AttachmentGridFragment fragment;
	private String errorMessage;
	
	protected final Boolean doInBackground(Void... nullparams){
		int progress = 0;
		boolean success = true;
		StringBuilder record = new StringBuilder();
		// With no attachments, nothing is sent and the task reports success.
		if (inspection.attachments.size() > 0) {
			record.append("&lt;photos&gt;");
			for (FileAttachment p : (java.util.List<FileAttachment>) inspection.attachments){
				publishProgress(progress++, inspection.attachments.size()+1);
				Uri path = p.getUri();
				// The last 23 characters of the photo's path form the file name, so each path must
				// be at least that long. The same name is sent with the photo and recorded as its
				// photoId.
				String fileName = path.getPath().substring(path.getPath().length()-23);
				String image = ImageUtils.convertToBase64(path);
				if (image == null){
					// indexOf gives the photo's 1-based position for the message, or the first
					// match if an entry appears twice.
					this.errorMessage = "Error saving photo "+(inspection.attachments.indexOf(p)+1);
					return false;
				}
				success = ServerApi.getInstance(fragment.getActivity()).uploadPhoto(fileName, image);
				if (!success){
					this.errorMessage = "Error saving photo "+(inspection.attachments.indexOf(p)+1);
					return false;
				}
				// Tags are written as escaped entities. A caption containing & ends up as
				// &amp;amp; inside the description.
				record.append("&lt;photo&gt;");
				// The caption is escaped for the markup, then again with the record's tags
				record.append("&lt;description&gt;"+TextUtils.htmlEncode(TextUtils.htmlEncode(p.getCaption()))+"&lt;/description&gt;");
				record.append("&lt;photoId&gt;"+fileName+"&lt;/photoId&gt;");
				record.append("&lt;/photo&gt;");
			}
			record.append("&lt;/photos&gt;");
			publishProgress(progress++, inspection.attachments.size()+1);
			// From here on, inspection is a local Inspection record that hides the fragment field
			// of the same name.
			Inspection inspection = FileCabinet.getInstance(fragment.getActivity()).getCurrent();
			success = ServerApi.getInstance(fragment.getActivity()).createAttachment(String.valueOf(inspection.getProperty().getMyId()),
					inspection.getProperty().getCaseNumber(), 
					inspection.getProperty().getAddress(), 
					String.valueOf(inspection.getHmyKey()), 
					String.valueOf(inspection.getInspectionNumber()), 
					inspection.getType(),
					record.toString());
			if (!success) this.errorMessage = "Error creating attachment";
		}
		return success;
	}
	
	protected final void onPostExecute(Boolean success){
		// The progress dialog goes whether or not the fragment is still added; the result is
		// handled only while it is.
		progress.dismiss();
		if (inspection.isAdded()){
			if (!isCancelled()){
				if (success){
					Inspection inspection = FileCabinet.getInstance(fragment.getActivity()).getCurrent();
					com.google.android.gms.analytics.Tracker tracker = ((HUDMobileInspectionsApp)fragment.getActivity().getApplication()).getTracker();
					tracker.setScreenName(fragment.getActivity().getString(R.string.category_submit_inspection));
					tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder("ui_action", "button_press").setLabel("attachment")
							.setValue(inspection.getAttachments().size()).build());
					
					// The event above reads the attachment count, so it must be sent before the
					// attachments are deleted here.
					inspection.deleteAttachments();
					ActionBar actionBar = ((android.support.v7.app.ActionBarActivity) fragment.getActivity()).getSupportActionBar();
					// A Server tab is added only when exactly one tab exists, and index 1 is then
					// selected, which relies on that second tab being present.
					if (actionBar.getTabCount() == 1){
						actionBar.addTab(actionBar.newTab()
								.setText("Server")
								.setTabListener(new AttachmentTabListener((AttachmentViewActivity)fragment.getActivity()))
								);
					}
					actionBar.setSelectedNavigationItem(1);
				}
				else{
					ServerApi.getInstance(fragment.getActivity());
					if (ServerApi.isConnectionLost()){
						Toast.makeText(fragment.getActivity(), "Connection was lost. Please retry upload request", Toast.LENGTH_LONG).show();
					}
					else{
						String error = ServerApi.getInstance(fragment.getActivity()).getLastError();
						// The server's last error is appended on a new line only when it is
						// non-empty.
						Toast.makeText(fragment.getActivity(), errorMessage + ((error.length() > 0) ? "\n" + error : ""), Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	
	protected final void onProgressUpdate(Integer... progress){
		// With three photos the total is 4. Steps 0 to 2 show Saving Photo 1/3 to 3/3, and step 3,
		// equal to total minus one, shows Creating Attachment.
		if (progress[0] == progress[1]-1){
			this.progress.updateProgress(progress[0], progress[1], "Creating Attachment");
		}
		else{
			this.progress.updateProgress(progress[0], progress[1], "Saving Photo "+(progress[0]+1)+"/"+(progress[1]-1));
		}
	}
	
	public AttachmentUploadTask
	(AttachmentGridFragment fragment, AttachmentGridFragment inspectionCallback){
		this.fragment = fragment;
		this.inspection = inspectionCallback;
		this.progress = ProgressDialogFragment.newInstance();
	}
	
	protected final void onPreExecute(){
		progress.setTargetFragment(inspection, 58);
		progress.setCancelable(false);
		progress.show(fragment.getActivity().getSupportFragmentManager(), "sendInspectionAttachment");
	}
	
	protected final void onCancelled(){
		super.onCancelled();
	}
}
