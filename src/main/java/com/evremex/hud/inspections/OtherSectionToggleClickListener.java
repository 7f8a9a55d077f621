/*
 * Expands or collapses the health-and-safety list under a tapped heading, but only when
 * ensureLoggedIn() returns true. The heading is the clicked LinearLayout, and the list is found
 * through the heading's parent. The heading's last child is the arrow icon, which is swapped to
 * match the new state and then animated by SectionAnimator.
 */
package com.evremex.hud.inspections;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evremex.hud.inspections.attachments.SectionAnimator;

final class OtherSectionToggleClickListener implements View.OnClickListener {
	
	private InspectionFragment owner;
	
	OtherSectionToggleClickListener(InspectionFragment fragment) {
		owner = fragment;
	}

	@Override
	public final void onClick(View view) {
		if (owner.ensureLoggedIn()) {
	        // Needs a LinearLayout with id health_and_safety_list under the heading's parent, and an
	        // ImageView as the heading's last child.
	        LinearLayout otherContent = (LinearLayout) ((View) view.getParent()).findViewById(R.id.health_and_safety_list);
	        LinearLayout otherHeading = (LinearLayout) view;
	        ImageView otherExpandToggle = (ImageView) otherHeading.getChildAt(otherHeading.getChildCount() - 1);
	        // isShown() is false when the list or any of its ancestors is not visible, so such a
	        // list is expanded and the icon then shows collapse.
	        if (otherContent.isShown()) {
	        	SectionAnimator.collapse(otherContent);
	        	otherExpandToggle.setImageDrawable(owner.getActivity().getResources().getDrawable(R.drawable.ic_action_expand));
	        	SectionAnimator.animateToggle(otherExpandToggle);
	        }
	        else {
	        	SectionAnimator.expand(otherContent);
	        	otherExpandToggle.setImageDrawable(owner.getActivity().getResources().getDrawable(R.drawable.ic_action_collapse));
	        	SectionAnimator.animateToggle(otherExpandToggle);
	        }
		}
	}

}
