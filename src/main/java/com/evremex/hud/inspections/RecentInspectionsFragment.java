package com.evremex.hud.inspections;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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
 * User interface fragment showing a list of recently modified inspections, with a button that
 * leads to the inspection look up screen.
 */
public final class RecentInspectionsFragment extends android.support.v4.app.ListFragment {
	/** List of recent inspections shown by this fragment. */
	private ArrayList<InspectionCase> recentInspections;
	
	/** Reference to the inspection look up button. */
	private Button lookupButton;
	
	/**
	 * Creates a new instance of this class and returns it.
	 * 
	 * @return A new instance of the {@link RecentInspectionsFragment} class.
	 */
	public static RecentInspectionsFragment newInstance() {
		// The argument bundle is attached empty; no arguments are read back anywhere in this
		// class.
		Bundle args = new Bundle();
		RecentInspectionsFragment fragment = new RecentInspectionsFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * <strong>Implementation details: </strong>This method initializes the list adapter to retrieve
	 *     from a list of recent inspections held in the file cabinet.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
		// The adapter below is built on this same list object, so ArrayAdapter reads its entries
		// directly from it. Changes made to this list show up in the view once
		// notifyDataSetChanged is called.
		recentInspections = FileCabinet.getInstance(getActivity()).getRecent();
		setListAdapter(new InspectionListAdapter(this, recentInspections));
		
		setRetainInstance(true);
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * <strong>Implementation details: </strong>Beyond the inherited layout and bindings, an event listener is
	 *     set and bound to the inspection look up button.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		View view = inflater.inflate(R.layout.fragment_recent, container, false);
		View emptyView = view.findViewById(android.R.id.empty);
		ListView listView = (ListView) view.findViewById(android.R.id.list);
		listView.setEmptyView(emptyView);
		
		TextView textView = (TextView) view.findViewById(R.id.emptyInspectionListText);
		textView.setText(R.string.noinspection_label);
		
		lookupButton = (Button) view.findViewById(R.id.lookupButton);
		// Online state is read only once here, to set the label. The click listener checks it
		// again at click time to pick the selection mode, so the label can lag behind a change in
		// connectivity.
		if (! ServerApi.getInstance(getActivity()).isOnline()) {
			lookupButton.setText(R.string.start_new_label);
		}
		
		lookupButton.setOnClickListener(new RecentInspectionsButtonListener(this));
		
		return view;
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * <strong>Implementation details: </strong>Inflates the menu resource of this fragment.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		/* Defer to the superclass, and inflate the menu resource. */
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.recent_inspections, menu);
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * <strong>Implementation details: </strong>This method ensures that the mobile application is
	 *     logged in before allowing the user to interact with the fragment. If the user is not
	 *     logged in, then a user name / password input dialog box is displayed in response.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		ensureLoggedIn();
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * <strong>Implementation details: </strong>Menu items are only handled while the application
	 *     is logged in; otherwise a login dialog is shown and the selection is consumed.
	 * 
	 * @return <code>true</code> unless the selection is passed on to the superclass, in which case
	 *     its result is returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;
		boolean loggedIn = ensureLoggedIn();
		if (loggedIn) {
			switch (item.getItemId()) {
				case R.id.action_settings:
					Intent intent = new Intent(getActivity(), SettingsActivity.class);
					startActivity(intent);
					break;
				case R.id.action_help:
					intent = new Intent(getActivity(), HelpActivity.class);
					intent.putExtra("com.evremex.hud.inspections.helpitem", 1);
					startActivity(intent);
					break;
				case R.id.action_logout:
					android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					LogoutConfirmFragment dialog = new LogoutConfirmFragment();
					dialog.show(fragmentManager, "LogoutConfirmation");
					break;
				default:
					retval = super.onOptionsItemSelected(item);
					break;
			}
		}
		
		return retval;
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * <strong>Implementation details: </strong>This implementation reads the user name and
	 *     password from a successful login dialog window. If the user name corresponds to the last
	 *     logged in user, then a login to the application server is performed by a background
	 *     task. If it does not match, the login dialog is shown again until the maximum number of
	 *     attempts is reached, after which the user is logged out. A cancelled login dialog also
	 *     logs the user out.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 99 is the request code given with every login dialog raised from this class and from
		// RecentLoginTask, so only login results are handled here.
		if (requestCode == 99) {
			if (resultCode == Activity.RESULT_OK) {
				// The attempt number defaults to 1 when the extra is missing.
				int attempt = data.getIntExtra("com.evremex.hud.inspections.login.attempt", 1);
				String user = data.getStringExtra("com.evremex.hud.inspections.login.username");
				String passwd = data.getStringExtra("com.evremex.hud.inspections.login.password");
				// Missing extras become empty strings, so the comparison and the login call below
				// never receive null.
				if (user == null) {
					user = "";
				}
				if (passwd == null) {
					passwd = "";
				}
				
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				String currentUser = prefs.getString("com.evremex.hud.mobinsp.activeuser", "");
				// The name must match the stored active user, ignoring case. A different user
				// cannot log in from this screen.
				if (! user.equalsIgnoreCase(currentUser)) {
					Toast.makeText(getActivity(), "Username does not match current user\n" +
																"Please try again.", Toast.LENGTH_LONG).show();
					// Example: a reported attempt of 0 reopens the dialog as attempt 1, and
					// attempt 1 reopens it as 2. Attempt 2 or more logs out.
					if (attempt + 1 < 3) {
						LoginDialogFragment dialog = LoginDialogFragment.newInstance(attempt + 1);
						dialog.setTargetFragment(this, 99);
						dialog.show(getActivity().getSupportFragmentManager(), "logindialog");
					} else {
						logout();
					}
				} else {
					// The attempt number is handed on so the task keeps counting toward the same
					// limit of three.
					RecentLoginTask task = new RecentLoginTask(this, this, attempt);
					task.execute(user, passwd);
				}
			} else {
				// Any result other than OK for the login request ends the session, including a
				// cancelled dialog.
				logout();
			}
		}
		
		// Reached for every request code, including 99 after it has been handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * <strong>Implementation details: </strong>This method prunes the list of recent inspections to
	 *     the configured limit, and instructs the file cabinet object to refresh its contents. If
	 *     the file cabinet then holds neither local inspections nor local files, the image
	 *     utilities are cleaned up.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// A non-numeric preference value throws NumberFormatException here. The default of 20
		// applies only when the key is absent.
		int limit = Integer.valueOf(prefs.getString("pref_recents_limit", "20"));
		// Each pass removes the entry at index limit, the first one past the limit. The loop reads
		// this fragment's list, so it ends only once that removal shrinks this list; 23 entries
		// with a limit of 20 take three passes.
		while (recentInspections.size() > limit) {
			FileCabinet.getInstance(getActivity()).removeRecent(recentInspections.get(limit));
		}
		
		// Refresh runs after pruning so the emptiness checks below see the current contents.
		FileCabinet.getInstance(getActivity()).sortAll();
		if (FileCabinet.getInstance(getActivity()).getInProgress().size() == 0) {
			// Image cleanup needs both the local inspections and the local files to be empty.
			if (FileCabinet.getInstance(getActivity()).getQuick().size() == 0) {
				ImageUtils.deleteAttachments(getActivity());
			}
		}
		
		((InspectionListAdapter)getListAdapter()).notifyDataSetChanged();
		// Runs on every call, so a session lost while the screen was away prompts for login here.
		ensureLoggedIn();
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * <strong>Implementation details: </strong>This method launches the flow into the case screen
	 *     by starting a new activity. Before that, the last edit timestamp for the given case is
	 *     updated, and the adapter associated with this instance is notified of changes.
	 */
	@Override
	public void onListItemClick(int position) {
		boolean loggedIn = ensureLoggedIn();
		if (loggedIn) {
			// Reached only with a session. Otherwise the tap does nothing beyond the login prompt.
			InspectionCase inspCase = ((InspectionListAdapter)getListAdapter()).getItem(position);
			// The timestamp is set before the adapter is notified, so the redrawn rows see the new
			// value.
			inspCase.setTimestamp(Calendar.getInstance().getTime());
			
			((InspectionListAdapter)getListAdapter()).notifyDataSetChanged();
			Intent intent = new Intent(getActivity(), CaseScreenActivity.class);
			intent.putExtra("source_property", inspCase.getId());
			startActivity(intent);
		}
	}
	
	/**
	 * This method checks whether the current session from this mobile device is logged into the
	 * server. If it is not, a login dialog is shown unless one is already showing.
	 * 
	 * @return <code>true</code> if the current session is already logged in. Otherwise this method
	 *     will return <code>false</code>, and the user could be prompted for login input.
	 */
	final boolean ensureLoggedIn() {
		boolean retval = true;
		
		ServerApi serverApi = ServerApi.getInstance(getActivity());
		if (! serverApi.isLoggedIn()) {
			retval = false;
			android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			// The tag "logindialog" is shared with the retry dialogs, so no new dialog is created
			// while one is found under that tag.
			if (fragmentManager.findFragmentByTag("logindialog") == null) {
				// A fresh prompt starts counting at attempt 0.
				LoginDialogFragment dialog = LoginDialogFragment.newInstance(0);
				dialog.setTargetFragment(this, 99);
				dialog.show(fragmentManager, "logindialog");
			}
		}
		
		return retval;
	}
	
	/**
	 * This method forcibly logs the current session out of the application.
	 */
	final void logout() {
		// Local inspection data is dropped before the server session is ended.
		FileCabinet.reset();
		ServerApi.getInstance(getActivity()).logout();
		
		Toast.makeText(getActivity(), "Successfully logged out", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		// With CLEAR_TOP, any activities above an existing LoginActivity in the task are finished.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}
