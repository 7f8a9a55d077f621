/*
 * Expands or collapses the interior list under a tapped heading when ensureLoggedIn() returns
 * true. It swaps the heading's arrow icon between expand and collapse and animates it with
 * SectionAnimator.
 */
package com.evremex.hud.inspections;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evremex.hud.inspections.attachments.SectionAnimator;

final class SectionToggleClickListener implements View.OnClickListener {
	
	private InspectionFragment owner;
	
	SectionToggleClickListener(InspectionFragment fragment) {
		owner = fragment;
	}

	@Override
	public final void onClick(View view) {
		if (owner.ensureLoggedIn()) {
		    // Layout rule: the heading's parent holds a LinearLayout with id interior_list, and the
		    // heading's last child is the toggle ImageView.
		    LinearLayout sectionContent = (LinearLayout) ((View) view.getParent()).findViewById(R.id.interior_list);
		    LinearLayout heading = (LinearLayout) view;
		    ImageView expandToggle = (ImageView) heading.getChildAt(heading.getChildCount() - 1);
		    // A list on screen collapses and its icon becomes expand. Otherwise isShown() is
		    // false, even for a list hidden only through an ancestor, and the list expands.
		    if (sectionContent.isShown()) {
		    	SectionAnimator.collapse(sectionContent);
		    	expandToggle.setImageDrawable(owner.getActivity().getResources().getDrawable(R.drawable.ic_action_expand));
		    	SectionAnimator.animateToggle(expandToggle);
		    }
		    else {
		    	SectionAnimator.expand(sectionContent);
		    	expandToggle.setImageDrawable(owner.getActivity().getResources().getDrawable(R.drawable.ic_action_collapse));
		    	SectionAnimator.animateToggle(expandToggle);
		    }
		}
	}

}
