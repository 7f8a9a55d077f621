/*
 * Opens AttachmentPagerActivity at the tapped grid position after a login check, passing a flag
 * built from the fragment's inspection-mode and editable arguments.
 */
package com.evremex.hud.inspections;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class AttachmentItemClickListener implements AdapterView.OnItemClickListener {
	
	private AttachmentGridFragment fragment;
	
	AttachmentItemClickListener(AttachmentGridFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if(!fragment.checkLogin())
			return;
		
		Intent i = new Intent(fragment.getActivity(), AttachmentPagerActivity.class);
		i.putExtra("attachmentnumber", position);
		// True in inspection mode or when editable is false, the same condition under which the
		// grid offers photo deletion.
		i.putExtra("com.evremex.hud.inspections.editable", fragment.getArguments().getBoolean("com.evremex.hud.inspections.inspectionmode") || !fragment.getArguments().getBoolean("com.evremex.hud.inspections.editable"));
		fragment.startActivity(i);
	}
}
