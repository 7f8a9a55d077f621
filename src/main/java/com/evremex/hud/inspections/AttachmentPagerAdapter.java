package com.evremex.hud.inspections;

import android.support.v4.app.Fragment;
import android.support.v4.app.H;
import android.support.v4.app.z;

/**
 * Shows one page per entry in activity.attachments. Each page is a new AttachmentFragment for its
 * position, carrying the editable flag.
 */
final class AttachmentPagerAdapter extends H{
	private AttachmentPagerActivity activity;
	private boolean editable;
	
	AttachmentPagerAdapter(AttachmentPagerActivity activity, z fm, boolean editable) {
		super(fm);
		this.activity = activity;
		this.editable = editable;
	}

	@Override
	public final Fragment a(int pos){
		Fragment fragment;
		fragment = AttachmentFragment.newInstance(pos, editable);
		
		return fragment;
	}

	@Override
	public final int b(){
		return this.activity.attachments.size();
	}
}
