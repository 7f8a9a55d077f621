/*
 * Shows a login form with username and password fields and delivers the outcome to the target
 * fragment's onActivityResult, not through a return value. The OK button, the keyboard send action
 * on the password field and the cancel button each reach sendResult through small listener
 * classes. The username field is prefilled from the stored active user. The attempt number given
 * to newInstance is echoed back with the credentials. When no target fragment is set, nothing is
 * reported.
 */
package com.evremex.hud.inspections;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import java.util.Locale;

public final class LoginDialogFragment extends android.support.v4.app.DialogFragment {

    /**
     * Assigned in onCreateDialog. sendResult reads them, so a non-cancel result needs the dialog
     * to have been created first.
     */
    EditText usernameField;
    EditText passwordField;

    // Reports the entered credentials (or a cancel) back to the target fragment
    static void sendResult(LoginDialogFragment fragment, int resultCode) {
        if (fragment.getTargetFragment() != null) {
            Intent intent = new Intent();
            if (resultCode != Activity.RESULT_CANCELED) {
                // The username is uppercased with the US locale, so "jdoe" becomes "JDOE". The
                // password is sent exactly as typed.
                intent.putExtra("com.evremex.hud.inspections.login.username", fragment.usernameField.getText().toString().toUpperCase(Locale.US));
                intent.putExtra("com.evremex.hud.inspections.login.password", fragment.passwordField.getText().toString());
                // Falls back to 1 when the arguments lack the attempt key.
                intent.putExtra("com.evremex.hud.inspections.login.attempt", fragment.getArguments().getInt("com.evremex.hud.inspections.login.attempt", 1));
            }
            fragment.getTargetFragment().onActivityResult(fragment.getTargetRequestCode(), resultCode, intent);
        }
    }

    public static LoginDialogFragment newInstance(int login_attempt_id) {
        Bundle args = new Bundle();
        args.putInt("com.evremex.hud.inspections.login.attempt", login_attempt_id);
        LoginDialogFragment fragment = new LoginDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final Dialog onCreateDialog() {
        View form = getActivity().getLayoutInflater().inflate(R.layout.form_login, null);
        usernameField = (EditText) form.findViewById(R.id.field_username);
        // Left empty when no active user has been stored.
        usernameField.setText(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("com.evremex.hud.mobinsp.activeuser", ""));
        passwordField = (EditText) form.findViewById(R.id.field_password);
        passwordField.setOnEditorActionListener(new LoginEditorActionListener(this));
        return new AlertDialog.Builder(getActivity())
            .setView(form)
            .setTitle(R.string.login_dialog_title)
            .setPositiveButton(R.string.button_ok, new LoginOkListener(this))
            .setNegativeButton(R.string.button_cancel, new LoginCancelListener(this))
            .create();
    }
}
