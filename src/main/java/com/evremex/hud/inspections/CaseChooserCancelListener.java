/*
 * Handles the chooser's cancel button: it sends RESULT_CANCELED with an empty intent straight to
 * the dialog's target fragment, then dismisses the dialog.
 */
package com.evremex.hud.inspections;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class CaseChooserCancelListener implements DialogInterface.OnClickListener
{
    private CaseChooserDialog dialog;

    CaseChooserCancelListener(CaseChooserDialog aDialog)
    {
        dialog = aDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Without a target fragment, nothing is reported and the dismiss below is skipped as well.
        if (this.dialog.getTargetFragment() == null)
            return;
        
        Intent i = new Intent();

        this.dialog.getTargetFragment().onActivityResult(this.dialog.getTargetRequestCode(),Activity.RESULT_CANCELED, i);
        this.dialog.dismiss();
    }
}
