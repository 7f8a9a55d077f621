/*
 * Stores the InspectionFragment from its constructor and, on each focus gain, calls that
 * fragment's ensureLoggedIn. The view parameter is unused, so one instance may listen to several
 * fields.
 */
package com.evremex.hud.inspections;

import android.view.View;

/**
 * Re-checks login each time the field gains focus; losing focus does nothing.
 */
final class SectionFocusListenerThirteen implements View.OnFocusChangeListener {
    SectionFocusListenerThirteen(InspectionFragment inspectionFragment) {
        owner = inspectionFragment;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            owner.ensureLoggedIn();
        }
    }

    private InspectionFragment owner;
}
