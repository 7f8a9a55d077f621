package com.evremex.hud.inspections;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * UI Controller class for the help page.
 * 
 */
public final class HelpFragment extends Fragment {

	/**
	 * Initialize this fragment and pass it the help item to show.
	 * @param helpItem The help item that the ScrollView scrolls to.
	 * @return Instance of this fragment with the arguments populated
	 */
	public static HelpFragment newInstance(int helpItem) {
		
		Bundle args = new Bundle();
		// HelpScrollRunnable reads this key to pick the row to scroll to. Values without a
		// matching row scroll to the top.
		args.putInt("com.evremex.hud.inspections.helpitem", helpItem);
		HelpFragment fragment = new HelpFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// we want to get notified about menu events for this fragment
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	// Called to display the fragment's view
	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		// Inflate the fragment's layout
		View fragmentView = inflater.inflate(R.layout.activity_help, container,
				false);

		// Get the scrollview for manipulation
		ScrollView scroller = (ScrollView) fragmentView
				.findViewById(R.id.scrollview_help);
		// get the rows to iterate through and attach their listeners
		LinearLayout contentLayout = (LinearLayout) scroller.getChildAt(0);
		// Every child of the scroll content must be a LinearLayout whose first child is its
		// header. Only that header, not the whole row, gets the expand listener. The scroll is
		// posted rather than run here because row tops are read only after the view has been laid
		// out.
		for (int i = 0; i < contentLayout.getChildCount(); i++) {
			View child = contentLayout.getChildAt(i);
			View header = ((LinearLayout) child).getChildAt(0);
			header.setOnClickListener(new ExpandRowClickListener(this));
		}

		// Scroll to the selected position after load
		new Handler().postDelayed(new HelpScrollRunnable(this), 10);
		
		return fragmentView;
	}

	// Called to create menu content for this fragment
	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// About is added after any items the superclass contributes. Its id is handled in
		// onOptionsItemSelected(MenuItem) below.
		super.onCreateOptionsMenu(menu, inflater);
		// Add in the About menu option
		menu.add(Menu.NONE, R.id.mOptionsAbout, Menu.NONE,
				R.string.title_dialog_about);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.mOptionsAbout:
			// build and show the about dialog
			AlertDialog aboutDialog = new AlertDialog.Builder(getActivity())
					.setTitle(R.string.title_dialog_about)
					.setView(
							getActivity().getLayoutInflater().inflate(
									R.layout.fragment_about, null))
					.setPositiveButton(android.R.string.ok,
							new HelpDialogClickListener(this)).create();
			// A new dialog is built on each selection and is not kept by the fragment.
			aboutDialog.show();
			// Returning true marks the About item as consumed.
			result = true;
			break;
		// Ids not handled here go to the superclass so other menu items keep working.
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
