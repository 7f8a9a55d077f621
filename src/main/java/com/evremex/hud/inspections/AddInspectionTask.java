package com.evremex.hud.inspections;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.evremex.hud.inspections.attachments.ServerApi;

/**
 * AsyncTask to raise the Add Inspection progress dialog and create a new inspection
 *
 */

final class AddInspectionTask extends AsyncTask<String, Integer, Inspection> {

    // The fragment to show new screens
    private CaseScreenFragment owner;

    /**
     * The target fragment of the progress dialog
     */
    private final CaseScreenFragment dialogTarget;

    /**
     * The access mode of the new inspection
     */
    private final int accessMode;

    /**
     * An existing inspection whose details are copied to the new inspection, or null.
     */
    private final Inspection existingInspection;

    /**
     * Progress dialog
     */
    private final ProgressDialogFragment progress;

    /**
     * Construct a task to create a new inspection
     * @param thisFragment the fragment to show new screens
     * @param dialog the target fragment of the progress dialog
     * @param mode the access mode of the new inspection
     * @param insp the inspection to copy details from, or null
     */
    public AddInspectionTask(CaseScreenFragment thisFragment,
                             CaseScreenFragment dialog, int mode, Inspection insp) {
        // owner supplies the context and launches the activity. dialogTarget hosts the dialog and
        // supplies caseData. The two may be different fragments.
        this.owner = thisFragment;
        dialogTarget = dialog;
        accessMode = mode;
        existingInspection = insp;
        progress = ProgressDialogFragment.newInstance();
    }

    @Override
    protected final void onPreExecute() {
        // prepare to show the progress dialog
        progress.setTargetFragment(dialogTarget, 57);
        progress.show(owner.getActivity().getSupportFragmentManager(), "getInspectionProgress");
    }

    @Override
    protected final Inspection doInBackground(String... params) {
        // on AsyncTask thread, add the inspection
        return ServerApi.getInstance(owner.getActivity()).addInspection(
                params[0], params[1], params[2], params[3], params[4], params[5]);
    }

    @Override
    protected final void onPostExecute(Inspection insp) {

        // Nothing is handled, not even progress.dismiss(), unless dialogTarget.isAdded() is true.
        if (dialogTarget.isAdded()) {
            progress.dismiss();

            if (!isCancelled()) {
                // A null result means the add failed. Only an unavailable server stops the other
                // tasks, and this list includes linkTask but not addTask.
                if (insp == null) {
                    if (ServerApi.getInstance(owner.getActivity()).isServerUnavailable()) {
                        Toast.makeText(owner.getActivity(),
                                "Connection was lost. Please retry adding inspection",
                                Toast.LENGTH_LONG).show();
                        if (owner.caseFetchTask != null) {
                            owner.caseFetchTask.cancel(true);
                        }
                        if (owner.localFetchTask != null) {
                            owner.localFetchTask.cancel(true);
                        }
                        if (owner.inspectionFetchTask != null) {
                            owner.inspectionFetchTask.cancel(true);
                        }
                        if (owner.linkTask != null) {
                            owner.linkTask.cancel(true);
                        }
                        if (owner.quickLinkTask != null) {
                            owner.quickLinkTask.cancel(true);
                        }
                    } else {
                        // Toast a failure message
                        Toast.makeText(owner.getActivity(),
                                "Inspection add failed" + '\n' +
                                        ServerApi.getInstance(owner.getActivity()).getLastError(),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    // The id must be set before addInspection() and before it goes into the
                    // intent. InspectionActivity finds the inspection by this number within the
                    // case.
                    insp.setInspectionId(dialogTarget.caseData.nextInspectionNumber());
                    insp.setProperty(dialogTarget.caseData);

                    // If there is a previous inspection, copy all of its details into the new one
                    if (existingInspection != null) {
                        // Copying happens after the id and property are set, so those two are
                        // kept. Every other listed field is taken from existingInspection.
                        insp.markInProgress();
                        insp.setHmyKey(existingInspection.getHmyKey());
                        insp.setType(existingInspection.getType());
                        insp.setInspectionCategory(existingInspection.getInspectionCategory());
                        insp.setInspectionStatus(existingInspection.getInspectionStatus());
                        insp.setReasonNotApproved(existingInspection.getReasonNotApproved());
                        insp.setCreationDate(existingInspection.getCreationDate());
                    }

                    // Load the attachments of the new inspection
                    insp.loadAttachments(owner.getActivity());

                    // The inspection joins the case before the activity starts, so the lookup by
                    // id can find it.
                    dialogTarget.caseData.addInspection(insp);
                    // The analytics event is sent only for access mode 0.
                    if (accessMode == 0) {
                        // Send GA event
                        com.google.android.gms.analytics.Tracker t =
                                ((HUDMobileInspectionsApp) owner.getActivity().getApplication()).getTracker();
                        t.setScreenName(owner.getActivity().getString(R.string.case_screen_name));
                        t.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder("ui_action",
                                "button_press")
                                .setLabel("add_inspection").build());
                    }
                    // Mode 0 is always editable. Other modes are editable only if the server's
                    // isEditAllowed() says so.
                    boolean editable = accessMode == 0 ||
                            ServerApi.getInstance(owner.getActivity()).isEditAllowed();
                    Intent intent = new Intent(owner.getActivity(), InspectionActivity.class);
                    intent.putExtra("source_property", dialogTarget.caseData.getId());
                    intent.putExtra("com.evremex.hud.inspections.inspection_id",
                            insp.getInspectionId());
                    intent.putExtra("com.evremex.hud.inspections.access_mode", accessMode);
                    // false here, while LinkInspectionTask sends true for the same key.
                    intent.putExtra("com.evremex.hud.inspections.cameFromLocal", false);
                    intent.putExtra("com.evremex.hud.inspections.editable", editable);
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
