/*
 * Handles the login dialog's OK button by reporting RESULT_OK, so sendResult includes the
 * username, password and attempt number for the target fragment.
 */
package com.evremex.hud.inspections;

import android.app.Activity;
import android.content.DialogInterface;

final class LoginOkListener implements DialogInterface.OnClickListener {

    private LoginDialogFragment dialog;

    LoginOkListener(LoginDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        LoginDialogFragment.sendResult(this.dialog, Activity.RESULT_OK);
    }
}
