package com.evremex.hud.inspections;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

final class InspectionClickListener implements View.OnClickListener {

	/* This class handles clicks on items in the list of inspections in this screen's fragment.
	 * It starts by checking the login, then checks if action mode is enabled: if it is, toggles
	 * the selection of the tapped inspection and ends action mode once nothing is selected.
	 * If action mode isn't enabled and inspections can be edited, a linked inspection is
	 * requested through a background task unless a saved copy of it is Approved or Pending;
	 * any other inspection opens the inspection activity. If inspections can't be edited,
	 * displays a toast telling the user to wait for a server response or delete the local progress.
	 */
	
    private CaseScreenFragment screen;
	
	InspectionClickListener(CaseScreenFragment screen) {
	    
	    this.screen = screen;
	    
	}

	@Override
	public final void onClick(View v) {

	    if (screen.ensureLoggedIn()) {
	        
	        // While action mode is active, taps toggle selection instead of opening anything, and
	        // pendingAction counts the selected items.
	        if (screen.actionMode != null) {

	            v.setSelected(!v.isSelected());

	            // The counter moves in step with the new selected state, so it stays equal to the
	            // number of selected rows.
	            if (v.isSelected()) {
	                screen.pendingAction++;
	            }
	            else {
	                screen.pendingAction--;
	            }

	            // unselecting the last thing turns off action mode
	            if (screen.pendingAction <= 0) {
	                screen.actionMode.finish();
	            }

	        }
	        else {	

	            if (screen.canEdit) {

	                // The row's tag must be the inspection id as a numeric string; a missing or
	                // non-numeric tag throws NumberFormatException.
	                final int inspection_id = Integer.valueOf((String) v.getTag());
	                // The id must resolve to an inspection of this case, because the result is
	                // used without a null check.
	                final Inspection inspection = screen.caseData.findInspection(inspection_id);

	                if (inspection.getInProgress()) { // if it's linked

	                    // a saved copy that is Approved or Pending can no longer be edited
	                    for (Object saved : screen.savedInspections) {
	                        Inspection savedInspection = (Inspection) saved;
	                        // Saved copies are matched by remote id, and the status text is
	                        // compared ignoring case. The first match returns before any task is
	                        // started.
	                        if (savedInspection.getHmyKey() == inspection.getHmyKey()
	                                && (savedInspection.getInspectionStatus().equalsIgnoreCase("Approved")
	                                || savedInspection.getInspectionStatus().equalsIgnoreCase("Pending"))) {
	                            Toast.makeText(screen.getActivity(),
	                            		"This inspection is no longer editable on P260. Please delete the local progress.",
	                            		Toast.LENGTH_LONG).show();
	                            return;
	                        }
	                    }

	                    // The task is kept on the screen in linkTask, so the screen holds a
	                    // reference to the running request.
	                    screen.linkTask = new InspectionProgressTask(screen, screen,
	                            inspection);

	                    // Every argument is passed as a string, so the numeric property id and
	                    // remote id are converted here.
	                    screen.linkTask.execute("view",
	                            inspection.getType(),
	                            String.valueOf(screen.caseData.getMyId()),
	                            screen.caseData.getCaseNumber(),
	                            screen.caseData.getState(),
	                            String.valueOf(inspection.getHmyKey()));
	                }
	                else {

	                    // Inspections that are not linked open directly as editable, without any
	                    // server request.
	                    final Intent intent = new Intent(
	                            screen.getActivity(),
	                            InspectionActivity.class
	                    );

	                    intent.putExtra("source_property",
	                            screen.caseData.getId());
	                    intent.putExtra("com.evremex.hud.inspections.inspection_id",
	                            inspection_id);
	                    intent.putExtra("com.evremex.hud.inspections.editable",
	                            true);
	                    intent.putExtra("com.evremex.hud.inspections.access_mode",
	                            2);

			            screen.startActivity(intent);

	                }

	            }
	            else if (!screen.canEdit) {

	                final String msg = "You cannot currently add an inspection to this property. " +
	                    "Either wait for a server response, or delete this local progress.";

	                Toast.makeText(screen.getActivity(), msg, Toast.LENGTH_LONG).show();

	            }

	        }
	        
	    }

	}

}
