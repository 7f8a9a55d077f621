/*
 * Builds the case search form and refills every field from the activity's private preferences,
 * using keys prefixed with the active user name. onPause() writes the same keys back, so each user
 * gets their own last search. Field listeners, menu preparation and onResume() all go through
 * checkLogin(), which shows a login dialog aimed back at this fragment with request code 99.
 * onActivityResult() then checks the returned user name and either retries, starts the login task
 * or calls logout(). Date picker results come back under request codes 10 to 13 and are written
 * onto the date buttons as text, and the addMode argument decides which filter rows are shown.
 */
package com.evremex.hud.inspections;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.evremex.hud.inspections.attachments.FileCabinet;
import com.evremex.hud.inspections.attachments.ServerApi;

import java.util.Date;

/**  Fragment that contains UI bindings for search list of cases screen
 *
 */
public final class CaseSearchFragment extends Fragment {
		
	/** {@link android.widget.EditText} component that represents search
	 * address field
	 */
	EditText addressField;
	
	/** {@link android.widget.EditText} component that represents search
	 * city field
	 */
	EditText cityField;
	
	/** {@link android.widget.Spinner} component that represents search
	 * state field
	 */
	Spinner stateSpinner;
	
	/** {@link android.widget.EditText} component that represents search
	 * zip code field
	 */
	EditText zipcodeField;
	
	/** {@link android.widget.EditText} component that represents search
	 * case number field
	 */
	EditText caseNumberField;
	
	/** {@link android.widget.Spinner} component that represents search
	 * case status field
	 */
	Spinner statusSpinner;
	
	/** {@link android.widget.Spinner} component that represents search
	 * inspection type field.  Hidden in addMode
	 */
	Spinner typeSpinner;
	
	/** {@link android.widget.Spinner} component that represents search
	 * category field
	 */
	Spinner categorySpinner;
	
	/** {@link android.widget.Spinner} component that represents search
	 * inspection status field
	 */
	Spinner inspStatusSpinner;
	
	/** {@link android.widget.Button} component that represents search
	 * created from date field
	 */
	Button createdFromButton;
	
	/** {@link android.widget.Button} component that represents search
	 * created to date field
	 */
	Button createdToButton;
	
	/** {@link android.widget.Button} component that represents search
	 * due from date field
	 */
	Button dueFromButton;
	
	/** {@link android.widget.Button} component that represents search
	 * due to date field
	 */
	Button dueToButton;
	
	/** {@link android.widget.Button} component that clears fields and
	 * performs a search
     */
    private Button searchButton;
	
	/** {@link android.widget.Button} component that clears all fields
	 */
	private Button clearButton;
	
	/** Flag to determine if fragment is in add inspection mode
     */
    boolean addMode;
	
	/** Static constructor for fragment
	 * @param add	determines if fragment is add inspection mode or
	 * open inspection mode
	 * @return	instance of fragment
	 */
	public static CaseSearchFragment newInstance(boolean add) {
		// The flag is kept in the fragment arguments so it survives recreation. onCreate(Bundle) reads it
		// back with the same key.
		Bundle args = new Bundle();
		// This key is the contract with onCreate(), which reads it with a default of false, so
		// changing one side without the other silently puts the screen in open-inspection mode.
		args.putBoolean("com.evremex.hud.inspections.case_search_add", add);
		CaseSearchFragment instance = new CaseSearchFragment();
		// Arguments have to be attached before the fragment is added to a manager, so they are set
		// here on the new instance before it is returned.
		instance.setArguments(args);
		
		return instance;
	}
	
	/** Sets up flag for add mode
	 */
	@Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        
        // A missing flag reads as false, which means open-inspection mode.
        addMode = getArguments().getBoolean( 
		        "com.evremex.hud.inspections.case_search_add", false);
        
        // A retained instance keeps addMode and the field references across configuration changes,
        // and onCreate() is not run again for it, while onCreateView() still runs and rebinds
        // every view.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

	 /** Inflates view for the screen and binds view events.  Populates
	  * UI with logged in user's previous searches
	  */
	 @Override
	 public final View onCreateView(final LayoutInflater inflater, 
			 final ViewGroup container,
			 final Bundle savedInstanceState) {
		 // attachToRoot is false because the fragment manager adds the returned view to the
		 // container itself.
		 View rootView = inflater.inflate(R.layout.fragment_case_search,
				 container, false);
		 
		 // Every saved field is keyed by the active user name plus
		 // "com.evremex.hud.inspections.saved_form_*". For example, user "inspector1" reads
		 // "inspector1com.evremex.hud.inspections.saved_form_city". These keys must match the ones
		 // written in onPause().
		 String activeUser = PreferenceManager.getDefaultSharedPreferences(
				 getActivity()).
		 		 getString("com.evremex.hud.mobinsp.activeuser", "");
		 
		 addressField = (EditText) rootView.
				 findViewById(R.id.case_properties_address_text);
		 // The saved form lives in the activity's own private preferences file, while the active
		 // user name comes from the default shared preferences, so a new field must use the same
		 // store and key shape as onPause().
		 addressField.setText(getActivity().getPreferences(Context.MODE_PRIVATE).
				 getString(activeUser + "com.evremex.hud.inspections." +
				 		"saved_form_address", ""));
		 
		 // Running checkLogin() on focus means an ended session prompts for login as soon as the
		 // user enters the address field.
		 addressField.setOnFocusChangeListener(
				 new AddressFocusListener(this));
		 
		 cityField = (EditText) rootView.
				 findViewById(R.id.case_properties_city_text);
		 cityField.setText(getActivity().getPreferences(Context.MODE_PRIVATE).
				 getString(activeUser + "com.evremex.hud.inspections."
				 	+ "saved_form_city", ""));
		 
		 cityField.setOnFocusChangeListener(
				 new ValidateOnFocusListener(this));
		 
		 //setup spinner
		 ArrayAdapter<CharSequence> adapter = ArrayAdapter
				 .createFromResource(getActivity(), R.array.array_state_abbreviations,
						 android.R.layout.simple_spinner_item);
		 adapter.setDropDownViewResource(
				 android.R.layout.simple_spinner_dropdown_item);
		 
		 stateSpinner = (Spinner) rootView.
				 findViewById(R.id.case_properties_state_spin);
		 stateSpinner.setAdapter(adapter);
		 // Spinners store the selected position, not the text, so reordering an array resource
		 // makes saved positions point at different entries.
		 stateSpinner.setSelection(getActivity().getPreferences(Context.MODE_PRIVATE).
				 getInt(activeUser + "com.evremex.hud.inspections." +
				 		"saved_form_state", 0));
		 stateSpinner.setOnItemSelectedListener(
				 new SpinnerSelectionListener2(this));
		 
		 zipcodeField = (EditText) rootView.
				 findViewById(R.id.case_properties_zip_text);
		 zipcodeField.setText(getActivity().getPreferences(Context.MODE_PRIVATE)
						 .getString(activeUser + 
								 "com.evremex.hud.inspections."+
								 	"saved_form_zipcode", ""));
		 
		 zipcodeField
		 	.setOnFocusChangeListener(new SearchFieldFocusListener(this));

		 caseNumberField = (EditText) rootView
				 .findViewById(R.id.case_properties_case_text);
		 caseNumberField
		 .setText(getActivity().getPreferences(Context.MODE_PRIVATE)
				 .getString(activeUser + "com.evremex.hud.inspections."
				 		+ "saved_form_case", ""));
		 
		 caseNumberField.addTextChangedListener(new CaseNumberFormatWatcher(
				 this));
		 caseNumberField.setOnFocusChangeListener(new PhoneNumberFormatter(this));

		 //setup spinner
		 ArrayAdapter<CharSequence> statusAdapter = ArrayAdapter
				 .createFromResource(getActivity(), R.array.array_case_properties_statuses,
						 android.R.layout.simple_spinner_item);
		 statusAdapter.setDropDownViewResource(
				 android.R.layout.simple_spinner_dropdown_item);
		 
		 statusSpinner = (Spinner) rootView.findViewById(R.id.case_properties_status_spin);
		 statusSpinner.setAdapter(statusAdapter);
		 statusSpinner.setSelection(getActivity().getPreferences(
				 Context.MODE_PRIVATE)
				 .getInt(activeUser + "com.evremex.hud.inspections." +
				 		"saved_form_status", 0));
		 statusSpinner.setOnItemSelectedListener(
				 new SpinnerRefreshListener(this));
		 
		 //setup spinner
		 ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter
				 .createFromResource(getActivity(), R.array.array_report_identifiers,
						 android.R.layout.simple_spinner_item);
		 typeAdapter.setDropDownViewResource(
				 android.R.layout.simple_spinner_dropdown_item);
		 
		 typeSpinner = (Spinner) rootView.
				 findViewById(R.id.case_properties_inspectiontype_spin);
		 typeSpinner.setAdapter(typeAdapter);
		 // If setSelection throws IndexOutOfBoundsException for the saved position, the spinner
		 // falls back to its first item and the error is logged instead of stopping the screen.
		 try {
			 typeSpinner.setSelection(
		     getActivity().getPreferences(
		    		 Context.MODE_PRIVATE).getInt(activeUser + 
		    				 "com.evremex.hud.inspections." +
				 		"saved_form_type", 0));
		 } catch (IndexOutOfBoundsException ioobe) {
			 typeSpinner.setSelection(0);
			 Log.e(CaseSearchFragment.class
					 .getSimpleName(), "Out of bounds inspection type", ioobe);
		 }
		 typeSpinner.setOnItemSelectedListener(
				 new TypeSelectionListener(this));
		 
		 //setup spinner
		 ArrayAdapter<CharSequence> categoryAdapter = ArrayAdapter
				 .createFromResource(getActivity(), R.array.array_residential_identifiers,
						 android.R.layout.simple_spinner_item);
		 categoryAdapter.setDropDownViewResource(
				 android.R.layout.simple_spinner_dropdown_item);
		 
		 categorySpinner = (Spinner) rootView.
				 findViewById(R.id.case_properties_inspectioncategory_spin);
		 categorySpinner.setAdapter(categoryAdapter);
		 categorySpinner.setSelection(getActivity().getPreferences(
				 Context.MODE_PRIVATE)
				 .getInt(activeUser + "com.evremex.hud.inspections." +
				 		"saved_form_category", 0));
		 categorySpinner.setOnItemSelectedListener(
				 new SecondarySpinnerListener(this));
		 
		 //setup spinner
		 ArrayAdapter<CharSequence> inspStatusAdapter = ArrayAdapter
				 .createFromResource(getActivity(), R.array.array_inspection_statuses,
						 android.R.layout.simple_spinner_item);
		 inspStatusAdapter.setDropDownViewResource(
				 android.R.layout.simple_spinner_dropdown_item);

		 inspStatusSpinner = (Spinner) rootView.
				 findViewById(R.id.case_properties_inspstatus_spin);
		 inspStatusSpinner.setAdapter(inspStatusAdapter);
		 inspStatusSpinner.setSelection(getActivity().getPreferences(
				 Context.MODE_PRIVATE)
				 .getInt(activeUser + "com.evremex.hud.inspections." +
				 		"saved_form_inspstatus", 0));
		 inspStatusSpinner.setOnItemSelectedListener(
				 new SpinnerSelectionListener(this));
		 
		 createdFromButton = (Button) rootView.
				 findViewById(R.id.case_properties_createdfrom_button);
		 // An empty saved string leaves the button blank, and the date listeners treat a blank
		 // button as no date and open their picker on the current date.
		 createdFromButton.setText(
				 getActivity().getPreferences(
				 Context.MODE_PRIVATE).getString(activeUser + 
						 "com.evremex.hud.inspections." +
				 		"saved_form_createdfrom", ""));
		 createdFromButton.setOnClickListener(
				 new StartDateClickListener(this));
		 
		 createdToButton = (Button) rootView.
				 findViewById(R.id.case_properties_createdto_button);
		 createdToButton.setText(
				 getActivity().getPreferences(
				 Context.MODE_PRIVATE).getString(activeUser + 
						 "com.evremex.hud.inspections." +
				 		"saved_form_createdto", ""));
		 createdToButton.setOnClickListener(new CreatedToClickListener(this));
		 
		 dueFromButton = (Button) rootView.
				 findViewById(R.id.case_properties_duefrom_button);
		 dueFromButton.setText(
				 getActivity().getPreferences(
				 Context.MODE_PRIVATE).getString(
						 activeUser + 
						 "com.evremex.hud.inspections." +
				 		"saved_form_duefrom", ""));
		 dueFromButton.setOnClickListener(
				 new StartDateClickListener2(this));
		 
		 dueToButton = (Button) rootView.
				 findViewById(R.id.case_properties_dueto_button);
		 dueToButton.setText(
				 getActivity().getPreferences(
				 Context.MODE_PRIVATE).getString(activeUser + 
						 "com.evremex.hud.inspections." +
				 		"saved_form_dueto", ""));
		 dueToButton.setOnClickListener(
				 new EndDateClickListener(this));
		 
		 searchButton = (Button) rootView.
				 findViewById(R.id.search_button);
		 searchButton.setOnClickListener(new SearchClickListener(this));
		 
		 clearButton = (Button) rootView.
				 findViewById(R.id.clear_button);
		 clearButton.setOnClickListener(new ResetSearchClickListener(this));
		 
		 // In add mode the inspection type, category, inspection status and created-to rows are
		 // hidden, while the due-date row is shown only in add mode, so the two modes filter on
		 // different dates.
		 LinearLayout inspectionType = (LinearLayout) rootView
				 .findViewById(R.id.case_properties_inspectiontype_container);
		 
		 if (addMode) {
			 inspectionType.setVisibility(View.GONE);
		 } 
		 
		 LinearLayout inspectionCategory = (LinearLayout) rootView
				 .findViewById(R.id.case_properties_inspectioncategory_container);
		 
		 if (addMode) {
			 inspectionCategory.setVisibility(View.GONE);
		 } 
		 
		 LinearLayout inspectionStatus = (LinearLayout) rootView
				 .findViewById(R.id.case_properties_inspstatus_container);
		 
		 if (addMode) {
			 inspectionStatus.setVisibility(View.GONE);
		 }
		 
		 LinearLayout createdDate = (LinearLayout) rootView
				 .findViewById(R.id.case_properties_createdto_container);
		 
		 if (addMode) {
			 createdDate.setVisibility(View.GONE);
		 } 
		 
		 LinearLayout dueDate = (LinearLayout) rootView
				 .findViewById(R.id.case_properties_dueto_container);
		 
		 if (!addMode) {
			 dueDate.setVisibility(View.GONE);
		 } 
		 
		 return rootView;
	 }
	 
	 /** Inflates options menu
	  */
	 @Override
	 public final void onCreateOptionsMenu(
			 final Menu menu, final MenuInflater inflater) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    super.onCreateOptionsMenu(menu, inflater);
	    inflater.inflate(R.menu.main, menu);
	 }
	  
	 @Override
	 public final void onPrepareOptionsMenu(final Menu menu) {
		 super.onPrepareOptionsMenu(menu);
		 
		 // Every menu refresh checks the session, and the return value is ignored because showing
		 // the login dialog is the only effect needed here.
		 checkLogin();
	 }
	  
	 /** Listener for menu option selection
	  */
	 @Override
	 public final boolean onOptionsItemSelected(final MenuItem item) {
		 // When the session has ended, checkLogin() has already shown the login dialog, and
		 // returning true consumes the click so the chosen action does not run.
		 if (checkLogin()) {
			 switch (item.getItemId()) {
			 	case R.id.help_button:
			 	    Intent helpIntent = new Intent(getActivity(), HelpActivity.class);
			 	    helpIntent.putExtra("com.evremex.hud.inspections.helpitem", 4);
					startActivity(helpIntent);
					break;
				case R.id.settings_button:
					Intent settingsIntent = new Intent(getActivity(),
							SettingsActivity.class);
					startActivity(settingsIntent);
					break;
				case R.id.logout_button:
					FragmentManager fm = getActivity().getSupportFragmentManager();
					LogoutConfirmFragment logoutConfirm = 
							new LogoutConfirmFragment();
					logoutConfirm.show(fm, "LogoutConfirmation");
					break;
				default:
					return super.onOptionsItemSelected(item);
			}

			return true;
		 } else {
			 return true;
		 }
	 }
	 
	 /** Perform login checkup 
	  */
	 @Override
	 public final void onResume() {
		 super.onResume();
		 checkLogin();
	 }
	 
	 /** Save off search criteria
	  */
	 @Override
	 public final void onPause() {
		 super.onPause();
		 // The key prefix is read again at pause time instead of being cached, so values are
		 // stored under whichever user is active now.
		 String activeUser = PreferenceManager.getDefaultSharedPreferences(
				 getActivity()).
		 		 getString("com.evremex.hud.mobinsp.activeuser", "");
		 SharedPreferences caseprefs = getActivity().getPreferences(Context.MODE_PRIVATE);
		 SharedPreferences.Editor casepropsEditor = caseprefs.edit();
		 casepropsEditor.putString(activeUser + "com.evremex.hud.inspections." +
	 		"saved_form_address", addressField.getText().toString());
		 casepropsEditor.putString(activeUser + "com.evremex.hud.inspections." +
			 	"saved_form_city", cityField.getText().toString());
		 casepropsEditor.putInt(activeUser + "com.evremex.hud.inspections." +
			 	"saved_form_state", stateSpinner.getSelectedItemPosition());
		 casepropsEditor.putString(activeUser + "com.evremex.hud.inspections." +
			 	"saved_form_zipcode", zipcodeField.getText().toString());
		 casepropsEditor.putString(activeUser + "com.evremex.hud.inspections." +
			 	"saved_form_case", caseNumberField.getText().toString());
		 casepropsEditor.putInt(activeUser + "com.evremex.hud.inspections." +
			 	"saved_form_status", statusSpinner.getSelectedItemPosition());
		 casepropsEditor.putInt(activeUser + "com.evremex.hud.inspections." +
			 	"saved_form_type", typeSpinner.getSelectedItemPosition());
		 casepropsEditor.putInt(activeUser + "com.evremex.hud.inspections." +
			 	"saved_form_category", categorySpinner.getSelectedItemPosition());
		 casepropsEditor.putInt(activeUser + "com.evremex.hud.inspections." +
			 	"saved_form_inspstatus", inspStatusSpinner.getSelectedItemPosition());
		 casepropsEditor.putString(activeUser + "com.evremex.hud.inspections." +
			 	"saved_form_createdfrom", createdFromButton.getText().toString());
		 casepropsEditor.putString(activeUser + "com.evremex.hud.inspections." +
			 	"saved_form_createdto", createdToButton.getText().toString());
		 casepropsEditor.putString(activeUser + "com.evremex.hud.inspections." +
			 	"saved_form_duefrom", dueFromButton.getText().toString());
		 casepropsEditor.putString(activeUser + "com.evremex.hud.inspections." +
			 	"saved_form_dueto", dueToButton.getText().toString());
		 // commit() writes synchronously, so the search criteria are on disk before the activity
		 // moves further toward being stopped.
		 casepropsEditor.commit();
	 }
	 
	 @Override
	 public final void onActivityResult(
			  final int requestCode, final int resultCode, final Intent data) {
		 //login request
		 if (requestCode == 99) {
			 // Code 99 is the target request code set by checkLogin() and by the retry below, and
			 // any result other than OK, cancel included, ends the session through logout()
			 // further down.
			 if (resultCode == Activity.RESULT_OK) {
					// A missing attempt extra counts as 1.
					int attempt = data.getIntExtra(
							"com.evremex.hud.inspections.login.attempt", 1);
					
					String uname = data.getStringExtra(
							"com.evremex.hud.inspections.login.username");
					String pword = data.getStringExtra(
							"com.evremex.hud.inspections.login.password");
					// Null name or password become empty strings, so equalsIgnoreCase and the
					// login task always get non-null values.
					if (uname == null) {
						uname = "";
					}
					if (pword == null) {
						pword = "";
					}
					
					// The name must match the already active user, ignoring case, so this dialog
					// can only resume the same user's session and cannot switch users.
					if (!uname.equalsIgnoreCase(PreferenceManager
			    		    .getDefaultSharedPreferences(getActivity()).
			    		    	getString("com.evremex.hud.mobinsp.activeuser", ""))) {
						Toast.makeText(getActivity(), "Username does not match current user\n" +
								"Please try again.", Toast.LENGTH_LONG).show();
						// With an attempt extra of 0 a mismatch re-shows the dialog with 1, then
						// with 2, and with 2 the next mismatch gives 3, which is not below 3, so
						// the user is logged out.
						if (attempt + 1 < 3) {
							LoginDialogFragment newFragment = LoginDialogFragment
									.newInstance(attempt + 1);
							newFragment.setTargetFragment(this, 99);
							newFragment.show(getActivity()
									.getSupportFragmentManager(),
									"logindialog");
						} else {
							logout();
						}
					} else {
						// A matching name hands the credentials and the attempt count to
						// LoginTask3, which runs them through execute().
						new LoginTask3(
								this,
								this,
								attempt)
						.execute(uname, pword);
					}
				} else {
					logout();
				}
		 }

		 // Skip cancelled results
		 if (resultCode != Activity.RESULT_CANCELED) {
			 // The login result from request 99 also reaches this block but matches none of 10 to
			 // 13, so nothing more happens for it; code 10 comes from StartDateClickListener and
			 // 11 from CreatedToClickListener.
			 if (requestCode == 10) {
				 if (resultCode == Activity.RESULT_OK) {
					 Date selectedDate = (Date)data.getSerializableExtra(
							 "com.evremex.hud.inspections.date");
					 // The pattern must stay identical to the one the click listeners parse with,
					 // otherwise reopening a picker cannot read the button and starts on the
					 // current date.
					 createdFromButton.setText(DateFormat.format("MMM d, yyyy", selectedDate));
				 } else {
					 // A result that is neither OK nor cancelled clears the date, leaving that
					 // filter empty.
					 createdFromButton.setText("");
				 }
			 } else if (requestCode == 11) {
				 if (resultCode == Activity.RESULT_OK) {
					 Date selectedDate = (Date)data.getSerializableExtra(
							 "com.evremex.hud.inspections.date");
					 createdToButton.setText(DateFormat.format("MMM d, yyyy", selectedDate));
				 } else {
					 createdToButton.setText("");
				 }
			 } else if (requestCode == 12) {
				 if (resultCode == Activity.RESULT_OK) {
					 Date selectedDate = (Date)data.getSerializableExtra(
							 "com.evremex.hud.inspections.date");
					 dueFromButton.setText(DateFormat.format("MMM d, yyyy", selectedDate));
				 } else {
					 dueFromButton.setText("");
				 }
			 } else if (requestCode == 13) {
				 if (resultCode == Activity.RESULT_OK) {
					 Date selectedDate = (Date)data.getSerializableExtra(
							 "com.evremex.hud.inspections.date");
					 dueToButton.setText(DateFormat.format("MMM d, yyyy", selectedDate));
				 } else {
					 dueToButton.setText("");
				 }
			 }
		 }
	 }
	 
	/** Checks that the user is still logged in, otherwise shows the login dialog
	 * @return true if logged in
	 */
	final boolean checkLogin() {
		if (ServerApi.getInstance(getActivity()).isLoggedIn()) {
			return true;
		} else {
			FragmentManager fm = getActivity().getSupportFragmentManager();

			// Focus, spinner and menu events can all call checkLogin() in quick succession, and
			// the tag lookup keeps them from stacking several login dialogs.
			if (fm.findFragmentByTag("logindialog") == null) {
		    	LoginDialogFragment newFragment =
		    			LoginDialogFragment.newInstance(0);
		    	// Targeting this fragment with 99 is what routes the dialog's result into
		    	// onActivityResult() here.
		    	newFragment.setTargetFragment(this, 99);
				newFragment.show(fm, "logindialog");
		    }
			
			return false;
		}
	}

	/**
	 * Resets the file cabinet, logs out of the server, then starts LoginActivity with CLEAR_TOP
	 * and NEW_TASK so activities above an existing LoginActivity in the task are closed.
	 */
	final void logout() {
		FileCabinet.
				getInstance(getActivity());
		FileCabinet.reset();
		ServerApi.getInstance(getActivity())
				.logout();
		Toast.makeText(getActivity(), "Successfully logged out",
				Toast.LENGTH_SHORT).show();
		Intent loginIntent = new Intent(getActivity(),
				LoginActivity.class);
		loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(loginIntent);
	}
}
