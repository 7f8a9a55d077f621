/*
 * Renders each entry of the case chooser's list as a row with the inspection's label and three
 * formatted dates. It takes the layout inflater and string resources from the owning dialog's
 * activity.
 */
package com.evremex.hud.inspections;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

final class CaseChooserAdapter extends ArrayAdapter
{
    private CaseChooserDialog dialog;
    
    public CaseChooserAdapter(CaseChooserDialog aDialog, ArrayList cases)
    {
        super(aDialog.getActivity(), 0, cases);
        dialog = aDialog;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row is reused as it is. Every text field below is rewritten, so no text from
        // the row's previous inspection survives.
        if (convertView == null)
            convertView = dialog.getActivity().getLayoutInflater().inflate(R.layout.fragment_inspection_case_list_item,null);
        
        // Items are cast to Inspection, so the list handed to the constructor must hold only
        // Inspection objects.
        final Inspection insp = (Inspection)getItem(position);
        TextView field = (TextView)convertView.findViewById(R.id.textCaseNumber);
        field.setText(dialog.getActivity().getResources().getString(R.string.label_case)+" "+insp.toString());

        field = (TextView)convertView.findViewById(R.id.textAssignDate);
        // The assign and inspection dates show the month abbreviation, day and four-digit year.
        // The creation date below also adds the weekday and a 12-hour time with an AM/PM marker.
        field.setText(dialog.getActivity().getResources().getString(R.string.label_assign_date) + " " + android.text.format.DateFormat.format("MMM d, yyyy", insp.getAssignDate()));
        
        field = (TextView)convertView.findViewById(R.id.textInspectionDate);
        field.setText(dialog.getActivity().getResources().getString(R.string.label_inspection_date) + " " + android.text.format.DateFormat.format("MMM d, yyyy", insp.getInspectionDate()));

        field = (TextView)convertView.findViewById(R.id.textCreationDate);
        field.setText(dialog.getActivity().getResources().getString(R.string.label_creation_date) + " " + android.text.format.DateFormat.format("E MMM d, yyyy hh:mm aa", insp.getCreationDate()));

        return convertView;
    }
}
