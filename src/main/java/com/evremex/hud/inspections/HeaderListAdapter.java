/*
 * Wraps the case list adapter with the fixed header and footer views and adds a hook to refresh
 * the wrapped data.
 */
package com.evremex.hud.inspections;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

final class HeaderListAdapter extends HeaderViewListAdapter {

	public HeaderListAdapter(InspectionSearchFragment fragment,
			@SuppressWarnings("rawtypes") ArrayList headerViewInfos, 
			@SuppressWarnings("rawtypes") ArrayList footerViewInfos, ListAdapter adapter) {
		super(headerViewInfos, footerViewInfos, adapter);	
	}

	/**
	 * SearchTask calls this after appending a page. It throws ClassCastException if the wrapped
	 * adapter is not a CaseListAdapter2.
	 */
	public void refresh() {
		((CaseListAdapter2)getWrappedAdapter()).notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		return super.getView(position, convertView, parent);
	}
}
