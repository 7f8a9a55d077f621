/*
 * Handles the login dialog's cancel button by reporting RESULT_CANCELED through
 * LoginDialogFragment.sendResult, so no credentials reach the target fragment.
 */
package com.evremex.hud.inspections;

import android.app.Activity;
import android.content.DialogInterface;

final class LoginCancelListener implements DialogInterface.OnClickListener {

    private LoginDialogFragment dialog;

    LoginCancelListener(LoginDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        LoginDialogFragment.sendResult(this.dialog, Activity.RESULT_CANCELED);
    }
}
