package com.evremex.hud.inspections;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter for the list of inspections associated to this list of inspections fragment
 */
final class InspectionListAdapter extends ArrayAdapter<InspectionCase> {
	/** Reference to the owner fragment which uses this object. */
	private RecentInspectionsFragment fragment;
	
	/**
	 * Creates a new instance of this class.
	 * 
	 * @param owner Reference to the owner fragment which uses this object.
	 * @param inspections An {@link ArrayList} object which holds the list of inspections to be
	 *     shown to the user.
	 */
	public InspectionListAdapter(RecentInspectionsFragment owner,
			ArrayList<InspectionCase> inspections) {
		// Resource 0 is never inflated, because getView below builds every row itself. The list
		// passed in is the one the adapter reads from.
		super(owner.getActivity(), 0, inspections);
		this.fragment = owner;
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * <strong>Implementation details: </strong>For every item involved in the association of this
	 *     list adapter object, a view object is created and returned, assuming such did not already
	 *     exist prior to calling this method (i.e. from scrolling action). This view has multiple
	 *     elements representing an inspection case.
	 */
	@Override
	public View getView(int index, View view, ViewGroup parent) {
		// A recycled row still holds the previous item's text, so every field below is overwritten
		// on each call.
		if (view == null) {
			view = fragment.getActivity().getLayoutInflater().inflate(R.layout.inspection_list_item, null);
		}
		
		InspectionCase caseObj = getItem(index);
		TextView textView = (TextView) view.findViewById(R.id.inspectionListItemNameText);
		textView.setText(caseObj.getAddress());
		
		textView = (TextView) view.findViewById(R.id.inspectionListItemAddress1Text);
		textView.setText(caseObj.getCity() + ", " + caseObj.getState() + " " + caseObj.getZip());
		
		textView = (TextView) view.findViewById(R.id.inspectionListItemDateText);
		// This field shows InspectionCase.toString(), so changing that method changes what appears
		// here.
		textView.setText(caseObj.toString());
		
		return view;
	}
}
