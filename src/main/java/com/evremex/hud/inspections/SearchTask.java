package com.evremex.hud.inspections;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.evremex.hud.inspections.attachments.ServerApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Fetches one page using the 21 strings from SearchScrollListener. It appends the page to the
 * fragment's results and updates the count, the title and the footer.
 */
final class SearchTask extends AsyncTask<String, Void, ArrayList> {
	private InspectionSearchFragment fragment;
	private final WeakReference fragmentRef;
	
	public SearchTask(InspectionSearchFragment fragment, InspectionSearchFragment fragmentRef) {
		this.fragment = fragment;
		this.fragmentRef = new WeakReference<InspectionSearchFragment>(fragmentRef);
	}
	
	@Override
	protected ArrayList doInBackground(String... params) {
		return ServerApi.getInstance(fragment.getActivity()).search(
				params[0], params[1], params[2], params[3], params[4],
				params[5], params[6], params[7], params[8], params[9],
				params[10], params[11], params[12], params[13], params[14],
				params[15], params[16], params[17], params[18], params[19],
				params[20]
				);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(ArrayList result) {
		
		// if Inspection Search Fragment is actively attached
		if (((InspectionSearchFragment)fragmentRef.get()).isAdded()) {
			// The first finished request hides the initial spinner, whether or not it succeeded.
			if (fragment.loadingProgress.isShown())
				fragment.loadingProgress.setVisibility(View.GONE);
			
			// A null result means failure. The results stay as they were and loadingMore stays
			// true, so scrolling requests no further pages.
			if (result == null) {
				// show failed notification
				ServerApi.getInstance(fragment.getActivity());
				if (ServerApi.isUnavailable()) {
					Toast.makeText(fragment.getActivity(),
							"Connection was lost. " +
							"Please go back and retry search.", 
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(fragment.getActivity(),
							"Search failed\n"
							+ServerApi.getInstance(fragment.getActivity()).getLastError(), 
							Toast.LENGTH_LONG).show();
				}
			} else {
				
				// add results to list
				fragment.results.addAll(result);
				
				// show empty layout
				if (fragment.results.size() == 0)
					fragment.emptyLayout.setVisibility(View.VISIBLE);
				
				// stop header animation
				if (fragment.headerLayout.getAnimation() != null) {
					fragment.headerLayout.clearAnimation();
				}
				// refresh list
				((HeaderListAdapter)fragment.getListAdapter()).refresh();
				

				// set result count			
				fragment.resultCountView.setText(
						ServerApi
						.getInstance(fragment.getActivity()).getResultCount());
				
				// set title
				String title = "Displaying " + 
						fragment.results.size() + 
						" of " + fragment.resultCountView.getText().toString().split(" ")[0];
				((android.support.v7.app.ActionBarActivity)((InspectionSearchFragment)fragmentRef.get())
						.getActivity()).getSupportActionBar().setSubtitle(title);
				
				// show/hide footer spinner if no more to load
				if (fragment.results.size() >=
						Integer.valueOf(fragment.resultCountView.getText().toString().split(" ")[0])) {
					// When the loaded count reaches the first word of the count text (20 of "20
					// results"), the footer hides and loadingMore stays true, ending the paging.
					fragment.footerProgress.setVisibility(View.GONE);
				} else {
					// can load in anymore items
					fragment.loadingMore = false;
				}
			}
		}

	}

}
