package com.evremex.hud.inspections;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.evremex.hud.inspections.attachments.ServerApi;

/**
 * Task to run the inspection progress dialog
 *
 */

final class InspectionProgressTask extends AsyncTask<String, Integer, Boolean> {

    // The fragment to show new screens
    private CaseScreenFragment fragment;

    /**
     * The target fragment of the progress dialog
     */
    private CaseScreenFragment dialogTarget;

    /**
     * The inspection to open once the fetch succeeds
     */
    private final Inspection inspection;

    /**
     * The progress dialog
     */
    private final ProgressDialogFragment progress;

    /**
     * Create an inspection fetch task
     * @param fragment the fragment to show new screens
     * @param insp the inspection to open
     */
    public InspectionProgressTask(CaseScreenFragment fragment, CaseScreenFragment dialogTarget,
                                  Inspection insp) {
        this.fragment = fragment;
        this.dialogTarget = dialogTarget;
        inspection = insp;
        progress = ProgressDialogFragment.newInstance();
    }

    @Override
    protected final void onPreExecute() {
        // Prepare the progress dialog
        progress.setTargetFragment(dialogTarget, 57);
        progress.show(fragment.getActivity().getSupportFragmentManager(), "getInspectionProgress");
    }

    @Override
    protected final Boolean doInBackground(String... params) {
        // On AsyncTask thread, fetch the inspection's attachments from the server
        return ServerApi.getInstance(fragment.getActivity()).fetchAttachments(
                params[0], params[1], params[2], params[3], params[4], params[5]);
    }

    @Override
    protected final void onPostExecute(Boolean inspectionSuccessful) {
        // The result is handled only while dialogTarget.isAdded() is true. Otherwise progress.dismiss() and
        // the result are both skipped.
        if (dialogTarget.isAdded()) {
            progress.dismiss();

            // progress.dismiss() runs before this check, so it happens whether or not the result is
            // used.
            if (!isCancelled()) {
                if (inspectionSuccessful) {
                    // These extras are read by InspectionActivity.onCreate, so the keys must match
                    // there. No cameFromLocal extra is sent, so that activity's default of true
                    // applies.
                    Intent intent = new Intent(fragment.getActivity(), InspectionActivity.class);
                    intent.putExtra("source_property", fragment.caseData.getId());
                    intent.putExtra("com.evremex.hud.inspections.inspection_id",
                            inspection.getInspectionId());
                    intent.putExtra("com.evremex.hud.inspections.editable", true);
                    intent.putExtra("com.evremex.hud.inspections.access_mode", 2);
                    fragment.startActivity(intent);
                } else {
                    // Only a lost server stops the fragment's other tasks. A server-side error
                    // just shows getLastError().
                    if (ServerApi.getInstance(fragment.getActivity()).isServerUnavailable()) {

                        Toast.makeText(fragment.getActivity(),
                                "Connection was lost. Please retry opening inspection",
                                Toast.LENGTH_LONG).show();
                        // Cancel other threads
                        if (fragment.caseFetchTask != null) {
                            // Each task is null-checked because it may never have been started.
                            // cancel(true) also interrupts one that is mid-request.
                            fragment.caseFetchTask.cancel(true);
                        }
                        if (fragment.inspectionFetchTask != null) {
                            fragment.inspectionFetchTask.cancel(true);
                        }
                        if (fragment.addTask != null) {
                            fragment.addTask.cancel(true);
                        }
                        if (fragment.localFetchTask != null) {
                            fragment.localFetchTask.cancel(true);
                        }
                        if (fragment.quickLinkTask != null) {
                            fragment.quickLinkTask.cancel(true);
                        }
                    } else {
                        // Toast a failure message
                        Toast.makeText(fragment.getActivity(),
                                "Attachments fetch failed" + '\n' + ServerApi.getInstance(fragment.getActivity()).getLastError(),
                                Toast.LENGTH_LONG).show();
                    }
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
