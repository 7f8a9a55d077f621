package com.evremex.hud.inspections;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

/**
 * DialogFragment Class for the popup description dialog
 *
 */
public final class DescriptionDialogFragment extends DialogFragment {

    // The view that holds the input text
    EditText descriptionField;

    /**
     * Initializes the DialogFragment and passes in the item index
     *
     * @param index The index of the item that is having its description changed.
     * @return New instance of this DialogFragment
     */
    public static DescriptionDialogFragment newInstance(int index) {

        Bundle args = new Bundle();
        // The OK listener reads the index back under this same key and sends -1 if it is absent.
        args.putInt("com.evremex.hud.inspections.desc.index", index);

        DescriptionDialogFragment fragment = new DescriptionDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * descriptionField is kept package-visible because the OK listener reads its text on click.
     * The dialog offers only an OK button, so there is no cancel result.
     */
    @Override
    public final Dialog onCreateDialog() {
        // Inflate the base
        View descriptionView = getActivity().getLayoutInflater()
                .inflate(R.layout.fragment_singletextedit, null);
        // Initialize the description field
        descriptionField = (EditText) descriptionView.findViewById(R.id.singleEdit);
        // Build the Dialog
        return new AlertDialog.Builder(getActivity())
                .setView(descriptionView)
                .setTitle(R.string.title_description)
                .setPositiveButton(android.R.string.ok, new DescriptionDialogOkListener(this))
                .create();
    }
}
