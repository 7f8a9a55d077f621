/*
 * Renders each InspectionCase in the shared results list as a row showing its case number, an
 * "address, city state" line and its toString() text. Rows further down than any shown so far
 * slide down and fade in. The animation length is carried from row to row in two fields, so later
 * rows run slightly longer until the value levels off.
 */
package com.evremex.hud.inspections;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

final class CaseListAdapter2 extends ArrayAdapter<InspectionCase> {
	
	private InspectionSearchFragment fragment;
	/**
	 * Highest position animated so far. Starting at -1 lets position 0 animate, and rows scrolled
	 * back into view at or below this value are drawn with no animation.
	 */
	private int lastAnimatedPosition = -1;
	private long lastDuration = 0;
	
	@SuppressWarnings("unchecked")
	public CaseListAdapter2(InspectionSearchFragment fragment, @SuppressWarnings("rawtypes") ArrayList recents) {
		super(fragment.getActivity(), 0, recents);	
		this.fragment = fragment;
	}

	@SuppressLint("InflateParams")
		@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = fragment.getActivity().getLayoutInflater()
					.inflate(R.layout.insp_caseitem, null);
		}

		InspectionCase insp = getItem(position);
		
		((TextView)convertView
				.findViewById(R.id.case_control_number)).setText(insp.getCaseNumber());
		((TextView)convertView
				.findViewById(R.id.case_address)).setText
				(insp.getAddress() + ", " 
						+ insp.getCity() + " " +  
								insp.getState());
		((TextView)convertView
				.findViewById(R.id.case_timestamp)).setText(insp.toString());
		
		// animate list item changes
		convertView.clearAnimation();
    	if (position > lastAnimatedPosition) {
    		long duration = lastDuration;
    		convertView.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    		int listHeight = convertView.getMeasuredWidth();
			AnimationSet set = new AnimationSet(false);
			Animation animation = new AlphaAnimation(0.0f, 1.0f);
			set.addAnimation(animation);
			// Moves the row from one row-height above its place down into it, while the alpha
			// animation in the same set fades it in.
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, 
					Animation.RELATIVE_TO_SELF,	0.0f, 
					Animation.RELATIVE_TO_SELF, -1.0f,  
					Animation.RELATIVE_TO_SELF, 0.0f 
					);
			set.addAnimation(animation);
			// Worked example with getMeasuredWidth of 300 px at density 2: the first row has base
			// 300/2 = 150, so 150*0.3 + 150 = 195 ms. The next row gives 195*0.3 + 150 = 208 ms
			// (truncated), and later rows approach about 214 ms.
			duration = (duration == 0)?(long) (listHeight / convertView.getContext().getResources().getDisplayMetrics().density) : duration;
			duration = (long) (duration * 0.3 + listHeight / convertView.getContext().getResources().getDisplayMetrics().density);
			set.setDuration(duration);
			convertView.startAnimation(set);
			
			lastDuration = set.getDuration();
	    	lastAnimatedPosition = position;
    	}
		
		return convertView;
	}
}
