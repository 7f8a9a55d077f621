/*
 * Handles the cancel button of the empty-list type dialog, reporting RESULT_CANCELED with no
 * selection to the dialog's target fragment.
 */
package com.evremex.hud.inspections;

import android.app.Activity;
import android.content.DialogInterface;

final class TypeSelectionCancelListener implements DialogInterface.OnClickListener {

    private TypeSelectionDialogFragment dialog;

    TypeSelectionCancelListener(TypeSelectionDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        TypeSelectionDialogFragment.sendResult(this.dialog, Activity.RESULT_CANCELED, null);
    }
}
