/*
 * Supplies one AttachmentFragment page per entry in the activity's attachments list, each built
 * with the pager's editable flag. The page count is read from that list on every call, so it
 * follows the list's current size.
 */
package com.evremex.hud.inspections;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

final class AttachmentPagerAdapter extends FragmentPagerAdapter{
	private AttachmentPagerActivity activity;
	private boolean editable;
	
	AttachmentPagerAdapter(AttachmentPagerActivity activity, FragmentManager fm, boolean editable) {
		super(fm);
		this.activity = activity;
		this.editable = editable;
	}

	@Override
	public final Fragment getItem(int pos){
		Fragment fragment;
		fragment = AttachmentFragment.newInstance(pos, editable);
		
		return fragment;
	}

	@Override
	public final int getCount(){
		return this.activity.attachments.size();
	}
}
