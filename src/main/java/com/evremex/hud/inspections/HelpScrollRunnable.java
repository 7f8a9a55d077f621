/*
 * Scrolls the help page's ScrollView to the row picked by the fragment's helpitem argument.
 * HelpFragment posts it 10 ms after building the view, because getTop() gives 0 for rows not yet
 * laid out. 835: Item 1 and any unlisted value, such as 5 or 6, leave finalTop at 0, the top of
 * the page. 853: Animates the scroll rather than jumping.
 */
package com.evremex.hud.inspections;

import android.widget.ScrollView;

final class HelpScrollRunnable implements Runnable {

	private HelpFragment owner;

	HelpScrollRunnable(HelpFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {

		ScrollView scroller = (ScrollView) owner.getView().findViewById(R.id.scrollview_help);

		// Scroller params
		int finalTop = 0;

		// Find the top of the selected help row
		switch (owner.getArguments().getInt("com.evremex.hud.inspections.helpitem")) {
		case 1:
			break;
		case 2:
			finalTop = scroller.findViewById(R.id.row_a2).getTop();
			break;
		case 3:
			finalTop = scroller.findViewById(R.id.row_a3).getTop();
			break;
		case 4:
			finalTop = scroller.findViewById(R.id.row_a4).getTop();
			break;
		case 7:
			finalTop = scroller.findViewById(R.id.row_a7).getTop();
			break;
		default:
			break;
		}

		scroller.smoothScrollTo(0, finalTop);
	}
}
