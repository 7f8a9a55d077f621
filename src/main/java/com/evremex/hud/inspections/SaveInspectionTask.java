/*
 * Sends an inspection to the server on a background thread while a non-cancelable progress dialog
 * is shown. When the first parameter is "true", each attachment is uploaded first, stopping at the
 * first failure. The inspection is then updated or added depending on getInProgress(), and the
 * server's reply fills in keys, number, status and an analytics value. On the main thread, if the
 * host fragment is still added, onPostExecute dismisses the progress dialog, logs analytics,
 * updates the inspection and its attachments, persists FileCabinet and refreshes the fragment and
 * action bar. On failure it shows an error toast instead.
 */
package com.evremex.hud.inspections;

import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.evremex.hud.inspections.attachments.FileCabinet;
import com.evremex.hud.inspections.attachments.ImageUtils;
import com.evremex.hud.inspections.attachments.ServerApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

final class SaveInspectionTask extends AsyncTask<String, Integer, Boolean> {

    /**
     * Fragment whose inspection is sent and updated and whose UI is refreshed afterwards.
     */
    private InspectionFragment fragment;
    /**
     * Target of the progress dialog. Its isAdded() gates all result handling, and its inspection
     * supplies the attachments that are uploaded.
     */
    private final InspectionFragment hostFragment;
    /**
     * Set from params[0] in doInBackground and read again in onPostExecute for analytics and
     * attachment handling.
     */
    private boolean submitted;
    /**
     * Set on each failure path and shown in the failure toast.
     */
    private String errorMessage;
    private final ProgressDialogFragment progressHelper;
    /**
     * For updates, comes from the server reply (-1 if unreadable). For adds, it is the
     * elapsed-time score. Sent as the value of the "submit" event.
     */
    private long analyticsValue;

    public SaveInspectionTask(InspectionFragment fragment, InspectionFragment hostFragment) {
        this.fragment = fragment;
        this.hostFragment = hostFragment;
        // Created here but shown only in onPreExecute, and dismissed only in onPostExecute.
        progressHelper = ProgressDialogFragment.newInstance();
    }

    @Override
    protected void onPreExecute() {
        progressHelper.setTargetFragment(hostFragment, 58);
        // Not cancelable, so the user cannot close it while the upload runs.
        progressHelper.setCancelable(false);
        progressHelper.show(fragment.getActivity().getSupportFragmentManager(), "sendInspectionProgress");
    }

    @Override
    protected Boolean doInBackground(String... params) {
        int current;
        int max;

        // Boolean.valueOf(String) is true only for "true" in any letter case. Any other value,
        // including null, makes this a plain save with no attachment upload.
        submitted = Boolean.valueOf(params[0]);
        if (submitted) {
            ArrayList<FileAttachment> attachements = hostFragment.inspection.getAttachments();
            // One progress step per attachment plus one for the inspection record. With 3
            // attachments, max is 4 and the loop publishes 0/4, 1/4 and 2/4.
            max = attachements.size() + 1;
            current = 0;
            for (int i = 0; i < attachements.size(); i++) {
                publishProgress(current, attachements.size() + 1);
                Uri uri = attachements.get(i).getUri();
                // Takes the last 23 characters of the path as the upload name, so the path must be
                // at least 23 characters long.
                String fileName = uri.getPath().substring(uri.getPath().length()-23);
                // The base64 conversion runs twice, once as a check and once for the upload. The
                // message numbers photos from 1, so the second attachment reports "Error saving
                // photo 2". Returning here skips sending the inspection entirely.
                if (ImageUtils.convertToBase64(uri) == null) {
                    errorMessage = "Error saving photo " + (i+1);
                    return false;
                }
                if (ServerApi.getInstance(fragment.getActivity()).uploadAttachment(fileName, ImageUtils.convertToBase64(uri)) == false) {
                    errorMessage = "Error saving photo " + (i+1);
                    return false;
                }
                current += 1;
            }
        } else {
            current = 0;
            max = 1;
        }
        // Final step: with n attachments submitted it publishes (n, n+1), and a plain save
        // publishes (0, 1). onProgressUpdate labels both as "Inspection".
        publishProgress(current, max);

        boolean success = true;
        HashMap<String, String> results = null;
        // Dates go out as MM/dd/yyyy in the US locale. Only the updated timestamp in the update
        // call uses the format with time of day.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

        // An in-progress inspection is updated under its stored hmy key. Otherwise addInspection
        // creates a new one. Both calls take positional strings, with empty strings filling unused
        // slots, so the order must match ServerApi's parameters exactly. The attachments XML is
        // sent only when submitting.
        if (fragment.inspection.getInProgress()) {
            SimpleDateFormat efsmSdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
            results = ServerApi.getInstance(fragment.getActivity()).updateInspection(String.valueOf(fragment.inspection.getHmyKey()), String.valueOf(fragment.inspection.getProperty().getMyId()), fragment.inspection.getProperty().getCaseNumber(), fragment.inspection.getProperty().getAddress(), fragment.inspection.getType(), "", sdf.format(fragment.inspection.getAssignDate()), sdf.format(fragment.inspection.getFsmAssignedDate()), "", sdf.format(fragment.inspection.getFsmAssignedDate()), "", Inspection.yesNoLabel(submitted), fragment.inspection.getInspectorName().trim(), sdf.format(fragment.inspection.getInspectionDate()), String.valueOf(fragment.inspection.getRoutine()), Inspection.spinnerLabel(fragment.inspection.getVacant()), "", "", "", "",
                    Inspection.spinnerLabel(fragment.inspection.getExteriorSignsSpinner()), Inspection.spinnerLabel(fragment.inspection.getExteriorGarageSpinner()), Inspection.spinnerLabel(fragment.inspection.getExteriorLandscapeSpinner()), Inspection.spinnerLabel(fragment.inspection.getExteriorLockboxSpinner()), fragment.inspection.getExteriorLockboxText().trim(), Inspection.spinnerLabel(fragment.inspection.getExteriorBoardedSpinner()), fragment.inspection.getExteriorBoardedText().trim(), Inspection.spinnerLabel(fragment.inspection.getExteriorWindowsSpinner()), fragment.inspection.getExteriorWindowsText().trim(), Inspection.spinnerLabel(fragment.inspection.getExteriorDoorsSpinner()), fragment.inspection.getExteriorDoorsText().trim(), Inspection.spinnerLabel(fragment.inspection.getExteriorUnlockedSpinner()), fragment.inspection.getExteriorUnlockedText().trim(), "", "", "", "", Inspection.spinnerLabel(fragment.inspection.getExteriorVandalismSpinner()), fragment.inspection.getExteriorVandalismText().trim(),
                    Inspection.spinnerLabel(fragment.inspection.getInteriorSignInSpinner()), Inspection.spinnerLabel(fragment.inspection.getInteriorWinterizedSpinner()), Inspection.spinnerLabel(fragment.inspection.getInteriorBroomSpinner()), Inspection.spinnerLabel(fragment.inspection.getInteriorRepairSpinner()), fragment.inspection.getInteriorRepairText().trim(), Inspection.spinnerLabel(fragment.inspection.getInteriorVandalismSpinner()), fragment.inspection.getInteriorVandalismText().trim(), "", "", Inspection.spinnerLabel(fragment.inspection.getInteriorLeaksSpinner()), fragment.inspection.getInteriorLeaksText().trim(),
                    Inspection.spinnerLabel(fragment.inspection.getHealthAndSafetyDefectsSpinner()), fragment.inspection.getHealthAndSafetyDefectsText().trim(), Inspection.spinnerLabel(fragment.inspection.getHealthAndSafetyWireSpinner()), fragment.inspection.getHealthAndSafetyWireText().trim(), Inspection.spinnerLabel(fragment.inspection.getHealthAndSafetyElecSpinner()), fragment.inspection.getHealthAndSafetyElecText().trim(), Inspection.spinnerLabel(fragment.inspection.getHealthAndSafetyGasSpinner()), fragment.inspection.getHealthAndSafetyGasText().trim(), Inspection.spinnerLabel(fragment.inspection.getHealthAndSafetyInPoolSpinner()), fragment.inspection.getHealthAndSafetyInPoolText().trim(), Inspection.spinnerLabel(fragment.inspection.getHealthAndSafetyDeckSpinner()), fragment.inspection.getHealthAndSafetyDeckText().trim(), Inspection.spinnerLabel(fragment.inspection.getHealthAndSafetyTrippingSpinner()), fragment.inspection.getHealthAndSafetyTrippingText().trim(),
                    Inspection.spinnerLabel(fragment.inspection.getHealthAndSafetyRailingSpinner()), fragment.inspection.getHealthAndSafetyRailingText().trim(), Inspection.spinnerLabel(fragment.inspection.getHealthAndSafetyStepsSpinner()), fragment.inspection.getHealthAndSafetyStepsText().trim(), Inspection.spinnerLabel(fragment.inspection.getHealthAndSafetyAbovePoolSpinner()), fragment.inspection.getHealthAndSafetyAbovePoolText(), Inspection.yesNoLabel(fragment.inspection.getHealthAndSafetyRemovedSpinner()), Inspection.spinnerLabel(fragment.inspection.getHealthAndSafetyOtherSpinner()), fragment.inspection.getHealthAndSafetyOtherText().trim(),
                    "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", efsmSdf.format(fragment.inspection.getDtUpdated()), (submitted  ? fragment.inspection.attachmentsToXml() : ""), "");

            // A null reply means the server call failed and marks the save unsuccessful.
            if (results != null) {
                try {
                    // A missing or non-numeric "g_analytics_value" makes Long.valueOf throw, which
                    // the catch turns into -1.
                    this.analyticsValue = Long.valueOf(results.get("g_analytics_value"));
                } catch (Exception e) {
                    this.analyticsValue = -1;
                }
                if (results.get("inspectionStatus") != null) {
                    fragment.inspection.setInspectionStatus(results.get("inspectionStatus"));
                }
            } else {
                success = false;
            }
        } else {
            results = ServerApi.getInstance(fragment.getActivity()).addInspection(fragment.inspection.getType(), String.valueOf(fragment.inspection.getProperty().getMyId()), fragment.inspection.getProperty().getCaseNumber(), fragment.inspection.getProperty().getAddress(), "", sdf.format(fragment.inspection.getAssignDate()), sdf.format(fragment.inspection.getFsmAssignedDate()), "", sdf.format(fragment.inspection.getFsmAssignedDate()), "", Inspection.yesNoLabel(submitted), fragment.inspection.getInspectorName().trim(), sdf.format(fragment.inspection.getInspectionDate()), String.valueOf(fragment.inspection.getRoutine()), Inspection.spinnerLabel(fragment.inspection.getVacant()), "", "", "", "",
                                                          Inspection.spinnerLabel(fragment.inspection.getExteriorSignsSpinner()), Inspection.spinnerLabel(fragment.inspection.getExteriorGarageSpinner()), Inspection.spinnerLabel(fragment.inspection.getExteriorLandscapeSpinner()), Inspection.spinnerLabel(fragment.inspection.getExteriorLockboxSpinner()), fragment.inspection.getExteriorLockboxText().trim(), Inspection.spinnerLabel(fragment.inspection.getExteriorBoardedSpinner()), fragment.inspection.getExteriorBoardedText().trim(), Inspection.spinnerLabel(fragment.inspection.getExteriorWindowsSpinner()), fragment.inspection.getExteriorWindowsText().trim(), Inspection.spinnerLabel(fragment.inspection.getExteriorDoorsSpinner()), fragment.inspection.getExteriorDoorsText().trim(), Inspection.spinnerLabel(fragment.inspection.getExteriorUnlockedSpinner()), fragment.inspection.getExteriorUnlockedText().trim(), "", "", "", "", Inspection.spinnerLabel(fragment.inspection.getExteriorVandalismSpinner()), fragment.inspection.getExteriorVandalismText().trim(),
                                                          Inspection.spinnerLabel(fragment.inspection.getInteriorSignInSpinner()), Inspection.spinnerLabel(fragment.inspection.getInteriorWinterizedSpinner()), Inspection.spinnerLabel(fragment.inspection.getInteriorBroomSpinner()), Inspection.spinnerLabel(fragment.inspection.getInteriorRepairSpinner()), fragment.inspection.getInteriorRepairText().trim(), Inspection.spinnerLabel(fragment.inspection.getInteriorVandalismSpinner()), fragment.inspection.getInteriorVandalismText().trim(), "", "", Inspection.spinnerLabel(fragment.inspection.getInteriorLeaksSpinner()), fragment.inspection.getInteriorLeaksText().trim(),
                                                          Inspection.spinnerLabel(fragment.inspection.getHealthAndSafetyDefectsSpinner()), fragment.inspection.getHealthAndSafetyDefectsText().trim(), Inspection.spinnerLabel(fragment.inspection.getHealthAndSafetyWireSpinner()), fragment.inspection.getHealthAndSafetyWireText().trim(), Inspection.spinnerLabel(fragment.inspection.getHealthAndSafetyElecSpinner()), fragment.inspection.getHealthAndSafetyElecText().trim(), Inspection.spinnerLabel(fragment.inspection.getHealthAndSafetyGasSpinner()), fragment.inspection.getHealthAndSafetyGasText().trim(), Inspection.spinnerLabel(fragment.inspection.getHealthAndSafetyInPoolSpinner()), fragment.inspection.getHealthAndSafetyInPoolText().trim(), Inspection.spinnerLabel(fragment.inspection.getHealthAndSafetyDeckSpinner()), fragment.inspection.getHealthAndSafetyDeckText().trim(), Inspection.spinnerLabel(fragment.inspection.getHealthAndSafetyTrippingSpinner()), fragment.inspection.getHealthAndSafetyTrippingText().trim(),
                                                          Inspection.spinnerLabel(fragment.inspection.getHealthAndSafetyRailingSpinner()), fragment.inspection.getHealthAndSafetyRailingText().trim(), Inspection.spinnerLabel(fragment.inspection.getHealthAndSafetyStepsSpinner()), fragment.inspection.getHealthAndSafetyStepsText().trim(), Inspection.spinnerLabel(fragment.inspection.getHealthAndSafetyAbovePoolSpinner()), fragment.inspection.getHealthAndSafetyAbovePoolText().trim(), Inspection.yesNoLabel(fragment.inspection.getHealthAndSafetyRemovedSpinner()), Inspection.spinnerLabel(fragment.inspection.getHealthAndSafetyOtherSpinner()), fragment.inspection.getHealthAndSafetyOtherText().trim(),
                                                          "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                                                          "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                                                          "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                                                          "", "", "", "", "", "", "", (submitted ? fragment.inspection.attachmentsToXml() : ""), "");

            // Analytics score: whole minutes elapsed since the inspection was created
            double difference = (Calendar.getInstance(Locale.US).getTimeInMillis() - fragment.inspection.getCreationDate().getTime()) / 1000L / 60L;

            // Example: 45 minutes gives 2, 90 minutes gives 1 (90/60 = 1.5 hours, which is at most
            // 24), and 2000 minutes gives 0 (about 33 hours). This score is computed even when the
            // add call failed.
            if (difference <= 30) {
                this.analyticsValue = 3;
            } else if (difference <= 60) {
                this.analyticsValue = 2;
            } else if (difference / 60 <= 24) {
                this.analyticsValue = 1;
            } else {
                this.analyticsValue = 0;
            }

            if (results != null) {
                // Each reply field is copied only when present, so the inspection keeps its old
                // hmy key, number or status for any absent key.
                if (results.get("inspectionHmy") != null) {
                    fragment.inspection.setHmyKey(Long.valueOf(results.get("inspectionHmy")));
                }
                if (results.get("inspectionNumber") != null) {
                    fragment.inspection.setInspectionNumber(Integer.valueOf(results.get("inspectionNumber")));
                }
                if (results.get("inspectionStatus") != null) {
                    fragment.inspection.setInspectionStatus(results.get("inspectionStatus"));
                }
            } else {
                success = false;
            }
        }
        // Both server paths share this one message. Attachment failures returned earlier keep
        // their own photo-specific message.
        if (!success) {
            errorMessage = "Error saving inspection";
        }
        return success;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // The last step (current equal to max minus 1) is labeled "Inspection". Earlier steps are
        // labeled "Attachment k/n" with k = current + 1 and n = max - 1, so (1, 4) shows
        // "Attachment 2/3".
        if (values[0] == (values[1] - 1)) {
            progressHelper.updateProgress(values[0], values[1], "Inspection");
        } else {
            progressHelper.updateProgress(values[0], values[1], "Attachment " + (values[0] + 1) + "/" + (values[1] - 1));
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // All outcome handling, including progressHelper.dismiss(), is skipped when hostFragment.isAdded() is
        // false.
        if (hostFragment.isAdded()) {
            progressHelper.dismiss();
            if (isCancelled() != true) {
                if (result) {
                    // Tracked when getInProgress() is false, with value 1 if the save was also a
                    // submit and 0 otherwise.
                    if (fragment.inspection.getInProgress() == false) {
                        Tracker tracker = ((HUDMobileInspectionsApp) fragment.getActivity().getApplication()).getTracker();
                        tracker.setScreenName(fragment.getActivity().getString(R.string.inspection_view));
                        tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder("ui_action", "button_press").setLabel("save_new").setValue(submitted ? 1L : 0L).build());
                    }
                    // A submit logs the submit event with analyticsValue, plus an attachment event
                    // carrying the count when there is at least one attachment.
                    if (submitted) {
                        Tracker tracker = ((HUDMobileInspectionsApp) fragment.getActivity().getApplication()).getTracker();
                        tracker.setScreenName(fragment.getActivity().getString(R.string.inspection_view));
                        tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder("ui_action", "button_press").setLabel("submit").setValue(this.analyticsValue).build());
                        long number_attachments = fragment.inspection.getAttachments().size();
                        if (number_attachments > 0) {
                            tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder("ui_action", "button_press").setLabel("attachment").setValue(number_attachments).build());
                        }
                    }
                    // Pushes the queued analytics hits right away instead of waiting for the next
                    // dispatch.
                    com.google.android.gms.analytics.GoogleAnalytics.getInstance(fragment.getActivity()).dispatchLocalHits();
                    // Called after every successful save. The next run of this task checks
                    // getInProgress() to choose between update and add.
                    fragment.inspection.markInProgress();
                    // When not submitted, no attachments were uploaded and saveAttachments is
                    // called. When submitted, they were uploaded in doInBackground and
                    // deleteAttachments is called.
                    if (submitted == false) {
                        fragment.inspection.saveAttachments(fragment.getActivity());
                    } else {
                        fragment.inspection.deleteAttachments();
                    }
                    // savedInspection is copied from the current inspection after markInProgress.
                    fragment.savedInspection.copyFrom(fragment.inspection);
                    // Persists FileCabinet's lists after the inspection's key, number, status and
                    // attachments changed above.
                    FileCabinet.getInstance(fragment.getActivity()).saveRecentAndInProgress();
                    // updateEditableState applies the accessMode set just before it, so these two
                    // lines must stay in this order.
                    fragment.accessMode = 2;
                    fragment.updateEditableState();
                    // The status label is shown only for a non-empty status. getInspectionStatus()
                    // must not return null here.
                    if (fragment.inspection.getInspectionStatus().length() > 0) {
                        fragment.propertyLabel.setText(fragment.inspection.getInspectionStatus());
                        ((View) fragment.propertyLabel.getParent()).setVisibility(View.VISIBLE);
                    }
                    // If the activity is not an ActionBarActivity, the cast failure is logged and
                    // the success toast below is still shown.
                    try {
                        ((android.support.v7.app.ActionBarActivity) fragment.getActivity()).supportInvalidateOptionsMenu();
                        ActionBar actionBar = ((android.support.v7.app.ActionBarActivity) fragment.getActivity()).getSupportActionBar();
                        if (actionBar != null) {
                            // A property with a positive id shows its text, plus "Inspection #n"
                            // once numbered. Otherwise "New Inspection" is shown.
                            if (fragment.inspection.getProperty().getId() > 0) {
                                actionBar.setSubtitle(fragment.inspection.getProperty().toString());
                                if (fragment.inspection.getInspectionNumber() > 0) {
                                    actionBar.setTitle("Inspection #" + fragment.inspection.getInspectionNumber());
                                }
                            } else {
                                actionBar.setTitle("New Inspection");
                            }
                        }

                    } catch (ClassCastException e) {
                        Log.e("InspectionFragment", "Error casting ActionBarActivity: ", e);
                    }
                    Toast.makeText(fragment.getActivity(), "Uploaded Successfully to P260", Toast.LENGTH_SHORT).show();
                } else {
                    ServerApi.getInstance(fragment.getActivity());
                    // A lost connection gets a retry prompt. Otherwise errorMessage is shown, with
                    // the server's last error on a new line when it is non-empty, for example
                    // "Error saving inspection" followed by the server text.
                    if (ServerApi.isConnectionLost()) {
                        Toast.makeText(fragment.getActivity(), "Connection was lost. Please retry upload request", Toast.LENGTH_LONG).show();
                    } else {
                        String serverMessage = ServerApi.getInstance(fragment.getActivity()).getLastError();
                        Toast.makeText(fragment.getActivity(), errorMessage + ((serverMessage.length() > 0) ? "\n" + serverMessage : ""), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    protected void onCancelled() {
        // Adds nothing to AsyncTask's default. AsyncTask does not call onPostExecute after a
        // cancel, so none of the outcome handling above runs then.
        super.onCancelled();
    }
}
