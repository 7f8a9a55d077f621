/*
 * Fills each row of the attachment list with one InspectionSummary from the backing list. Each row
 * shows the address, owner, state, created date and description, each after its localized label
 * and a space. Rows are recycled: a layout is inflated only when the list view supplies no
 * reusable view, and all five text views are rewritten on every call.
 */
package com.evremex.hud.inspections;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

final class AttachmentDetailsAdapter extends ArrayAdapter{

	private AttachmentListFragment fragment;

	public AttachmentDetailsAdapter(AttachmentListFragment fragment, 
			ArrayList attachments){
		super(fragment.getActivity(), 0, attachments);

		this.fragment = fragment;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null){
			convertView = fragment.getActivity().getLayoutInflater().inflate(R.layout.list_item_attachment_summary, null);
		}

		// Items are stored untyped, so each must be an InspectionSummary or this cast fails. A
		// null field value appears as the label followed by the text null, since string
		// concatenation renders null that way.
		InspectionSummary summary = (InspectionSummary) getItem(position);

		TextView addressView = (TextView) convertView.findViewById(R.id.list_attachment_address);
		addressView.setText(fragment.getResources().getString(R.string.label_address)+" "+summary.getAddress());

		TextView ownerView = (TextView) convertView.findViewById(R.id.list_attachment_owner);
		ownerView.setText(fragment.getResources().getString(R.string.label_owner)+" "+summary.getOwner());

		TextView stateView = (TextView) convertView.findViewById(R.id.list_attachment_state);
		stateView.setText(fragment.getResources().getString(R.string.label_state)+" "+summary.getState());

		TextView dateView = (TextView) convertView.findViewById(R.id.list_attachment_date);
		dateView.setText(fragment.getResources().getString(R.string.label_created_date)+" "+summary.getCreatedDate());

		TextView desciptionView = (TextView) convertView.findViewById(R.id.list_attachment_description);
		desciptionView.setText(fragment.getResources().getString(R.string.label_description)+" "+summary.getDescription());

		return convertView;
	}
}
