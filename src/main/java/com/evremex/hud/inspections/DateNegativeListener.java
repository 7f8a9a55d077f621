/*
 * Handles the negative button of DatePickerDialogFragment's dialog by passing an AM or PM value to
 * the owner's sendResult, choosing it from the owner's target request code.
 */
package com.evremex.hud.inspections;

import android.content.DialogInterface;

import java.util.Calendar;

final class DateNegativeListener implements DialogInterface.OnClickListener {

    private DatePickerDialogFragment owner;

    DateNegativeListener(DatePickerDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Values of owner.getTargetRequestCode() below 10 send Calendar.AM; 10 and above, e.g. 10 or 14, send
        // Calendar.PM.
        int apValue = owner.getTargetRequestCode() < 10 ? Calendar.AM : Calendar.PM;
        owner.sendResult(apValue);
    }
}
