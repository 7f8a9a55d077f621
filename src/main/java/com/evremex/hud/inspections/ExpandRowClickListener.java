/*
 * Toggles a help row's details open or closed when its header is clicked, swapping the arrow icon
 * and rotating it. The header must be a LinearLayout whose last child is the arrow ImageView,
 * inside a LinearLayout whose second child is the details FrameLayout.
 */
package com.evremex.hud.inspections;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evremex.hud.inspections.attachments.SectionAnimator;

final class ExpandRowClickListener implements View.OnClickListener {
	// Private members
	private HelpFragment host;
	// Constructor
	ExpandRowClickListener(HelpFragment host) {
		this.host = host;
	}
	@Override
	public final void onClick(View v) {
		// Collapse or expand sub-section as appropriate
		FrameLayout detailsSection = (FrameLayout)
			((LinearLayout) v.getParent())
					.getChildAt(1);
		ImageView expandIcon = (ImageView)
			((LinearLayout) v).getChildAt(
					((LinearLayout)
						v).getChildCount() - 1);
		// isShown is also false when an ancestor is hidden, so such a section counts as collapsed
		// and is expanded.
		if (detailsSection.isShown()) {
			SectionAnimator.collapse(detailsSection);
			expandIcon.setImageDrawable(
				host.getActivity().getResources().getDrawable(R.drawable.dn_arrow));
		} else {
			SectionAnimator.expand(detailsSection);
			expandIcon.setImageDrawable(
				host.getActivity().getResources().getDrawable(R.drawable.up_arrow));
		}
		// Rotate the expand indicator
		SectionAnimator.rotateIndicator(expandIcon);
	}
}
