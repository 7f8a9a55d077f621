package com.evremex.hud.inspections;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.evremex.hud.inspections.attachments.FileCabinet;
import com.evremex.hud.inspections.attachments.ServerApi;

import java.util.HashMap;

/**
 * AsyncTask to raise an inspection type linking progress dialog to link a HUD inspection to the
 * specified property
 *
 */

final class LinkInspectionTask extends AsyncTask<String, Integer, Inspection> {

    // The fragment to show new screens
    private CaseScreenFragment owner;

    /**
     * When set, fetched inspection type is not included in types allowed for the property
     */
    private boolean typeNotAllowed = false;

    /**
     * The inspection selected from the quick list, to be linked to the property.
     */
    private Inspection selectedType;

    /**
     * The target fragment of the progress dialog
     */
    private final CaseScreenFragment dialogTarget;

    /**
     * Progress dialog
     */
    private final ProgressDialogFragment progress;

    /**
     * Create a task to raise an inspection type linking progress dialog and link the selected
     * inspection to the property
     * @param fragment the fragment to show new screens
     * @param dialog the dialog target fragment
     * @param selectedInspection the position of the selected inspection in the quick list
     */
    public LinkInspectionTask(CaseScreenFragment fragment,
                              CaseScreenFragment dialog,
                              int selectedInspection) {
        owner = fragment;
        // The list item is read when the task is constructed, not when it runs. The position must
        // be valid in getQuick() at that moment, and the item must be an Inspection.
        selectedType = (Inspection) FileCabinet.
                getInstance(
                        owner.getActivity()).getQuick().get(selectedInspection);
        dialogTarget = dialog;
        progress = ProgressDialogFragment.newInstance();
    }

    @Override
    protected final void onPreExecute() {
        // Prepare the progress dialog
        progress.setTargetFragment(dialogTarget, 59);
        progress.show(owner.getActivity().getSupportFragmentManager(), "inspectionSyncProgress");
    }

    @Override
    protected final void onProgressUpdate(Integer... values) {
        // values are (step, total). Step 0 shows the type lookup message and any other step shows
        // the add message.
        if (values[0] == 0) {
            progress.updateProgress(values[0], values[1],
                    "Finding Inspection Types");
        } else {
            progress.updateProgress(values[0], values[1],
                    "Adding Inspection to Property");
        }
    }

    @Override
    protected final Inspection doInBackground(String... params) {
        // Find out if the inspection being added is allowed for this property.
        // If not, simply return that it failed.
        // Otherwise, deliver the request to the server.
        publishProgress(0, 2);
        HashMap<String, String> result =
                ServerApi.getInstance(dialogTarget.getActivity()).getInspectionTypes(params[0]);
        publishProgress(1, 2);

        // Only the map's values are searched for the type. A null map counts as not allowed, so a
        // failed lookup is reported as "Cannot add" rather than a lost connection.
        if ((result != null) && result.containsValue(selectedType.getType()))
            return ServerApi.getInstance(
                    dialogTarget.getActivity()).addInspection(
                    params[1], params[2], params[3],
                    params[4], params[5], params[6]);
        else {
            // Set on the background thread and read in onPostExecute. AsyncTask makes fields
            // written in doInBackground visible there.
            typeNotAllowed = true;
            return null;
        }
    }

    @Override
    protected final void onPostExecute(Inspection insp) {

        if (dialogTarget.isAdded()) {
            progress.dismiss();
            if (!isCancelled()) {
                // Failure. If the type is not allowed, say so. Otherwise report a lost
                // connection or the server's failure message.
                if (insp == null && typeNotAllowed) {
                    Toast.makeText(dialogTarget.getActivity(), "Cannot add " + selectedType.getType() + " " +
                            "inspections to this property", Toast.LENGTH_LONG).show();
                } else if (insp == null) {
                    if (ServerApi.getInstance(owner.getActivity()).isServerUnavailable()) {
                        Toast.makeText(owner.getActivity(),
                                "Connection was lost. Please retry link request",
                                Toast.LENGTH_LONG).show();
                        // Cancel other threads if any
                        if (owner.caseFetchTask != null) {
                            owner.caseFetchTask.cancel(true);
                        }
                        if (owner.inspectionFetchTask != null) {
                            owner.inspectionFetchTask.cancel(true);
                        }
                        if (owner.addTask != null) {
                            owner.addTask.cancel(true);
                        }
                        if (owner.linkTask != null) {
                            // linkTask may be this task. Cancelling a task that has finished has
                            // no effect.
                            owner.linkTask.cancel(true);
                        }
                        if (owner.localFetchTask != null) {
                            owner.localFetchTask.cancel(true);
                        }
                    } else {
                        Toast.makeText(owner.getActivity(),
                                "Inspection fetch failed" + '\n' +
                                        ServerApi.getInstance(owner.getActivity()).getLastError(),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Success. Acquaint the selected inspection with the property and the
                    // returned details, then open it.
                    FileCabinet.getInstance(dialogTarget.getActivity()).removeQuick(selectedType);
                    // The quick-list item, not the server result, is added to the case. Only the
                    // dates and routine data come from insp.
                    selectedType.setInspectionId(dialogTarget.caseData.nextInspectionNumber());
                    selectedType.setProperty(dialogTarget.caseData);
                    selectedType.setFsmAssignedDate(insp.getFsmAssignedDate());
                    selectedType.setAssignDate(insp.getAssignDate());
                    selectedType.setRoutineDueDates(insp.getRoutineDueDates());
                    selectedType.setRoutineHistory(insp.getRoutineHistory());
                    dialogTarget.caseData.addInspection(selectedType);
                    // Saves the quick list, including the removal above.
                    FileCabinet.getInstance(dialogTarget.getActivity()).saveQuick();
                    progress.dismiss();
                    Intent intent = new Intent(owner.getActivity(), InspectionActivity.class);
                    intent.putExtra("source_property", dialogTarget.caseData.getId());
                    intent.putExtra("com.evremex.hud.inspections.inspection_id",
                            selectedType.getInspectionId());
                    // Linked inspections always open in mode 0, editable, with cameFromLocal true.
                    intent.putExtra("com.evremex.hud.inspections.access_mode", 0);
                    intent.putExtra("com.evremex.hud.inspections.cameFromLocal", true);
                    intent.putExtra("com.evremex.hud.inspections.editable", true);
                    owner.startActivity(intent);
                }
            }
        }
    }

    @Override
    protected final void onCancelled() {
        // A cancelled task gets no onPostExecute, so its progress dialog is dismissed here
        if (dialogTarget.isAdded()) {
            progress.dismiss();
        }
    }
}
