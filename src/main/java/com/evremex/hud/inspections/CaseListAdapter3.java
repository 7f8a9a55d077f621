/*
 * Binds the quick inspection list of CaseListFragment2 to rows showing the case label and the
 * assign, inspection and creation dates. It takes the inflater and strings from the fragment's
 * activity.
 */
package com.evremex.hud.inspections;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

final class CaseListAdapter3 extends ArrayAdapter
{
    private CaseListFragment2 fragment;
    
    public CaseListAdapter3(CaseListFragment2 aFragment, ArrayList cases)
    {
        super(aFragment.getActivity(), 0, cases);
        fragment = aFragment;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Only a missing row is inflated. Recycled rows keep their layout and have all four text
        // fields overwritten below.
        if (convertView == null)
            convertView = fragment.getActivity().getLayoutInflater().inflate(R.layout.fragment_inspection_case_list_item,null);
        
        // getItem is cast to Inspection, so every element of the list passed to the constructor
        // must be an Inspection.
        final Inspection insp = (Inspection)getItem(position);
        TextView field = (TextView)convertView.findViewById(R.id.textCaseNumber);
        field.setText(fragment.getActivity().getResources().getString(R.string.label_case)+" "+insp.toString());

        field = (TextView)convertView.findViewById(R.id.textAssignDate);
        field.setText(fragment.getActivity().getResources().getString(R.string.label_assign_date) + " " + android.text.format.DateFormat.format("MMM d, yyyy", insp.getAssignDate()));
        
        field = (TextView)convertView.findViewById(R.id.textInspectionDate);
        field.setText(fragment.getActivity().getResources().getString(R.string.label_inspection_date) + " " + android.text.format.DateFormat.format("MMM d, yyyy", insp.getInspectionDate()));

        field = (TextView)convertView.findViewById(R.id.textCreationDate);
        // The creation date format adds the weekday and a 12-hour clock with AM/PM. The two dates
        // above show only the month, day and year.
        field.setText(fragment.getActivity().getResources().getString(R.string.label_creation_date) + " " + android.text.format.DateFormat.format("E MMM d, yyyy hh:mm aa", insp.getCreationDate()));

        return convertView;
    }
}
