/*
 * Shows the inspection types passed to newInstance as a tappable list and reports the tapped type,
 * or a cancel, to the target fragment's onActivityResult. A chosen type is sent under the
 * "type_selection" extra. With an empty array, the dialog shows a message and only a cancel
 * button. The listener classes call sendResult and read the types field to do the reporting.
 */
package com.evremex.hud.inspections;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

public final class TypeSelectionDialogFragment extends android.support.v4.app.DialogFragment {

    // Reports the chosen type (or a cancel) back to the target fragment
    static void sendResult(TypeSelectionDialogFragment fragment, int resultCode, CharSequence selection) {
        // With no target fragment, neither a selection nor a cancel is reported.
        if (fragment.getTargetFragment() != null) {
            Intent intent = new Intent();
            // A cancel sends an intent with no selection.
            if (resultCode != Activity.RESULT_CANCELED) {
                intent.putExtra("type_selection", selection);
            }
            fragment.getTargetFragment().onActivityResult(fragment.getTargetRequestCode(), resultCode, intent);
        }
    }

    public static TypeSelectionDialogFragment newInstance(CharSequence[] items) {
        Bundle bundle = new Bundle();
        // onCreateDialog() reads the types back under this same key.
        bundle.putCharSequenceArray("typestochoosefrom", items);
        TypeSelectionDialogFragment fragment = new TypeSelectionDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * Filled in onCreateDialog. TypeSelectionItemListener indexes it by the tapped row, so row 1
     * yields types[1].
     */
    CharSequence[] types;

    @Override
    public final Dialog onCreateDialog() {
        types = getArguments().getCharSequenceArray("typestochoosefrom");
        // An empty array gets the message variant, whose cancel button uses
        // TypeSelectionCancelListener instead of the list's negative listener.
        if(types.length == 0) {
            return new AlertDialog.Builder(getActivity()).setTitle(R.string.type_selection_title).setMessage("No inspection types available").setNegativeButton(android.R.string.cancel, new TypeSelectionCancelListener(this)).create();
        }
        else {
            return new AlertDialog.Builder(getActivity()).setTitle(R.string.type_selection_title).setItems(types, new TypeSelectionItemListener(this)).setNegativeButton(android.R.string.cancel, new TypeSelectionNegativeListener(this)).create();
        }
    }
}
