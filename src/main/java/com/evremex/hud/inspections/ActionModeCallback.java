/*
 * Runs the contextual action mode for selected inspection cards on the owning case screen
 * fragment. It inflates the context menu, and on delete it removes each selected card along with
 * its inspection and attachments. On teardown it clears the fragment's mode reference, may
 * deselect cards, and saves through FileCabinet; all shared state is reached through the
 * listener's owner.
 */
package com.evremex.hud.inspections;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.evremex.hud.inspections.attachments.FileCabinet;

final class ActionModeCallback implements ActionMode.Callback {

    private SelectionLongClickListener listener;

    ActionModeCallback(SelectionLongClickListener listener) {
        this.listener = listener;
    }

    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        // The mode opens from one long press, which has already selected one card, so the count
        // starts at 1.
        int count = 1;
        inflater.inflate(R.menu.menu_context, menu);
        listener.owner.updateSelectionCount(count);
        return true;
    }

    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was left unchanged.
        return false;
    }

    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.menuitemdelete:
                // Walks from the last child downward so removals never shift indices still to
                // visit; index 0 is not visited, and a count of 1 after a removal hides the
                // container.
                for (int i = listener.owner.inspectionsContainer.getChildCount() - 1; i > 0 ; i--) {
                    View inspectionCard = listener.owner.inspectionsContainer.getChildAt(i);
                    if (inspectionCard.isSelected()) {
                        // The card's tag must be a String holding a decimal inspection id, or the
                        // cast or parse throws.
                        int id = Integer.valueOf( (String) inspectionCard.getTag() );
                        Inspection insp = listener.owner.caseData.findInspection(id);
                        insp.deleteAttachments();
                        listener.owner.caseData.removeInspection(insp);
                        listener.owner.inspectionsContainer.removeView(inspectionCard);
                        if (listener.owner.inspectionsContainer.getChildCount() == 1) {
                            listener.owner.inspectionsContainer.setVisibility(View.GONE);
                        }
                    }
                }
                mode.finish();
                result = true;
            break;
        }
        return result;
    }

    public final void onDestroyActionMode(ActionMode mode) {
        // Cleared so the next long press in SelectionLongClickListener starts a new mode instead
        // of toggling cards.
        listener.owner.actionMode = null;
        if (listener.owner.pendingAction > 0) {
            for (int i = 0; i < listener.owner.inspectionsContainer.getChildCount(); i++) {
                listener.owner.inspectionsContainer.getChildAt(i).setSelected(false);
            }
        }
        FileCabinet.getInstance(listener.owner.getActivity()).saveRecentAndInProgress();
    }

}
