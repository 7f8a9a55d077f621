/*
 * Shows the server's attachment list in a list view and opens a tapped attachment's URL by sending
 * an ACTION_VIEW intent. Login state is checked on resume, on menu preparation and before handling
 * menu items. When no session exists, a login dialog is shown with this fragment as its target
 * under request code 99. onActivityResult receives that dialog's result and checks the username
 * against the stored active user. It then starts LoginTask7, reopens the dialog with a higher
 * attempt count, or logs out after the third attempt.
 */
package com.evremex.hud.inspections;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evremex.hud.inspections.attachments.FileCabinet;
import com.evremex.hud.inspections.attachments.ServerApi;

import java.util.ArrayList;

/*
 * 	Fragment for displaying a list of attachments 
 */
public final class AttachmentListFragment extends ListFragment{
	
	/**
	 * Replaced with a fresh list from ServerApi on every resume, while the adapter keeps the list
	 * it was given in onCreate; item clicks index into this field.
	 */
	private ArrayList attachments;
	
	public static AttachmentListFragment newInstance(){
		Bundle args = new Bundle();
		AttachmentListFragment fragment = new AttachmentListFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// get list from server helper
		attachments = ServerApi.getInstance(getActivity()).getAttachments();
		
		ArrayAdapter<InspectionSummary> adapter = new AttachmentDetailsAdapter(this, 
				attachments);
		setListAdapter(adapter);
		// Retaining the instance keeps the fetched list and adapter across configuration changes.
		// setHasOptionsMenu is needed for the menu callbacks below to be called at all.
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState){
		
		View root = inflater.inflate(R.layout.swipe_dialog, container, false);
		
		ListView listView = (ListView) root.findViewById(android.R.id.list);
		// The list shows this empty view, whose text is set just below, whenever the adapter has
		// no items.
		listView.setEmptyView(root.findViewById(android.R.id.empty));
		
		TextView empty = (TextView) root.findViewById(R.id.dialog_text);
		empty.setText(R.string.label_no_attachments);
		
		// The shared layout's own action bar view is hidden on this screen.
		root.findViewById(R.id.action_bar).setVisibility(View.GONE);
		
		return root;
	}
	
	/*
	 * 	Verify that user is currently logged in. If not, ask for login
	 */
	@Override
	public final void onResume(){
		super.onResume();
		attachments = ServerApi.getInstance(getActivity()).getAttachments();
		ensureLoggedIn();
	}
	
	@Override
	public final void onListItemClick(int index){
		ServerApi.getInstance(getActivity()).isLoggedIn();
		Intent displayAttachment = new Intent(Intent.ACTION_VIEW);
		InspectionSummary summary = (InspectionSummary) attachments.get(index);
		/*
		 * 	Open the file through the Google Docs viewer
		 */
		displayAttachment.setDataAndType(
				Uri.parse("https://docs.google.com/gview?url="+summary.getUrl()), "text/html");
		startActivityForResult(displayAttachment, 0);
	}
	
	/*
	 * 	Hides the description and save menu items
	 */
	
	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.activity_main_menu, menu);
		menu.findItem(R.id.menu_desc).setVisible(false);
		menu.findItem(R.id.menu_save).setVisible(false);
	}
	
	@Override
	public final void onPrepareOptionsMenu(Menu menu){
		super.onPrepareOptionsMenu(menu);
		ensureLoggedIn();
	}
	
	/**
	 * When no session exists, the login dialog is shown and the item is reported as handled
	 * without running its action.
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item){
		// need to ensure user is logged in before server calls
		if (ensureLoggedIn()){
			switch (item.getItemId()) {
				case R.id.menu_help:
					Intent list = new Intent(getActivity(), HelpActivity.class);
					list.putExtra("com.evremex.hud.inspections.helpitem", 7);
					startActivity(list);
					break; 
				default:
					return super.onOptionsItemSelected(item);
			}
		}
		return true;
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data){
		switch (requestCode){
			case 99:{
				if (resultCode == Activity.RESULT_OK){
					// Attempts count from 0 for the first dialog, and a missing extra is read as
					// 1. On a username mismatch, attempt 0 reopens the dialog as attempt 1 and
					// attempt 1 reopens it as 2. Attempt 2 gives 3, which is not below 3, so the
					// user is logged out.
					int attempt = data.getIntExtra("com.evremex.hud.inspections.login.attempt", 1);
					String username = data.getStringExtra("com.evremex.hud.inspections.login.username");
					String password = data.getStringExtra("com.evremex.hud.inspections.login.password");
					
					if (username == null) username = "";
					if (password == null) password = "";
					
					// The comparison ignores case. Because nulls were turned into empty strings
					// above, a missing stored user matches only an empty username.
					if (!username.equalsIgnoreCase(
							PreferenceManager.getDefaultSharedPreferences(getActivity())
							.getString("com.evremex.hud.mobinsp.activeuser", ""))){
						Toast.makeText(getActivity(), "Username does not match current user\n"
								+ "Please try again.", Toast.LENGTH_LONG).show();
						if ((attempt+1) < 3){
							LoginDialogFragment dialog = LoginDialogFragment.newInstance(attempt+1);
							dialog.setTargetFragment(this, 99);
							dialog.show(getActivity().getSupportFragmentManager(), "logindialog");
						}
						else{
							logout();
						}
					}
					else{
						new LoginTask7(this, this, attempt).execute(username, password);
					}
				}
				else{
					// A cancelled or failed dialog result ends the session.
					logout();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/*
	 * 	Helper function that launches login dialog
	 */
	private boolean ensureLoggedIn(){
		// Returns false whenever no session exists, so callers can skip server work; the first
		// dialog starts at attempt 0.
		if (!ServerApi.getInstance(getActivity()).isLoggedIn()){
			FragmentManager manager = getActivity().getSupportFragmentManager();
			// Checking the tag keeps repeated calls from onResume(), menu preparation and item selection
			// from stacking a second dialog.
			Fragment prior = manager.findFragmentByTag("logindialog");
			if (prior == null){
				LoginDialogFragment dialog = LoginDialogFragment.newInstance(0);
				dialog.setTargetFragment(this, 99);
				dialog.show(manager, "logindialog");
			}
			return false;
		}
		return true;
	}
	
	final void logout(){
		// Clears the file cabinet and the server session, then routes to the login screen;
		// LoginTask7 also calls this after its third failed attempt.
		FileCabinet.getInstance(getActivity());
		FileCabinet.reset();
		
		ServerApi.getInstance(getActivity()).logout();
		
		Toast.makeText(getActivity(), "Successfully logged out", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		/*
		 * 	Clear the activities above the login activity and start it in a new task
		 */
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
