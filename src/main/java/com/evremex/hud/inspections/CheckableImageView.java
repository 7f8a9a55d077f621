package com.evremex.hud.inspections;

import android.content.Context;
import android.widget.Checkable;
import android.widget.ImageView;

//create and use a CheckableImageView so the system can easily check to see if an ImageView in the Grid is checked
final class CheckableImageView extends ImageView implements Checkable {


	private boolean checked = false;
	
	//ctor
	public CheckableImageView(AttachmentGridFragment fragment, Context context) {
		super(context);
	}

	//ensure that the view is a square
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height spec is replaced by the width spec, so each cell is as tall as its column is
		// wide.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	@Override
	public void setChecked(boolean value) {
		checked = value;
		
		//signify the change to the user
		final int alphaValue = checked ? 170 : 255;
		// setImageAlpha exists from API 16, so older devices use setAlpha(int).
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
			this.setAlpha(alphaValue);
		else
			this.setImageAlpha(alphaValue);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		checked = !checked;
		
		//signify the change to the user
		final int alphaValue = checked ? 170 : 255;
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
			this.setAlpha(alphaValue);
		else
			this.setImageAlpha(alphaValue);
	}
}
