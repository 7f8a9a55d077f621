/*
 * Shows one recent case. onCreate looks the case up in FileCabinet by the "source_property"
 * argument and starts the contractor-info and inspection-list tasks; InspectionsListTask later
 * sets savedInspections and canEdit, and loadSavedInspections redraws the cards from them. Every
 * button or card tap first passes ensureLoggedIn, which raises a LoginDialogFragment with target
 * request code 99 when the ServerApi session has lapsed. Dialogs report back through
 * onActivityResult: 99 carries login details, 10 a chosen inspection type and 11 a chosen quick
 * inspection. A cancelled result with 55, 56, 57 or 59 cancels the matching task, which is why
 * each running task is kept in a field.
 */
package com.evremex.hud.inspections;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evremex.hud.inspections.attachments.FileCabinet;
import com.evremex.hud.inspections.attachments.ServerApi;

import java.util.ArrayList;

/**
 * The case screen: contractor info of one case, its server inspections and local progress, and
 * the add and link actions.
 */
public final class CaseScreenFragment extends android.support.v4.app.Fragment
        implements View.OnClickListener {

    // The case shown, from the recent list of the FileCabinet
    InspectionCase caseData;
    // The server's inspections of the property (set by InspectionsListTask)
    ArrayList savedInspections;
    // Whether inspections of the property may be added or edited (set by InspectionsListTask)
    boolean canEdit;
    // The running selection mode, or null
    ActionMode actionMode;
    // Count of selected cards
    int pendingAction;

    // Views
    LinearLayout inspectionsContainer;
    ProgressBar progressBar;
    TextView line1Text;
    TextView line2Text;
    TextView phoneText;
    TextView faxText;
    TextView emailText;
    TextView websiteText;
    TextView contactText;
    TextView ownerText;
    TextView managerText;
    TextView managerPhoneText;
    TextView managerFaxText;
    TextView agentText;
    TextView agentPhoneText;
    TextView agentFaxText;
    /**
     * Enabled only while canEdit is set; loadSavedInspections updates this button and linkButton
     * together.
     */
    private Button addButton;
    private Button linkButton;

    // Tasks
    ContractorInfoTask caseFetchTask;
    /**
     * Fetches the server's inspections of the property, filtered by the five search values from
     * the arguments.
     */
    InspectionsListTask localFetchTask;
    /**
     * Cancelled when a progress dialog returns RESULT_CANCELED with request code 56.
     */
    InspectionTypesTask inspectionFetchTask;
    /**
     * addTask and linkTask share request code 57, so a cancel there stops whichever of the two
     * exists.
     */
    AddInspectionTask addTask;
    InspectionProgressTask linkTask;
    /**
     * Cancelled by a cancelled result with request code 59.
     */
    LinkInspectionTask quickLinkTask;
    /**
     * Cancelled by request code 55. It is created only after the login dialog returns RESULT_OK
     * with a user name matching the active user.
     */
    private LoginTask loginTask;

    /**
     * @param sourceProperty the FileCabinet recent-case id
     * @param searchData the five saved_form filters of the inspection search
     * @return new CaseScreenFragment instance
     */
    public static CaseScreenFragment newInstance(int sourceProperty, Bundle searchData) {
        Bundle args = new Bundle();
        // searchData is copied in first, so a "source_property" key inside it is overwritten by
        // sourceProperty below.
        args.putAll(searchData);
        args.putInt("source_property", sourceProperty);
        CaseScreenFragment result = new CaseScreenFragment();
        result.setArguments(args);
        return result;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The id must name a recent case, since caseData is used without a null check from here
        // on.
        caseData = FileCabinet.getInstance(getActivity()).findRecent(args.getInt("source_property"));
        String propId = String.valueOf(caseData.getMyId());

        // Fetch contractor info and the server's inspections of the property
        caseFetchTask = new ContractorInfoTask(this, this);
        caseFetchTask.execute(propId);
        localFetchTask = new InspectionsListTask(this, this);
        // A missing filter defaults to "", which ServerApi.getInspections documents as no filter.
        localFetchTask.execute(propId,
                args.getString("com.evremex.hud.inspections.saved_form_type", ""),
                args.getString("com.evremex.hud.inspections.saved_form_category", ""),
                args.getString("com.evremex.hud.inspections.saved_form_inspstatus", ""),
                args.getString("com.evremex.hud.inspections.saved_form_createdfrom", ""),
                args.getString("com.evremex.hud.inspections.saved_form_createdto", ""));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_case_screen, container, false);
        progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        line1Text = (TextView) v.findViewById(R.id.line1_text);
        line2Text = (TextView) v.findViewById(R.id.line2_text);
        phoneText = (TextView) v.findViewById(R.id.phone_text);
        faxText = (TextView) v.findViewById(R.id.fax_text);
        emailText = (TextView) v.findViewById(R.id.email_text);
        websiteText = (TextView) v.findViewById(R.id.website_text);
        contactText = (TextView) v.findViewById(R.id.contact_text);
        ownerText = (TextView) v.findViewById(R.id.owner_text);
        managerText = (TextView) v.findViewById(R.id.manager_text);
        managerPhoneText = (TextView) v.findViewById(R.id.manager_phone_text);
        managerFaxText = (TextView) v.findViewById(R.id.manager_fax_text);
        agentText = (TextView) v.findViewById(R.id.agent_text);
        agentPhoneText = (TextView) v.findViewById(R.id.agent_phone_text);
        agentFaxText = (TextView) v.findViewById(R.id.agent_fax_text);
        v.findViewById(R.id.inspections_section_header)
            .setOnClickListener(new ExpandToggleListener(this));
        inspectionsContainer = (LinearLayout) v.findViewById(R.id.inspections_container);
        addButton = (Button) v.findViewById(R.id.add_inspection_button);
        addButton.setOnClickListener(this);
        linkButton = (Button) v.findViewById(R.id.link_inspection_button);
        linkButton.setOnClickListener(this);

        // The address of the case is the subtitle, as the drawer toggle restores it
        android.support.v7.app.ActionBar ab = ((android.support.v7.app.ActionBarActivity) getActivity()).getSupportActionBar();
        ab.setTitle("");
        ab.setSubtitle(caseData.getAddress() + ", " + caseData.getCity() + ", "
                + caseData.getState() + " " + caseData.getZip());
        return v;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Local progress may have changed while another screen was shown
        loadSavedInspections(savedInspections != null);
        // A lapsed session raises the login dialog as soon as the screen returns, not only on the
        // next tap.
        ensureLoggedIn();
    }

    @Override
    public final void onClick(View v) {
        // With no session the tap is dropped once ensureLoggedIn has shown the login dialog; the
        // user taps again after logging in.
        if (ensureLoggedIn()) {
            switch (v.getId()) {
                case R.id.add_inspection_button:
                    // The chosen type comes back with request code 10
                    inspectionFetchTask = new InspectionTypesTask(this, this);
                    inspectionFetchTask.execute(String.valueOf(caseData.getMyId()));
                    break;
                case R.id.link_inspection_button:
                    // The chosen quick inspection comes back with request code 11
                    CaseChooserDialog dialog = CaseChooserDialog.newInstance();
                    dialog.setTargetFragment(this, 11);
                    dialog.show(getActivity().getSupportFragmentManager(), "casechooser");
                    break;
                default:
                    // A server inspection card: open a local copy of it for editing
                    if (actionMode == null) {
                        // Only server cards carry an Inspection tag and this fragment as click
                        // listener. Local cards hold a String id and use InspectionClickListener,
                        // so they never reach this branch.
                        Inspection existing = (Inspection) v.getTag();
                        // Mode 1 with the existing inspection continues it, unlike mode 0 with
                        // null for request code 10; the last argument is the inspection's server
                        // key.
                        addTask = new AddInspectionTask(this, this, 1, existing);
                        addTask.execute(String.valueOf(caseData.getMyId()),
                                caseData.getCaseNumber(), caseData.getState(),
                                existing.getType(), existing.getInspectionCategory(),
                                String.valueOf(existing.getHmyKey()));
                    }
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 99 is tested before resultCode, so a cancelled login dialog logs out rather than
        // reaching the cancel branch below.
        if (requestCode == 99) {
            if (resultCode == Activity.RESULT_OK) {
                // Get login details from result
                int attempts = data.getIntExtra("com.evremex.hud.inspections.login.attempt", 1);
                String username = data.getStringExtra("com.evremex.hud.inspections.login.username");
                String password = data.getStringExtra("com.evremex.hud.inspections.login.password");
                // Avoid null pointers
                if (username == null)
                    username = "";
                if (password == null)
                    password = "";
                // Stop if the user name does not match that active pref
                if (!username.equalsIgnoreCase(PreferenceManager.getDefaultSharedPreferences(getActivity())
                        .getString("com.evremex.hud.mobinsp.activeuser", ""))) {
                    Toast.makeText(getActivity(), "Username does not match current user\nPlease try again.", Toast.LENGTH_LONG).show();
                    // The first dialog is opened with attempt 0, and each mismatch reopens it with
                    // one more while that stays below 3. Mismatches on attempts 0 and 1 reopen it
                    // with 1 and 2, and a mismatch on attempt 2 logs out.
                    if (attempts + 1 < 3) {
                        LoginDialogFragment dialog =
                                LoginDialogFragment.newInstance(attempts + 1);
                        dialog.setTargetFragment(this, 99);
                        dialog.show(getActivity().getSupportFragmentManager(), "logindialog");
                    } else {
                        logout();
                    }
                } else {
                    // Try to log in
                    loginTask = new LoginTask(this, this, attempts);
                    loginTask.execute(username, password);
                }
            } else {
                // Cancelling the login dialog logs out at once.
                logout();
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled progress dialog stops the task it was shown for
            if (requestCode == 55) {
                loginTask.cancel(true);
            } else if (requestCode == 56) {
                inspectionFetchTask.cancel(true);
            } else if (requestCode == 57) {
                if (addTask != null) {
                    addTask.cancel(true);
                }
                if (linkTask != null) {
                    linkTask.cancel(true);
                }
            } else if (requestCode == 59) {
                quickLinkTask.cancel(true);
            }
        } else if (requestCode == 10) {
            // Add a new inspection of the chosen type
            String type = data.getCharSequenceExtra("type_selection").toString();
            // Mode 0 with no existing inspection starts a new one, with the category and key left
            // as "", the empty key ServerApi.addInspection describes for a new inspection.
            addTask = new AddInspectionTask(this, this, 0, null);
            addTask.execute(String.valueOf(caseData.getMyId()),
                    caseData.getCaseNumber(), caseData.getState(), type, "", "");
        } else if (requestCode == 11) {
            // Link the chosen quick inspection: the first argument is for the type check
            int position = data.getIntExtra("com.evremex.hud.inspections.quickid", 0);
            // The quickid extra is a position in FileCabinet's quick list, not an inspection id,
            // and a missing extra selects position 0.
            Inspection quick = (Inspection) FileCabinet.getInstance(getActivity()).getQuick().get(position);
            String propId = String.valueOf(caseData.getMyId());
            quickLinkTask = new LinkInspectionTask(this, this, position);
            quickLinkTask.execute(propId, propId, caseData.getCaseNumber(),
                    caseData.getState(), quick.getType(), quick.getInspectionCategory(), "");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Style a contractor info view as a link and make it open the matching app
     * @param v the view
     * @param kind 1 address (map), 2 phone (dial), 3 email, 4 website
     */
    final void styleLinkView(TextView v, int kind) {
        // The underline flag is OR-ed in so the view's other paint flags stay set.
        v.setPaintFlags(v.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        v.setTextColor(v.getLinkTextColors());
        // A kind outside 1 to 4 still gets the link look but no click listener.
        switch (kind) {
            case 1:
                v.setOnClickListener(new MapClickListener(this));
                break;
            case 2:
                v.setOnClickListener(new DialClickListener(this));
                break;
            case 3:
                v.setOnClickListener(new EmailClickListener(this));
                break;
            case 4:
                v.setOnClickListener(new WebsiteClickListener(this));
                break;
        }
    }

    /**
     * Rebuild the inspection cards after the header (child 0): the local progress of the case,
     * then, when showSaved is set, the server's inspections.
     * @param showSaved whether savedInspections has been fetched
     */
    final void loadSavedInspections(boolean showSaved) {
        // Removing every child from index 1 on keeps repeated calls, such as one on each onResume,
        // from doubling the cards.
        inspectionsContainer.removeViews(1, inspectionsContainer.getChildCount() - 1);
        for (Object local : caseData.getInspections()) {
            Inspection insp = (Inspection) local;
            TextView card = addCard("Local progress: " + insp.getType() + " "
                    + insp.getInspectionStatus());
            // The listeners read the inspection id back from the tag
            card.setTag(String.valueOf(insp.getInspectionId()));
            card.setOnClickListener(new InspectionClickListener(this));
            card.setOnLongClickListener(new SelectionLongClickListener(this));
        }
        // With showSaved false the server list is skipped; savedInspections stays null until
        // InspectionsListTask sets it.
        if (showSaved) {
            for (Object saved : savedInspections) {
                Inspection insp = (Inspection) saved;
                TextView card = addCard(insp.getType() + " " + insp.getInspectionStatus());
                card.setTag(insp);
                // Server cards route their taps to this fragment's onClick, which handles them in
                // its default branch.
                card.setOnClickListener(this);
            }
        }
        // The container shows only when it holds at least one card besides the header; a lone
        // header child gives GONE.
        inspectionsContainer.setVisibility(
                inspectionsContainer.getChildCount() > 1 ? View.VISIBLE : View.GONE);
        // canEdit is false until InspectionsListTask sets it, so both buttons stay disabled
        // through the first onResume call, which runs before the fetch ends.
        addButton.setEnabled(canEdit);
        linkButton.setEnabled(canEdit);
    }

    @SuppressWarnings("deprecation")
    private TextView addCard(String text) {
        TextView card = new TextView(getActivity());
        card.setText(text);
        // These padding values are in pixels, not density-independent units.
        card.setPadding(16, 16, 16, 16);
        // A selected card is shaded
        StateListDrawable background = new StateListDrawable();
        // Only the selected state has a drawable, so an unselected card has no background at all.
        background.addState(new int[] {android.R.attr.state_selected},
                new ColorDrawable(Color.LTGRAY));
        card.setBackgroundDrawable(background);
        inspectionsContainer.addView(card);
        return card;
    }

    /**
     * Set the count of selected cards
     * @param count the number of selected cards
     */
    final void updateSelectionCount(int count) {
        pendingAction = count;
    }

    /**
     * Validate login, pushing up login dialog if shown
     * @return true if logged in or false otherwise
     */
    final boolean ensureLoggedIn() {
        // ServerApi.isLoggedIn is a local check that is also true in offline mode, so no network
        // request happens here.
        if (ServerApi.getInstance(getActivity()).isLoggedIn()) {
            return true;
        } else {
            android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();
            // Launch dialog only if not duplicate
            if (fm.findFragmentByTag("logindialog") == null) {
                // Attempt 0 with target code 99 starts the count that onActivityResult raises on
                // each user-name mismatch.
                LoginDialogFragment dialog =
                        LoginDialogFragment.newInstance(0);
                dialog.setTargetFragment(this, 99);
                dialog.show(fm, "logindialog");
            }
            return false;
        }
    }

    /**
     * Log out of application and resolve activity stack
     */
    final void logout() {
        // Force logout
        FileCabinet.getInstance(getActivity());
        FileCabinet.reset();
        // ServerApi.logout ends the session locally at once and tells the server on a background
        // thread, so LoginActivity opens without waiting.
        ServerApi.getInstance(getActivity()).logout();
        // Alert
        Toast.makeText(getActivity(), "Successfully logged out",
                Toast.LENGTH_SHORT).show();
        // Clear activity stack
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // When a LoginActivity is already in the task, CLEAR_TOP finishes the screens above it
        // together with this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
