/*
 * Lets the keyboard's send action on the password field submit the login. It reports RESULT_OK
 * through sendResult, then dismisses the dialog itself, because no dialog button was pressed to
 * close it.
 */
package com.evremex.hud.inspections;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class LoginEditorActionListener implements TextView.OnEditorActionListener {

    private LoginDialogFragment dialog;

    LoginEditorActionListener(LoginDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch(actionId) {
            case EditorInfo.IME_ACTION_SEND:
                LoginDialogFragment.sendResult(this.dialog, Activity.RESULT_OK);
                this.dialog.getDialog().dismiss();
                break;
            default:
                break;
        }
        // Returning false leaves the editor action unconsumed, even after a send.
        return false;
    }
}
