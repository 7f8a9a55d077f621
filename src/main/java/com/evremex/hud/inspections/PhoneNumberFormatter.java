/*
 * Normalises the case number field when it loses focus, so that the text has one dash after its
 * third character, and calls the fragment's checkLogin when the field gains focus.
 */
package com.evremex.hud.inspections;

import android.view.View;

final class PhoneNumberFormatter implements View.OnFocusChangeListener {
    PhoneNumberFormatter(CaseSearchFragment caseSearchFragment) {
        form = caseSearchFragment;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            StringBuilder           builder;
            final String STRING_BREAK = "-";
            String                  enteredText = form.caseNumberField.getText().toString();
            enteredText = enteredText == null ? "" : enteredText;
            builder = new StringBuilder();

            // If the text has a dash anywhere but index 3, all dashes are removed and one is put
            // back after the third kept character: 12-3456 becomes 123-456, while 12-3 becomes 123
            // with no dash. Text whose first dash sits at index 3 is left as it is.
            if (enteredText.contains(STRING_BREAK) && enteredText.indexOf(STRING_BREAK) != 3) {
                for (int i = 0; i < enteredText.length(); i ++) {
                    if (enteredText.charAt(i) != '-') {
                        // place the single dash after the third kept character
                        if (builder.length() == 3) {
                            builder.append("-");
                            builder.append(enteredText.charAt(i));
                        } else {
                            builder.append(enteredText.charAt(i));
                        }
                    }
                }
                enteredText = builder.toString();
            } else if (enteredText.length() > 3 && !enteredText.contains(STRING_BREAK)) {
                enteredText = builder.append(enteredText.substring(0,3)).append(STRING_BREAK).
                        append(enteredText.substring(3)).toString();
            }
            form.caseNumberField.setText(enteredText);
        } else {
            form.checkLogin();
        }
    }
    private CaseSearchFragment form;
}
