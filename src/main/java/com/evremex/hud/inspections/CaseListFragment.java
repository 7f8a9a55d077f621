package com.evremex.hud.inspections;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evremex.hud.inspections.attachments.FileCabinet;
import com.evremex.hud.inspections.attachments.ImageUtils;
import com.evremex.hud.inspections.attachments.ServerApi;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Displays the in-progress cases not yet archived to the server.
 */
public final class CaseListFragment extends android.support.v4.app.ListFragment {
	
	// Private members
	private ArrayList cases;
	/**
	 * Shown in the empty view. It is the only place the add listener is attached.
	 */
	private Button addButton;

	/**
	 * Generates new instance of case list and initializes with empty bundle
	 * @return new CaseListFragment instance
	 */
	public static CaseListFragment newInstance() {
		Bundle args = new Bundle();
		CaseListFragment result = new CaseListFragment();
		result.setArguments(args);
		return result;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Parent
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Get in progress inspections
		cases = FileCabinet.getInstance(getActivity())
			.getInProgress();

		// Set adapter for use in listing
		setListAdapter(new CaseListAdapter(this, cases));
	
		setRetainInstance(true);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.generic_list_view, container, false);
		ListView listView = (ListView) v.findViewById(android.R.id.list);
		// When the adapter holds no cases, the empty view with the add button replaces the list.
		listView.setEmptyView(v.findViewById(android.R.id.empty));
		((TextView) v.findViewById(R.id.empty_list_text_view))
			.setText(R.string.no_cases);
		addButton = (Button) v.findViewById(R.id.empty_add_button);
		addButton.setOnClickListener(new AddInspectionClickListener(this));
		return v;
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.select_item_menu, menu);
	}

	@Override
	public final void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The login check runs on every call here, and its result is ignored.
		ensureLoggedIn();
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// When not logged in this returns true without handling the item, and the login dialog is
		// raised instead.
		if (ensureLoggedIn()) {
			switch (item.getItemId()) {
				case R.id.menu_item_logout:
					android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();
					LogoutConfirmFragment dialog
						= new LogoutConfirmFragment();
					dialog.show(fm, "LogoutConfirmation");
					break;
				case R.id.menu_item_list_help:
					Intent helpIntent = 
							new Intent(getActivity(), HelpActivity.class);
					// The number 2 selects which help item HelpActivity opens.
					helpIntent.putExtra("com.evremex.hud.inspections.helpitem", 2);
					startActivity(helpIntent);
					break;
			case R.id.menu_item_settings:
				Intent settingsIntent = new Intent(getActivity(), SettingsActivity.class);
				startActivity(settingsIntent);
				break;
				
			default:
				result = super.onOptionsItemSelected(item);
			}
		}
		return result;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode,
		Intent data) {
		// The number 99 is the request code given to every login dialog in this class and in
		// LoginTask2.
		if (requestCode == 99) {
			if (resultCode == Activity.RESULT_OK) {
				// Get login details from result
				int attempts = data.getIntExtra("com.evremex.hud.inspections.login.attempt", 1);
				String username = data.getStringExtra("com.evremex.hud.inspections.login.username");
				String password = data.getStringExtra("com.evremex.hud.inspections.login.password");
				// Avoid null pointers
				if (username == null)
					username = "";
				if (password == null)
					password = "";
				// Stop if the user name does not match that active pref
				if (!username.equalsIgnoreCase(PreferenceManager.getDefaultSharedPreferences(getActivity())
					.getString("com.evremex.hud.mobinsp.activeuser", ""))) {
					// A mismatch counts as a failed attempt. From a fresh dialog at 0, the third
					// mismatch (count 2 plus 1 reaches 3) logs out.
					Toast.makeText(getActivity(), "Username does not match current user\nPlease try again.", Toast.LENGTH_LONG).show();
					if (attempts+1 < 3) {
						LoginDialogFragment dialog =
							LoginDialogFragment.newInstance(attempts+1);
						dialog.setTargetFragment(this, 99);
						dialog.show(getActivity().getSupportFragmentManager(), "logindialog");
					} else {
						logout();
					}
				} else {
					// Try to log in
					new LoginTask2(this, this, attempts)
					.execute(username, password);
				}
			} else {
				// Cancelling the login dialog logs out at once.
				logout();
			}
		}
		// The parent call runs for every request code, handled or not.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public final void onResume() {
		// Parent
		super.onResume();
		// Prune archived cases in use
		FileCabinet.getInstance(getActivity())
			.pruneInProgress();
		// Sort cases
		FileCabinet.getInstance(getActivity())
			.sortAll();
		// If no in-progress cases, then clear stored images
		if (cases.size() == 0 
				&& FileCabinet.getInstance(getActivity())
					.getQuick().size() == 0)
			ImageUtils.deleteAttachments(getActivity());
		// Notify array adapter of contents change
		((CaseListAdapter) getListAdapter())
			.notifyDataSetChanged();
		// Check for login status ensuring this updates the title bar of the
		// enclosing activity.
		ensureLoggedIn();
	}

	@Override
	public final void onListItemClick(int position) {
		if (ensureLoggedIn()) {
			// Get selected item from list adapter
			InspectionCase ic = 
				((CaseListAdapter) getListAdapter()).getItem(
					position);
			// Mark timestamp
			ic.setTimestamp(Calendar.getInstance().getTime());
			// Notify array adapter of contents change
			((CaseListAdapter) getListAdapter())
				.notifyDataSetChanged();
			// Create intent to launch details screen for record
			Intent intent = new Intent(getActivity(), CaseScreenActivity.class);
			// The details screen finds the case by its id.
			intent.putExtra("source_property", ic.getId());
			startActivity(intent);
		}
	}

	/**
	 * Validate login, pushing up login dialog if shown
	 * @return true if logged in or false otherwise
	 */
	final boolean ensureLoggedIn() {
		if (ServerApi.getInstance(getActivity()).isLoggedIn()) {
			return true;
		} else {
			android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();
			// Launch dialog only if not duplicate
			if (fm.findFragmentByTag("logindialog")
				== null) {
				// A dialog opened here starts the attempt count at 0.
				LoginDialogFragment dialog =
					LoginDialogFragment.newInstance(0);
				dialog.setTargetFragment(this, 99);
				dialog.show(fm, "logindialog");
			}
			return false;
		}
	}
	
	/**
	 * Log out of application and resolve activity stack
	 */
	final void logout() {
		// Force logout
		FileCabinet.getInstance(getActivity());
		// The cabinet is reset before the server session ends.
		FileCabinet.reset();
		ServerApi.getInstance(getActivity()).logout();
		// Alert
		Toast.makeText(getActivity(), "Successfully logged out",
			Toast.LENGTH_SHORT).show();
		// Clear activity stack
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		// CLEAR_TOP removes activities above an existing LoginActivity. NEW_TASK lets the start
		// run from this fragment's context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
			| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}
