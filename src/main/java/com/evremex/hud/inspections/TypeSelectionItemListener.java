/*
 * Reports the tapped row as RESULT_OK, using index i into the fragment's types array. That array
 * is filled in onCreateDialog in the order given to newInstance.
 */
package com.evremex.hud.inspections;

import android.app.Activity;
import android.content.DialogInterface;

final class TypeSelectionItemListener implements DialogInterface.OnClickListener {

    private TypeSelectionDialogFragment dialog;

    TypeSelectionItemListener(TypeSelectionDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        TypeSelectionDialogFragment.sendResult(this.dialog, Activity.RESULT_OK, this.dialog.types[i]);
    }
}
