/*
 * Reports a picked chooser row to the dialog's target fragment as RESULT_OK, then closes the
 * dialog.
 */
package com.evremex.hud.inspections;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class CaseChooserItemClickListener implements AdapterView.OnItemClickListener
{
    private CaseChooserDialog dialog;

    CaseChooserItemClickListener(CaseChooserDialog aDialog)
    {
        dialog = aDialog;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        if (dialog.getTargetFragment() == null)
            return;
        
        Intent i = new Intent();
        // The extra carries the row's position in the quick list, not an inspection id, so the
        // receiver must look it up in the same list order.
        i.putExtra("com.evremex.hud.inspections.quickid",position);

        dialog.getTargetFragment().onActivityResult(dialog.getTargetRequestCode(),Activity.RESULT_OK, i);
        dialog.dismiss();
    }
}
