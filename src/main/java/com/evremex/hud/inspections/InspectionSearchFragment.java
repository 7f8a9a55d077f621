/*
 * Shows paged inspection search results for the filter values passed in its arguments, and checks
 * for a login before each user action. onCreateView copies each saved form value into the filters
 * map and shows it in both a list header and a page heading, or hides both labels when the value
 * is empty. It then wires CaseListAdapter2 over results, wrapped with two headers and a loading
 * footer. SearchScrollListener starts one SearchTask per page, and SearchTask appends to results
 * and updates the count. ensureLoggedIn opens a login dialog that returns to onActivityResult with
 * code 99, which runs LoginTask4 or logs out after three failed tries.
 */
package com.evremex.hud.inspections;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evremex.hud.inspections.attachments.FileCabinet;
import com.evremex.hud.inspections.attachments.ServerApi;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public final class InspectionSearchFragment extends ListFragment {

	// search state
	ArrayList results;
	/**
	 * Latest page request. SearchScrollListener replaces it for each page, and cancelSearch or
	 * onDetach cancel it.
	 */
	SearchTask searchTask;
	/**
	 * Filter name mapped to string value, filled in onCreateView. Every key gets a non-null
	 * string, so the String casts in SearchScrollListener and onListItemClick read empty text, not
	 * null, for absent values.
	 */
	HashMap filters;
	/**
	 * Next page number to request. SearchScrollListener sends the current value and then
	 * increments it, so requests go 0, 1, 2 and so on.
	 */
	int pageIndex;
	/**
	 * Set true by SearchScrollListener before each request. SearchTask sets it back to false only
	 * when fewer results are held than the reported total, which lets the next scroll fetch again.
	 */
	boolean loadingMore;

	// UI components
	private Button backButton;
	/**
	 * Filter summary shown as the first list header. SearchTask clears any animation on it after a
	 * page arrives.
	 */
	LinearLayout headerLayout;
	/**
	 * Second list header. SearchTask fills it with the server's result count text and parses the
	 * first space-separated word as the total, so that text must begin with a whole number.
	 */
	TextView resultCountView;
	/**
	 * SearchTask makes this visible when a response leaves results empty.
	 */
	LinearLayout emptyLayout;
	/**
	 * Hidden by SearchTask when the first response arrives.
	 */
	ProgressBar loadingProgress;
	/**
	 * SearchTask hides this once results reach the reported total.
	 */
	ProgressBar footerProgress;
	
	/**
	 * The bundle must hold the case_search_add flag and the saved form strings that onCreateView
	 * reads, because onCreateView uses getArguments() without a null check.
	 */
	public static InspectionSearchFragment newInstance(Bundle b) {
		InspectionSearchFragment f = new InspectionSearchFragment();
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// This same list object becomes the backing list of CaseListAdapter2 in onCreateView.
		// SearchTask's addAll followed by refresh is what makes new rows appear, and assigning a
		// new list here later would leave the adapter on the old one.
		results = new ArrayList();
		filters = new HashMap();
		pageIndex = 0;
		// Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called.
		setHasOptionsMenu(true);
	}

	@SuppressLint("InflateParams")
	@SuppressWarnings("serial")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// use provided layout
		View view = inflater.inflate(R.layout.fragment_searchlist, null, false);

		// get reference to arguments supplied in parent Activity
		Bundle supplied = getArguments();

		// get ListView and set empty view
		ListView listView = (ListView) view.findViewById(android.R.id.list);
		// The list shows this empty view while the wrapped case adapter is empty, even though the
		// headers and footer are present.
		listView.setEmptyView(view.findViewById(android.R.id.empty));
		emptyLayout = (LinearLayout) view.findViewById(R.id.search_emptyLayout);
		loadingProgress = (ProgressBar) view.findViewById(R.id.searchlist_loadingProgress);
		
		// create filters adapter as header
		headerLayout = (LinearLayout)inflater.inflate(R.layout.insp_searchheader, null, false);
		@SuppressWarnings("rawtypes")
		ListView.FixedViewInfo header = listView.new FixedViewInfo();
		// With null data, the adapter's getItem returns null at this position, and isSelectable
		// false keeps the header from acting as a clickable row.
		header.data = null;
		header.isSelectable = false;
		header.view = headerLayout;
		@SuppressWarnings("rawtypes")
		ArrayList headerList = new ArrayList();
		headerList.add(header);

		// create search result header as header
		resultCountView = new TextView(getActivity());
		resultCountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);	
		resultCountView.setTextColor(getActivity().getResources().getColor(R.color.text_primary));
		resultCountView.setTypeface(Typeface.DEFAULT_BOLD);
		resultCountView.setGravity(Gravity.CENTER_HORIZONTAL);
		@SuppressWarnings("rawtypes")
		ListView.FixedViewInfo resultCount = listView.new FixedViewInfo();
		resultCount.data = null;
		resultCount.isSelectable = false;
		resultCount.view = resultCountView;
		// List positions run: filter header 0, count header 1, case rows from 2, then the loading
		// footer. Positions given to onListItemClick include these headers.
		headerList.add(resultCount);
		
		// create loading status and set it as footer view
		View view2 = inflater.inflate(R.layout.insp_loadingfooter, null, false);
		// Kept so SearchTask can hide the footer spinner once every result is loaded.
		footerProgress = (ProgressBar) view2.findViewById(R.id.searchlist_loadingProgress);
		@SuppressWarnings("rawtypes")
		ListView.FixedViewInfo footer = listView.new FixedViewInfo();
		footer.data = null;
		footer.isSelectable = false;
		footer.view = view2;
		@SuppressWarnings("rawtypes")
		ArrayList footerList = new ArrayList();
		footerList.add(footer);

		// add header and adapter
		setListAdapter(new HeaderListAdapter
				(this, headerList, footerList, new CaseListAdapter2(this, this.results)));

		// get value, apply to filter, and set label
		filters.put("search_type", 
				supplied.getBoolean("com.evremex.hud.inspections.case_search_add")?"Property Search":"Inspection Search");
		String temp = null;
		temp = supplied.getString("com.evremex.hud.inspections.saved_form_address");
		// Each block below follows one pattern. A non-empty value is shown in both the list header
		// and the page heading. A null or empty value hides both labels. The filter always
		// receives the value, with null turned into an empty string.
		if (temp != null && temp.length() > 0) {
			((TextView)headerLayout.findViewById(R.id.insp_searchheader_address)).setText(temp);
			((TextView)view.findViewById(R.id.insp_searchheading_address)).setText(temp);
		} else {
			headerLayout.findViewById(R.id.insp_searchlabel_address).setVisibility(View.GONE);
			view.findViewById(R.id.insp_searchheadinglabel_address).setVisibility(View.GONE);
		}
		// Example: a missing address extra gives null and an empty address_filter, while an empty
		// string is stored as is.
		filters.put("address_filter", temp!=null?temp:"");
		
		// get value, apply to filter, and set label
		temp = supplied.getString("com.evremex.hud.inspections.saved_form_city");
		if (temp != null && temp.length() > 0) {
			((TextView)headerLayout.findViewById(R.id.insp_searchheader_city)).setText(temp);
			((TextView)view.findViewById(R.id.insp_searchheading_city)).setText(temp);
		} else {
			headerLayout.findViewById(R.id.insp_searchlabel_city).setVisibility(View.GONE);
			view.findViewById(R.id.insp_searchheadinglabel_city).setVisibility(View.GONE);
		}
		filters.put("city_filter", temp!=null?temp:"");

		// get value, apply to filter, and set label
		temp = supplied.getString("com.evremex.hud.inspections.saved_form_state");
		if (temp != null && temp.length() > 0) {
			((TextView)headerLayout.findViewById(R.id.insp_searchheader_state)).setText(temp);
			((TextView)view.findViewById(R.id.insp_searchheading_state)).setText(temp);
		} else {
			headerLayout.findViewById(R.id.insp_searchlabel_state).setVisibility(View.GONE);
			view.findViewById(R.id.insp_searchheadinglabel_state).setVisibility(View.GONE);
		}
		filters.put("state_filter", temp!=null?temp:"");

		// get value, apply to filter, and set label
		temp = supplied.getString("com.evremex.hud.inspections.saved_form_zipcode");
		if (temp != null && temp.length() > 0) {
			((TextView)headerLayout.findViewById(R.id.insp_searchheader_zipcode)).setText(temp);
			((TextView)view.findViewById(R.id.insp_searchheading_zipcode)).setText(temp);
		} else {
			headerLayout.findViewById(R.id.insp_searchlabel_zipcode).setVisibility(View.GONE);
			view.findViewById(R.id.insp_searchheadinglabel_zipcode).setVisibility(View.GONE);
		}
		filters.put("zip_code_filter", temp!=null?temp:"");

		// get value, apply to filter, and set label
		temp = supplied.getString("com.evremex.hud.inspections.saved_form_case");
		if (temp != null && temp.length() > 0) {
			((TextView)headerLayout.findViewById(R.id.insp_searchheader_caseno)).setText(temp);
			((TextView)view.findViewById(R.id.insp_searchheading_caseno)).setText(temp);
		} else {
			headerLayout.findViewById(R.id.insp_searchlabel_caseno).setVisibility(View.GONE);
			view.findViewById(R.id.insp_searchheadinglabel_caseno).setVisibility(View.GONE);
		}
		filters.put("case_number_filter", temp!=null?temp:"");
		
		// get value, apply to filter, and set label
		String t = ""; // temp filter value
		temp = supplied.getString("com.evremex.hud.inspections.saved_form_status");
		if (temp != null && temp.length() > 0) {
			((TextView)headerLayout.findViewById(R.id.insp_searchheader_casestatus)).setText(temp);
			((TextView)view.findViewById(R.id.insp_searchheading_casestatus)).setText(temp);
			// Status labels map to server codes ignoring case: "Active" becomes "A", "closed"
			// becomes "C", and any other text is sent as typed. With no status, t stays empty.
			t = temp.equalsIgnoreCase("Active")?"A":temp.equalsIgnoreCase("Closed")?"C":temp;
		} else {
			headerLayout.findViewById(R.id.insp_searchlabel_casestatus).setVisibility(View.GONE);
			view.findViewById(R.id.insp_searchheadinglabel_casestatus).setVisibility(View.GONE);
		}
		filters.put("case_status_filter", t);		
		
		// get value, apply to filter, and set label
		temp = supplied.getString("com.evremex.hud.inspections.saved_form_type");
		if (temp != null && temp.length() > 0) {
			((TextView)headerLayout.findViewById(R.id.insp_searchheader_inspectiontype)).setText(temp);
			((TextView)view.findViewById(R.id.insp_searchheading_inspectiontype)).setText(temp);
		} else {
			headerLayout.findViewById(R.id.insp_searchlabel_inspectiontype).setVisibility(View.GONE);
			view.findViewById(R.id.insp_searchheadinglabel_inspectiontype).setVisibility(View.GONE);
		}
		filters.put("insp_type_filter", temp!=null?temp:"");
		
		// get value, apply to filter, and set label
		temp = supplied.getString("com.evremex.hud.inspections.saved_form_category");
		if (temp != null && temp.length() > 0) {
			((TextView)headerLayout.findViewById(R.id.insp_searchheader_category)).setText(temp);
			((TextView)view.findViewById(R.id.insp_searchheading_category)).setText(temp);
		} else {
			headerLayout.findViewById(R.id.insp_searchlabel_category).setVisibility(View.GONE);
			view.findViewById(R.id.insp_searchheadinglabel_category).setVisibility(View.GONE);
		}
		filters.put("category_filter", temp!=null?temp:"");
		
		// get value, apply to filter, and set label
		temp = supplied.getString("com.evremex.hud.inspections.saved_form_inspstatus");
		if (temp != null && temp.length() > 0) {
			((TextView)headerLayout.findViewById(R.id.insp_searchheader_inspectionstatus)).setText(temp);
			((TextView)view.findViewById(R.id.insp_searchheading_inspectionstatus)).setText(temp);
		} else {
			headerLayout.findViewById(R.id.insp_searchlabel_inspectionstatus).setVisibility(View.GONE);
			view.findViewById(R.id.insp_searchheadinglabel_inspectionstatus).setVisibility(View.GONE);
		}
		filters.put("insp_status_filter", temp!=null?temp:"");
		
		// get value, apply to filter, and set label
		temp = supplied.getString("com.evremex.hud.inspections.saved_form_createdfrom");
		// Date filters are stored as the supplied strings, with no parsing or range check at this
		// point.
		if (temp != null && temp.length() > 0) {
			((TextView)headerLayout.findViewById(R.id.insp_searchheader_createdfrom)).setText(temp);
			((TextView)view.findViewById(R.id.insp_searchheading_createdfrom)).setText(temp);
		} else {
			headerLayout.findViewById(R.id.insp_searchlabel_createdfrom).setVisibility(View.GONE);
			view.findViewById(R.id.insp_searchheadinglabel_createdfrom).setVisibility(View.GONE);
		}
		filters.put("created_from_filter", temp!=null?temp:"");
		
		// get value, apply to filter, and set label
		temp = supplied.getString("com.evremex.hud.inspections.saved_form_createdto");
		if (temp != null && temp.length() > 0) {
			((TextView)headerLayout.findViewById(R.id.insp_searchheader_createdto)).setText(temp);
			((TextView)view.findViewById(R.id.insp_searchheading_createdto)).setText(temp);
		} else {
			headerLayout.findViewById(R.id.insp_searchlabel_createdto).setVisibility(View.GONE);
			view.findViewById(R.id.insp_searchheadinglabel_createdto).setVisibility(View.GONE);
		}
		filters.put("created_to_filter", temp!=null?temp:"");
		
		// get value, apply to filter, and set label
		temp = supplied.getString("com.evremex.hud.inspections.saved_form_duefrom");
		if (temp != null && temp.length() > 0) {
			((TextView)headerLayout.findViewById(R.id.insp_searchheader_duefrom)).setText(temp);
			((TextView)view.findViewById(R.id.insp_searchheading_duefrom)).setText(temp);
		} else {
			headerLayout.findViewById(R.id.insp_searchlabel_duefrom).setVisibility(View.GONE);
			view.findViewById(R.id.insp_searchheadinglabel_duefrom).setVisibility(View.GONE);
		}
		filters.put("due_from_filter", temp!=null?temp:"");
		
		// get value, apply to filter, and set label
		temp = supplied.getString("com.evremex.hud.inspections.saved_form_dueto");
		if (temp != null && temp.length() > 0) {
			((TextView)headerLayout.findViewById(R.id.insp_searchheader_dueto)).setText(temp);
			((TextView)view.findViewById(R.id.insp_searchheading_dueto)).setText(temp);
		} else {
			headerLayout.findViewById(R.id.insp_searchlabel_dueto).setVisibility(View.GONE);
			view.findViewById(R.id.insp_searchheadinglabel_dueto).setVisibility(View.GONE);
		}
		filters.put("due_to_filter", temp!=null?temp:"");

		// set scroll listener
		listView.setOnScrollListener(new SearchScrollListener(this));
		
		// back button
		backButton = (Button)view.findViewById(R.id.searchlist_back_button);
		// Back navigation also requires a login: BackClickListener calls onBackPressed only when
		// ensureLoggedIn returns true.
		backButton.setOnClickListener(new BackClickListener(this));
		
		// No search starts here. The first page is requested by SearchScrollListener once the list
		// reports its last item visible, which already holds when only the headers and footer are
		// present.
		return view;
	}
	
	@Override
	public void onResume() {
		// The result is ignored here; the call only opens the login dialog if the session has
		// ended.
		super.onResume();
		 
		// ensure logged in
		ensureLoggedIn();
	}
	
	// set menu options
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		super.onCreateOptionsMenu(menu, inflater);
		
		// add options menu and return
		inflater.inflate(R.menu.inspection, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu is about to show, so an expired session brings up the login
		// dialog before any item can be chosen.
		super.onPrepareOptionsMenu(menu);
		
		// ensure logged in
		ensureLoggedIn();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts true, so the method also reports the item as handled when it is not logged in and
		// the switch is skipped.
		boolean actionPerformed = true;
		
		Intent intent;
		
		// ensure logged in
		if (ensureLoggedIn()) {
			switch (item.getItemId()) {
				case R.id.action_logout:
					// show dialog
					FragmentManager fm = getActivity().getSupportFragmentManager();
					LogoutConfirmFragment confirmLogoutDialog = new LogoutConfirmFragment();
					confirmLogoutDialog.show(fm, "LogoutConfirmation");
					break;
				case R.id.action_settings:
					// call an Intent to show the settings activity
					intent = new Intent(getActivity(), SettingsActivity.class);
					this.startActivity(intent); 
					break;	
				case R.id.action_help:
					intent = new Intent(getActivity(), HelpActivity.class);
					intent.putExtra("com.evremex.hud.inspections.helpitem", 4);
					this.startActivity(intent);
					break;
				default:
					// Items not handled here go to the superclass, whose answer is returned.
					actionPerformed = super.onOptionsItemSelected(item);
					break;
			}
		}
		
		return actionPerformed;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 99 is the request code that every login dialog opened from here targets. Other codes
		// only reach the superclass call below.
		if (requestCode == 99) {
			// check the result code
			if (resultCode == Activity.RESULT_OK) {
				// get data
				int attempts = data.getIntExtra("com.evremex.hud.inspections.login.attempt", 1);
				String username = data.getStringExtra("com.evremex.hud.inspections.login.username");
				String password = data.getStringExtra("com.evremex.hud.inspections.login.password");
				
				// get default if needed
				if (username == null) username = "";
				if (password == null) password = "";
				
				// check user name
				SharedPreferences sharedPref = 
						PreferenceManager.getDefaultSharedPreferences(this.getActivity());	
				// A new login must use the stored active user name, compared ignoring case. For a
				// different name the password is never sent.
				if (username.equalsIgnoreCase(sharedPref.getString("com.evremex.hud.mobinsp.activeuser", ""))) {
					// login
					LoginTask4 loginTask = new LoginTask4(this, this, attempts);
					// LoginTask4 reports failures itself and keeps counting attempts from this
					// value.
					loginTask.execute(username, password);
				} else {
					// show error
				    Toast.makeText(getActivity(),
				    		"Username does not match current user\nPlease try again.", 
				    		Toast.LENGTH_LONG).show();
					
				    // check if allowed to try again
				    if (attempts+1 < 3) {
						// Example: from a dialog opened at attempt 0, mismatches reopen it at 1
						// and then 2. A third mismatch gives 3, which is not below 3, so the user
						// is logged out.
						LoginDialogFragment loginDialog = 
								LoginDialogFragment.newInstance(attempts+1);
						loginDialog.setTargetFragment(this, 99);
						loginDialog.show(this.getActivity().getSupportFragmentManager(), "logindialog");
				    } else {
				    	// no more tries allowed. logout
				    	this.logout();
				    }
				}
			} else {
				// login was not completed. logout
				this.logout();
			}
		}
		
		// Runs for every request code, including 99 after it is handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Cancels only a task not already cancelled, leaving loadingMore as it is. A cancelled
	 * AsyncTask skips onPostExecute, so its page is never appended.
	 */
	public void cancelSearch() {
		//	cancel search if it is active
		if (searchTask != null && !searchTask.isCancelled()) {
			searchTask.cancel(true);
		}
	}
	
	@Override
	public void onDetach() {
		
		// Cancelling here keeps SearchTask's onPostExecute from running against views of a
		// detached fragment.
		super.onDetach();
		
		// cancel search if it is active
		if (searchTask != null) searchTask.cancel(true);
	}
	
	@Override
	public void onListItemClick(int position) {
		
		// check if logged in. if not, prompt for
		// login info and return to onActivityResult
		if (ensureLoggedIn()) {
			// if an InspectionCase is clicked, open it.
			Object clicked = ((HeaderListAdapter)getListAdapter())
							.getItem(position);
			// The headers and footer return null from the adapter, so only case rows pass this
			// check.
			if (clicked instanceof InspectionCase) {
				// get Inspection Case
				InspectionCase insp = (InspectionCase)clicked;
				
				// save item as recent and save
				insp.setTimestamp(Calendar.getInstance().getTime());
				// addRecent returns the index where the case is stored among the recents. That
				// index, not the case, goes to CaseScreenActivity, and the recents are saved
				// before the activity starts.
				int index = FileCabinet.getInstance(getActivity()).addRecent(insp);
				FileCabinet.getInstance(getActivity()).saveRecentAndInProgress();
				
				// start Case Screen with case info
				Intent intent = new Intent(getActivity(), CaseScreenActivity.class);
				// Only the inspection type, category, inspection status and created range filters
				// go on to the case screen. The address, case status and due filters do not.
				intent.putExtra("source_property", index);
				
				// add filters
				intent.putExtra("com.evremex.hud.inspections.saved_form_type", 
						(String)filters.get("insp_type_filter"));
				intent.putExtra("com.evremex.hud.inspections.saved_form_category", 
						(String)filters.get("category_filter"));
				intent.putExtra("com.evremex.hud.inspections.saved_form_inspstatus", 
						(String)filters.get("insp_status_filter"));
				intent.putExtra("com.evremex.hud.inspections.saved_form_createdfrom", 
						(String)filters.get("created_from_filter"));
				intent.putExtra("com.evremex.hud.inspections.saved_form_createdto", 
						(String)filters.get("created_to_filter"));
				
				this.startActivity(intent);
			}
		}		
	}
	
	// check the login state and prompt for login info if needed
	boolean ensureLoggedIn() {
		boolean loggedIn;
		
		// check login status
		if (ServerApi.getInstance(getActivity()).isLoggedIn()) {
			loggedIn = true;
		} else {
			// Checking the tag keeps repeated calls from onResume, onPrepareOptionsMenu and user
			// actions from stacking login dialogs. onActivityResult and LoginTask4 use the same
			// tag.
			FragmentManager fm = getActivity().getSupportFragmentManager();
			// only show if not already showing
			if (fm.findFragmentByTag("logindialog") == null) {
				LoginDialogFragment loginDialog = 
						LoginDialogFragment.newInstance(0);
				loginDialog.setTargetFragment(this, 99);
				loginDialog.show(fm, "logindialog");
			}
			loggedIn = false;
		}
		// False means a login is pending. Callers skip their action, and the user repeats it after
		// logging in.
		return loggedIn;
	}
	
	// log out of current user session
	void logout() {
		FileCabinet.getInstance(getActivity());
		FileCabinet.reset();
		
		// logout and notify user
		ServerApi.getInstance(getActivity()).logout();
		Toast.makeText(getActivity(),
				"Successfully logged out", 
				Toast.LENGTH_SHORT).show();
		
		// start LoginActivity
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		// With NEW_TASK and CLEAR_TOP, an existing LoginActivity in the task is brought up and the
		// activities above it are removed.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(intent);		
	}
}
