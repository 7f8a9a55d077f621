/*
 * Loads the next page of search results when the list is scrolled to its end. It uses the
 * fragment's filters and page counter, and the loadingMore flag blocks another request until
 * SearchTask allows one.
 */
package com.evremex.hud.inspections;

import android.widget.AbsListView;

final class SearchScrollListener implements AbsListView.OnScrollListener {
	
	private InspectionSearchFragment fragment;
	
	SearchScrollListener(InspectionSearchFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) { }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// True when the last adapter position, headers and footer included, is on screen. For
		// example, positions 10 to 14 of 15 give 10 + 5 == 15.
		if ((firstVisibleItem + visibleItemCount == totalItemCount) && 
				!fragment.loadingMore) {
	    	// check if logged in. if not, prompt for
			// login info and return to onActivityResult
			if (fragment.ensureLoggedIn()) {
				// prevent multiple search requests
				fragment.loadingMore = true;
				
				// load more items
				fragment.searchTask = new SearchTask(fragment, fragment);
				// The 21 arguments are positional for SearchTask and ServerApi.search. Six empty
				// strings fill slots 7 to 12, and slot 16 sends pageIndex before it is
				// incremented, so the first request sends "0" and leaves pageIndex at 1.
				fragment.searchTask.execute(
						(String)fragment.filters.get("search_type"), 
						(String)fragment.filters.get("address_filter"),
						(String)fragment.filters.get("city_filter"),
						(String)fragment.filters.get("state_filter"),
						(String)fragment.filters.get("zip_code_filter"),
						(String)fragment.filters.get("case_number_filter"),
						(String)fragment.filters.get("case_status_filter"),
						"",
						"",
						"",
						"",
						"",
						"",
						(String)fragment.filters.get("insp_status_filter"),
						(String)fragment.filters.get("created_from_filter"),
						(String)fragment.filters.get("created_to_filter"),
						String.valueOf(fragment.pageIndex++), // page index
						(String)fragment.filters.get("insp_type_filter"),
						(String)fragment.filters.get("due_from_filter"),
						(String)fragment.filters.get("due_to_filter"),
						(String)fragment.filters.get("category_filter")
						);	
			}
	    }
	}
}
