/*
 * Tied to one InspectionFragment from construction, it calls that fragment's ensureLoggedIn on
 * every focus gain. It never inspects the view, so several fields may share it.
 */
package com.evremex.hud.inspections;

import android.view.View;

/**
 * Re-checks login each time the field gains focus; losing focus does nothing.
 */
final class SectionFocusListenerSeventeen implements View.OnFocusChangeListener {
    SectionFocusListenerSeventeen(InspectionFragment inspectionFragment) {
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
