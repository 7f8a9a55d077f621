/*
 * Calls the fragment's checkLogin whenever its spinner changes or loses its selection, passing on
 * none of the event details.
 */
package com.evremex.hud.inspections;

import android.view.View;
import android.widget.AdapterView;

final class SecondarySpinnerListener implements AdapterView.OnItemSelectedListener {

    SecondarySpinnerListener(CaseSearchFragment caseSearchFragment) {
        screen = caseSearchFragment;
    }

    @Override
    public final void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
            long arg3) {
        screen.checkLogin();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> arg0) {
        screen.checkLogin();
    }
    private CaseSearchFragment screen;
}
