package com.evremex.hud.inspections;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.evremex.hud.inspections.attachments.ServerApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * AsyncTask to fetch the list of Assigned Inspections
 *
 */

final class InspectionsListTask extends
        AsyncTask<String, Integer, ArrayList<Inspection>> {

    // The fragment to show new screens
    private CaseScreenFragment owner;

    /**
     * Held weakly. owner is held directly and used for the context and views.
     */
    private final WeakReference fragmentRef;

    /**
     * Constructs the task
     * @param fragment the fragment to show new screens
     * @param sender the fragment to keep informed
     */
    public InspectionsListTask(CaseScreenFragment fragment, CaseScreenFragment sender) {
        owner = fragment;
        fragmentRef = new WeakReference(sender);
    }

    @Override
    protected final void onPreExecute() {}

    @Override
    protected final ArrayList<Inspection> doInBackground(String... params) {

        // Get the current HUD Inspections from the server
        return ServerApi.getInstance(owner.getActivity()).getInspections(
                params[0], params[1], params[2], params[3], params[4], params[5]);
    }

    @Override
    protected final void onPostExecute(ArrayList<Inspection> inspections) {
        if (((CaseScreenFragment) fragmentRef.get()).isAdded()) {
            // The progress bar is hidden on every result, before the cancel check.
            owner.progressBar.setVisibility(View.GONE);

            if (!isCancelled()) {
                if (inspections == null) {
                    // Either there is no response, or there was no
                    // result. Check if the server is available. If not, notify user.
                    if (ServerApi.getInstance(owner.getActivity()).isServerUnavailable()) {
                        // This list of tasks to stop includes linkTask but not localFetchTask.
                        Toast.makeText(owner.getActivity(),
                                "Connection was lost. Please leave page and retry",
                                Toast.LENGTH_LONG).show();
                        // Cancel other fetch tasks since the server is unavailable.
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
                            owner.linkTask.cancel(true);
                        }
                        if (owner.quickLinkTask != null) {
                            owner.quickLinkTask.cancel(true);
                        }
                    } else {
                        // If getting insp list fails, the UI should show a message to the user
                        Toast.makeText(owner.getActivity(),
                                "Inspections fetch failed" + '\n' +
                                        ServerApi.getInstance(owner.getActivity()).getLastError(),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Got the list, show it
                    owner.savedInspections = inspections;
                    // canEdit is refreshed from the server after each successful fetch, before the
                    // menu step and the list load.
                    owner.canEdit = ServerApi.getInstance(owner.getActivity()).canEdit();
                    // A failure in supportInvalidateOptionsMenu() is logged and ignored so the list still loads.
                    try {
                        owner.getActivity().supportInvalidateOptionsMenu();
                    } catch (Exception e) {
                        Log.e("CaseScreenFragment", "Error invalidating options menu: ", e);
                    }
                    // Runs last, after savedInspections and canEdit are both set.
                    owner.loadSavedInspections(true);
                }
            }
        }
    }
}
