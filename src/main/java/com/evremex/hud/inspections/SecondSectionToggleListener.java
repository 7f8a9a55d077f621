package com.evremex.hud.inspections;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evremex.hud.inspections.attachments.SectionAnimator;

/**
 * Expands or collapses section two after the login check, and swaps and rotates its arrow.
 */
final class SecondSectionToggleListener implements View.OnClickListener {
	// Private members
	private InspectionFragment host;
	// Constructor
	SecondSectionToggleListener(InspectionFragment host) {
		this.host = host;
	}
	@Override
	public final void onClick(View detailsToggle) {
		// Ensure login
		if (host.ensureLoggedIn()) {
			// Toggle the visibility of the rest of the enclosing section
			LinearLayout detailsSection =
				(LinearLayout)
					((View) detailsToggle
						.getParent())
							.findViewById(R.id.exterior_list);
			// The details are found by id under the toggle's parent. The arrow must be the
			// toggle's last child.
			ImageView expandIcon = (ImageView)
					((LinearLayout) detailsToggle).getChildAt(
							((LinearLayout)
								detailsToggle).getChildCount() - 1);
			// isShown is also false when an ancestor is hidden, and in that case this expands.
			if (detailsSection.isShown()) {
				SectionAnimator.collapse(detailsSection);
				expandIcon.setImageDrawable(
					host.getActivity().getResources().getDrawable(R.drawable.ic_action_expand));
				// The icon is replaced before the rotation in both branches.
				SectionAnimator.rotateIndicator(expandIcon);
			} else {
				SectionAnimator.expand(detailsSection);
				expandIcon.setImageDrawable(
					host.getActivity().getResources().getDrawable(R.drawable.ic_action_collapse));
				SectionAnimator.rotateIndicator(expandIcon);
			}
		}
	}
}
