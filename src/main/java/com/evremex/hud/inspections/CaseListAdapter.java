/*
 * Turns a list of inspection cases into list rows, reusing a recycled row when one is given and
 * filling the address, the city, state and zip, and the case number from the case at that
 * position. The fragment supplies the activity context and the inflater, so it must be attached to
 * an activity when the adapter is built and while rows are drawn.
 */
package com.evremex.hud.inspections;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

final class CaseListAdapter extends ArrayAdapter<InspectionCase> {
	// Private members
	private CaseListFragment fragment;
	// Constructors
	public CaseListAdapter(CaseListFragment fragment,
		ArrayList<InspectionCase> cases) {
		// No row layout resource is given because getView below inflates its own.
		super(fragment.getActivity(), 0, cases);
		this.fragment = fragment;
	}
	@Override
	public final View getView(int position, View convertView,
		ViewGroup parent) {
		// Use given view or inflate new view
		if (convertView == null) {
			convertView = fragment.getActivity().getLayoutInflater()
				.inflate(R.layout.list_item_case, null);
		}
		// Configure view for current filtered position
		InspectionCase ic = getItem(position);
		((TextView) convertView.findViewById(R.id.case_list_item_address))
			.setText(ic.getAddress());
		((TextView) 
				convertView.findViewById(R.id.case_list_item_city_state_zip))
			.setText(ic.getCity()
				+ ", "
				+ ic.getState()
				+ " "
				+ ic.getZip()
				);
		((TextView) convertView.findViewById(R.id.case_list_item_casenumber))
			.setText(ic.getCaseNumber());
		return convertView;
	}
}
