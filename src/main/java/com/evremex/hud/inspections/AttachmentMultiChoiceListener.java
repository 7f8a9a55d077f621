package com.evremex.hud.inspections;

import android.net.Uri;
import android.support.v7.app.ActionBarActivity;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;

import com.evremex.hud.inspections.attachments.FileCabinet;

import java.io.File;

//multi-choice listener for deleting photos from the grid
final class AttachmentMultiChoiceListener implements AbsListView.MultiChoiceModeListener {

	private AttachmentGridFragment fragment;
	
	AttachmentMultiChoiceListener(AttachmentGridFragment fragment) {
		this.fragment = fragment;
	}
	
	//override all of the methods and return appropriate values
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// When logged out, the login dialog shows and the menu stays empty, but the mode still
		// starts. It is recorded either way so onPause can finish it.
		if(fragment.checkLogin()) {
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.attachments_context, menu);
			
			//rename delete to "delete photo"
			if(menu.findItem(R.id.menu_item_delete_photo) != null)
				menu.findItem(R.id.menu_item_delete_photo).setTitle("Delete photo");
			
			//set the title of the action mode
			mode.setTitle(fragment.gridView.getCheckedItemCount() + " selected");
		}
		fragment.actionMode = mode;
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// false tells the framework the menu was not changed.
		return false; //nothing has changed
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
		mode.setTitle(fragment.gridView.getCheckedItemCount() + " selected");
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		switch (item.getItemId()) {
		//only handle the delete option
		case R.id.menu_item_delete_photo:
			
			SparseBooleanArray checkedItems = fragment.gridView.getCheckedItemPositions();
			
			//remove items in order using the checkedItems array; iterate backwards for ease
			for(int i = fragment.attachments.size() - 1; i >= 0; i--) {
				// get(i) is false for positions never checked. Going backwards keeps the lower
				// positions valid after each removal, so checked positions still match list
				// indices.
				if(checkedItems.get(i)) {
					Uri uri = ((FileAttachment) fragment.attachments.get(i)).getUri();
					File toDel = new File(uri.getPath());
					toDel.delete();
					fragment.attachments.remove(i);
				}
			}
			//close and finish the ActionMode
			mode.finish();
			fragment.adapter.notifyDataSetChanged();
			
			((ActionBarActivity) fragment.getActivity()).supportInvalidateOptionsMenu();
			
			return true;
		default:
			return false;
		}
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Runs on every exit from the mode, including after deletes, and saves the list in its
		// current state.
		fragment.actionMode = null;
		FileCabinet.getInstance(fragment.getActivity()).saveRecentAndInProgress();
	}
}
