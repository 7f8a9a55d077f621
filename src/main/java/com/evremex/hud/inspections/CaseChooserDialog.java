/*
 * Builds the inspection chooser, which wraps the FileCabinet quick inspection list in an
 * AlertDialog with a cancel button. Picking a row or cancelling is reported through the helper
 * listeners, which call the target fragment's onActivityResult directly. A caller must therefore
 * set a target fragment and request code before showing the dialog, or neither action does
 * anything.
 */
package com.evremex.hud.inspections;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import com.evremex.hud.inspections.attachments.FileCabinet;

public final class CaseChooserDialog extends android.support.v4.app.DialogFragment
{
    public static CaseChooserDialog newInstance()
    {
        return new CaseChooserDialog();
    }

    @Override
    public Dialog onCreateDialog()
    {
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_inspection_case_list,null);
        ListView lvCaseList = (ListView)v.findViewById(android.R.id.list);
        ArrayList cases = FileCabinet.getInstance(getActivity()).getQuick();
        lvCaseList.setAdapter(new CaseChooserAdapter(this,cases));
        lvCaseList.setOnItemClickListener(new CaseChooserItemClickListener(this));
        lvCaseList.setEmptyView(v.findViewById(android.R.id.empty));

        AlertDialog.Builder b = new AlertDialog.Builder(getActivity())
            .setView(v)
            .setTitle(R.string.label_pick_inspection)
            .setNegativeButton(android.R.string.cancel, new CaseChooserCancelListener(this));
        
        return b.create();
    }

}
