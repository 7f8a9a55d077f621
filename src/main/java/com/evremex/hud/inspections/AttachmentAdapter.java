package com.evremex.hud.inspections;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.evremex.hud.inspections.attachments.ImageUtils;

import java.io.File;

/**
 * Serves fragment.attachments to the grid, with each cell a square CheckableImageView.
 */
final class AttachmentAdapter extends BaseAdapter {
	
	private AttachmentGridFragment fragment;
	private Context context;
	
	public AttachmentAdapter(AttachmentGridFragment fragment, Context context) {
		super();
		this.fragment = fragment;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return fragment.attachments.size();
	}

	@Override
	public Object getItem(int position) {
		return fragment.attachments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckableImageView image;
		if(convertView == null) {
			image = new CheckableImageView(fragment, context);
			//we want the images to be square, and have the left and right edges clipped
			//to facilitate this, use setScaleType of CENTER_CROP
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			AbsListView.LayoutParams glp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
			image.setLayoutParams(glp);
		} else {
			// Every view this adapter creates is a CheckableImageView, so a recycled view casts
			// without error.
			image = (CheckableImageView) convertView;
		}
		
		// The list can shrink during a layout pass (see the removal below). Positions past the end
		// leave the recycled view unchanged.
		if(position < fragment.attachments.size()) {
			//display the given position
			FileAttachment file = (FileAttachment) fragment.attachments.get(position);
			Uri uri = file.getUri();
			File check = new File(uri.getPath());
			//check to see if it's a valid file
			if(!check.exists() || !check.isFile()) {
				Toast.makeText(fragment.getActivity(), "Error loading image: " + uri.getLastPathSegment(), Toast.LENGTH_LONG).show();
				//remove the file from the list and call for another update
				fragment.attachments.remove(position);
				fragment.adapter.notifyDataSetChanged();
			} else {
				ImageUtils.getInstance(fragment.getActivity()).displayImage(uri.getPath(), image, true);
			}
		}
					
		return image;
	}

}
