/*
 * Calls checkLogin on every type selection. It then locks the category spinner to its first entry
 * while the selected type value is FSM, and unlocks it for any other type.
 */
package com.evremex.hud.inspections;

import android.view.View;
import android.widget.AdapterView;

final class TypeSelectionListener implements AdapterView.OnItemSelectedListener {
    TypeSelectionListener(CaseSearchFragment caseSearchFragment) {
        screen = caseSearchFragment;
    }

    @Override
    public final void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        screen.checkLogin();
        // The spinner position indexes the type_values array directly, so the spinner's entries
        // must line up with that array; FSM matches in any letter case.
        if (screen.getResources().getStringArray(R.array.type_values)[arg2]
                .equalsIgnoreCase("FSM")) {
            screen.categorySpinner.setSelection(0);
            screen.categorySpinner.setEnabled(false);
        } else {
            screen.categorySpinner.setEnabled(true);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> arg0) {
        screen.checkLogin();
    }
    private CaseSearchFragment screen;
}
