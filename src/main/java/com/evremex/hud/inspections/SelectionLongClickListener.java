/*
 * Long-press handler for inspection cards: outside action mode it starts one and selects the card;
 * inside, it toggles the card and adjusts the fragment's pendingAction count, finishing the mode
 * when that count is zero or below.
 */
package com.evremex.hud.inspections;

import android.view.View;

final class SelectionLongClickListener implements View.OnLongClickListener {

    final CaseScreenFragment owner;

    SelectionLongClickListener(CaseScreenFragment owner) {
        this.owner = owner;
    }

    public final boolean onLongClick(View v) {
        // Nothing changes unless the owner confirms a login.
        if (owner.ensureLoggedIn()) {
            if (owner.actionMode != null) {
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    owner.pendingAction++;
                } else {
                    owner.pendingAction--;
                }
            } else {
                owner.actionMode = owner.getActivity().startActionMode(new ActionModeCallback(this));
                v.setSelected(true);
            }
            if (owner.pendingAction <= 0) {
                owner.actionMode.finish();
            }
        }
        // Always reports the long press as consumed.
        return true;
    }
}
