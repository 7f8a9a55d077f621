/*
 * Fetches contractor details for a case in the background and shows them on the case screen.
 * doInBackground asks ServerApi for a map keyed by one argument. On the UI thread, onPostExecute
 * acts only if the weakly held sender fragment is still added. A null map leads to a toast, and a
 * lost connection also cancels the owner's other tasks. Otherwise the map's fsm* and am* values
 * are copied into the sender's caseData and then written into the owner's text views.
 */
package com.evremex.hud.inspections;

import android.view.View;
import android.widget.Toast;

import com.evremex.hud.inspections.attachments.ServerApi;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * AsyncTask to get and display contractor information.
 *
 */

final class ContractorInfoTask extends
        android.os.AsyncTask<String, Integer, HashMap<String, String>> {

    // The fragment to show new screens
    private CaseScreenFragment owner;

    /**
     * The fragment to keep informed
     */
    private final WeakReference fragmentRef;

    /**
     * Constructs the task
     * @param fragment the fragment to show new screens
     * @param sender the fragment to keep informed
     */
    public ContractorInfoTask(CaseScreenFragment fragment,
                              CaseScreenFragment sender) {
        owner = fragment;
        // Only the sender is held weakly; owner stays strongly referenced for the task's lifetime
        // and supplies the activity, tasks and views.
        fragmentRef = new WeakReference(sender);
    }

    /**
     * No progress dialog is raised here, unlike the dialog-based tasks.
     */
    @Override
    protected final void onPreExecute() {}

    /**
     * params[0] is the only argument used, so execute needs at least one string. A null result
     * marks failure and is handled in onPostExecute.
     */
    @Override
    protected final HashMap<String, String> doInBackground(String... params) {
        // Get the contractor information from the server
        return ServerApi.getInstance(owner.getActivity()).getContractorInfo(params[0]);
    }

    @Override
    protected final void onPostExecute(HashMap<String, String> data) {
        // The result is handled only while the weakly held fragment's isAdded() is true.
        if (((CaseScreenFragment) fragmentRef.get()).isAdded()) {
            if (!isCancelled()) {
                if (data == null) {
                    // A null map is reported in one of two ways: as a lost connection when the
                    // server is flagged unavailable, or otherwise with the server's last error
                    // text.
                    if (ServerApi.getInstance(owner.getActivity()).isServerUnavailable()) {
                        Toast.makeText(owner.getActivity(),
                                "Connection was lost. Please leave page and retry",
                                Toast.LENGTH_LONG).show();

                        // Cancel other threads
                        if (owner.localFetchTask != null) {
                            // The owner's progress bar is hidden only on this path and only when
                            // localFetchTask is set. Each non-null task is then cancelled with
                            // interruption allowed.
                            owner.progressBar.setVisibility(View.GONE);
                            owner.localFetchTask.cancel(true);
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
                        // notify failure
                        Toast.makeText(owner.getActivity(),
                                "Contractor info fetch failed" + '\n' +
                                        ServerApi.getInstance(owner.getActivity()).getLastError(),
                                Toast.LENGTH_LONG).show();
                    }
                    // Success. Store the results in the case data.
                } else {
                    // Results are stored on the sender fragment's caseData, while the views
                    // updated below belong to owner.
                    InspectionCase existing =
                            ((CaseScreenFragment) fragmentRef.get()).caseData;
                    // A missing key is stored as an empty string, so these setters never receive
                    // null.
                    String temp = data.get("fsmCompany");
                    existing.setFsmCompany(temp != null ? temp : "");
                    temp = data.get("fsmContact");
                    existing.setFsmContact(temp != null ? temp : "");
                    // data must contain fsmAddress, since equals is called on it. "N/A" is kept as
                    // is; otherwise street, city, state and zip are joined. For example, "12 Main
                    // St", "Springfield", "IL" and "62701" give "12 Main St, Springfield, IL
                    // 62701". A missing city, state or zip appears as "null".
                    existing.setFsmAddress(data.get("fsmAddress").equals("N/A") ? "N/A"
                            : data.get("fsmAddress") + ", " +
                            data.get("fsmCity") + ", " + data.get("fsmState") +
                            " " + data.get("fsmZipCode"));
                    temp = data.get("fsmPhone");
                    existing.setFsmPhone(temp != null ? temp : "");
                    temp = data.get("fsmFax");
                    existing.setFsmFax(temp != null ? temp : "");
                    temp = data.get("fsmEmail");
                    existing.setFsmEmail(temp != null ? temp : "");
                    temp = data.get("fsmWebsite");
                    existing.setFsmWeb(temp != null ? temp : "");

                    temp = data.get("amCompany");
                    existing.setAmCompany(temp != null ? temp : "");
                    temp = data.get("amContact");
                    existing.setAmContact(temp != null ? temp : "");
                    // The same address rule as the fsm block applies, and amAddress must be
                    // present.
                    existing.setAmAddress(data.get("amAddress").equals("N/A") ? "N/A"
                            : data.get("amAddress") + ", " +
                            data.get("amCity") + ", " + data.get("amState") +
                            " " + data.get("amZipCode"));
                    temp = data.get("amPhone");
                    existing.setAmPhone(temp != null ? temp : "");
                    temp = data.get("amFax");
                    existing.setAmFax(temp != null ? temp : "");
                    temp = data.get("amEmail");
                    existing.setAmEmail(temp != null ? temp : "");
                    temp = data.get("amWebsite");
                    existing.setAmWeb(temp != null ? temp : "");
                    // If it still exists, update the UI with the results.
                    if (((CaseScreenFragment) fragmentRef.get()).isAdded()) {
                        // View names do not match their contents, so go by the getters. The views
                        // receive company, contact, address, phone, fax, email and web in order.
                        // styleLinkView gets 1 after the address view, 2 after phone, 3 after
                        // email and 4 after web.
                        owner.line1Text.setText(existing.getFsmCompany());
                        owner.line2Text.setText(existing.getFsmContact());
                        owner.phoneText.setText(existing.getFsmAddress());
                        owner.styleLinkView(owner.phoneText, 1);
                        owner.faxText.setText(existing.getFsmPhone());
                        owner.styleLinkView(owner.faxText, 2);
                        owner.emailText.setText(existing.getFsmFax());

                        owner.websiteText.setText(existing.getFsmEmail());
                        owner.styleLinkView(owner.websiteText, 3);
                        owner.contactText.setText(existing.getFsmWeb());
                        owner.styleLinkView(owner.contactText, 4);

                        // The am values follow the same order and styleLinkView codes as the fsm
                        // block. The fax view is set without styling.
                        owner.ownerText.setText(existing.getAmCompany());
                        owner.managerText.setText(existing.getAmContact());
                        owner.managerPhoneText.setText(existing.getAmAddress());
                        owner.styleLinkView(owner.managerPhoneText, 1);
                        owner.managerFaxText.setText(existing.getAmPhone());
                        owner.styleLinkView(owner.managerFaxText, 2);

                        owner.agentText.setText(existing.getAmFax());
                        owner.agentPhoneText.setText(existing.getAmEmail());
                        owner.styleLinkView(owner.agentPhoneText, 3);
                        owner.agentFaxText.setText(existing.getAmWeb());
                        owner.styleLinkView(owner.agentFaxText, 4);
                    }
                }
            }
        }
    }
}
