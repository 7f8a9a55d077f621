/*
 * Handles the description dialog's OK button by passing the typed text and the item index back to
 * the dialog's target fragment, through the same onActivityResult path an activity result would
 * take. 273: With no target fragment set, nothing is sent and the typed text is dropped. 275: -1
 * stands for a missing index argument. 277: The result is always RESULT_OK, sent with the request
 * code the target registered.
 */
package com.evremex.hud.inspections;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * OK Listener class for the description dialog
 *
 */
final class DescriptionDialogOkListener implements DialogInterface.OnClickListener {

    private DescriptionDialogFragment owner;

    DescriptionDialogOkListener(DescriptionDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // send the item index and description back to the target fragment
        if (owner.getTargetFragment() != null) {
            Intent data = new Intent();
            data.putExtra("com.evremex.hud.inspections.desc.text", owner.descriptionField.getText().toString());
            data.putExtra("com.evremex.hud.inspections.desc.index", owner
                    .getArguments().getInt("com.evremex.hud.inspections.desc.index", -1));
            owner.getTargetFragment().onActivityResult(owner.getTargetRequestCode(), Activity.RESULT_OK, data);
        }
    }
}
