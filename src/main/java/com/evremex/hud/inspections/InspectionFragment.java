/*
 * Shows one property inspection as a form of four collapsible sections: info, exterior, interior,
 * and health and safety. Each answer is bound to a spinner, toggle or text field. onCreate looks
 * the inspection up in the FileCabinet singleton, either in a case or in the quick list, and keeps
 * a snapshot copy. onCreateView then fills every view from that object and attaches listener
 * objects that receive the fragment. accessMode decides which views are enabled, which menu items
 * show, and whether leaving asks for confirmation. Every dialog and external activity reports back
 * through onActivityResult, keyed by request code. Those handlers change the working inspection,
 * save it through FileCabinet, or start the login, fetch and save tasks.
 */
package com.evremex.hud.inspections;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.evremex.hud.inspections.attachments.FileCabinet;
import com.evremex.hud.inspections.attachments.ImageUtils;
import com.evremex.hud.inspections.attachments.SectionAnimator;
import com.evremex.hud.inspections.attachments.ServerApi;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Fields declared without private are visible to other classes in this package, including the many
 * listener objects built with this fragment. The view fields are null until onCreateView runs, so
 * updateEditableState and the menu handlers must not be called before the view exists.
 */
public final class InspectionFragment extends Fragment {
	/**
	 * Holds the object returned by the case or quick lookup in onCreate. onPause, the picture
	 * handlers and the local save ask FileCabinet to persist its lists without passing this object
	 * in.
	 */
	Inspection inspection; // The working inspection. User edits will be made directly to this object
	/**
	 * Built with the copy constructor in onCreate. It is refreshed with copyFrom after a local
	 * save and when a new inspection is switched to add mode. saveAndExit copies it back over the
	 * working inspection and uses its attachment list to decide which attachments to keep.
	 */
	Inspection savedInspection; // Save point/"undo" copy of the inspection
	/**
	 * Starts from the fragment arguments and becomes true after a local save. It decides whether
	 * saveAndExit removes the inspection from its case or quick list. It also makes edit mode and
	 * menu preparation skip the server's editability checks.
	 */
	boolean cameFromLocal; // If this inspection was found locally
	/**
	 * Starts from the arguments. onPrepareOptionsMenu overwrites it with the server answer for
	 * case inspections that were not loaded locally. It controls whether submit is offered and is
	 * passed on to the attachments screen.
	 */
	private boolean editable;
	/**
	 * Kept so that a cancelled result with request code 57 can cancel the running fetch.
	 */
	private InspectionFetchTask fetchTask;
	/**
	 * Kept so that a cancelled result with request code 58 can cancel the running save.
	 */
	private SaveInspectionTask saveTask;
	/**
	 * Only 0, 1 and 2 have effects in updateEditableState. The submit handler changes it to 0 and
	 * a local save changes it to 2.
	 */
	int accessMode; // See newInstance
	/**
	 * Set when the camera is started and restored after recreation from the saved path. The camera
	 * result handler reads it, and onSaveInstanceState prefers it over cameraUri.
	 */
	private Uri imageUri; // Latest image uri created in app
	/**
	 * A second Uri built from imageUri. The camera result handler falls back to it when imageUri
	 * is null, and onSaveInstanceState uses it when imageUri is null.
	 */
	private Uri cameraUri; // Copy of the latest image uri
	
	// Section views
	private LinearLayout infoSection; 
	private LinearLayout exteriorSection;
	private LinearLayout interiorSection;
	private LinearLayout healthSafetySection;
	
	// Views from inspection info section
	private TextView fsmLabel;
	TextView propertyLabel;
	private Button assignedDateButton; 
	private EditText inspectorNameField;
	private Button inspectionDateButton;
	private Spinner fsmSpinner;
	private Spinner vacancySpinner;
	private Spinner lockboxSpinner;
		
	// Views from exterior section
	private Spinner boardedSpinner;
	private Spinner lockboxChoiceSpinner;
	EditText lockboxDescriptionField;
	private Spinner exteriorLandscapeSpinner;
	private Spinner exteriorBoardedSpinner;
	EditText boardedDescriptionField;
	private Spinner exteriorWindowsSpinner;
	EditText windowsDescriptionField;
	private Spinner exteriorDoorsSpinner;
	EditText doorsDescriptionField;
	private Spinner exteriorUnlockedSpinner;
	EditText doorsWindowsUnlockedDescriptionField;
	private Spinner exteriorVandalismSpinner;
	EditText vandalismDescriptionField;
	
	// Views from interior section
	private Spinner interiorSignInSpinner;
	private Spinner interiorWinterizedSpinner;
	private Spinner interiorBroomSpinner;
	private Spinner interiorRepairSpinner;
	EditText interiorRepairText;
	private Spinner interiorVandalismSpinner;
	EditText interiorVandalismText;
	private Spinner interiorLeaksSpinner;
	EditText interiorLeaksText;

	// Views from health and safety section
	private Spinner healthAndSafetyDefectsSpinner;
	EditText healthAndSafetyDefectsText;
	private Spinner healthAndSafetyWireSpinner;
	EditText healthAndSafetyWireText;
	private Spinner healthAndSafetyElecSpinner;
	EditText healthAndSafetyElecText;
	private Spinner healthAndSafetyGasSpinner;
	EditText healthAndSafetyGasText;
	private Spinner healthAndSafetyInPoolSpinner;
	EditText healthAndSafetyInPoolText;
	private Spinner healthAndSafetyDeckSpinner;
	EditText healthAndSafetyDeckText;
	private Spinner healthAndSafetyTrippingSpinner;
	EditText healthAndSafetyTrippingText;
	private Spinner healthAndSafetyRailingSpinner;
	EditText healthAndSafetyRailingText;
	private Spinner healthAndSafetyStepsSpinner;
	EditText healthAndSafetyStepsText;
	private Spinner healthAndSafetyAbovePoolSpinner;
	EditText healthAndSafetyAbovePoolText;
	private ToggleButton otherToggle;
	private Spinner healthAndSafetyOtherSpinner;
	EditText otherDescriptionField;
	
	/**
	 * Packs the arguments that onCreate reads back. id selects the inspection. myId selects the
	 * case: any value above zero means the inspection belongs to a case, and anything else means a
	 * quick inspection. mode becomes accessMode. The readOnly argument is stored under the
	 * editable key and ends up in the editable field.
	 */
	public static InspectionFragment newInstance(int id, int myId, int mode,
			boolean cameFromLocal, boolean readOnly) {
		/* Parameter accessMode:
		 * Mode 0 = ADD
		 * Mode 1 = EDIT
		 * Mode 2 = READ ONLY
		 */
		Bundle args = new Bundle();
		args.putInt("com.evremex.hud.inspections.inspection_id", id);
		args.putInt("source_property", myId);
		args.putInt("com.evremex.hud.inspections.access_mode", mode);
		args.putBoolean("com.evremex.hud.inspections.editable", readOnly);
		args.putBoolean("com.evremex.hud.inspections.cameFromLocal", cameFromLocal);
		
		InspectionFragment fragment = new InspectionFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The lookup below needs getArguments to be set, which newInstance guarantees. A fragment
		// created any other way has no arguments here.
		super.onCreate(savedInstanceState);
		// Retrieve the new/edited inspection from the arguments and find the matching inspection case
		Bundle args = getArguments();
		int id = args.getInt("com.evremex.hud.inspections.inspection_id");
		int fileCabinetId = args.getInt("source_property");
		accessMode = args.getInt("com.evremex.hud.inspections.access_mode");
		cameFromLocal = args.getBoolean("com.evremex.hud.inspections.cameFromLocal");
		editable = args.getBoolean("com.evremex.hud.inspections.editable");
		
		// For example, an id of 7 inside case 12 is looked up as findRecent(12) and then
		// findInspection(7). With a source id of 0 or less, only the quick inspections are
		// searched by id.
		if (fileCabinetId > 0) { // If inspection belongs to a case
			InspectionCase enclosingCase = FileCabinet.getInstance(getActivity())
					.findRecent(fileCabinetId); // TODO what if null??
			inspection = enclosingCase.findInspection(id);
			// For a non-editable case inspection, the working object is taken out of its case's
			// list. It stays referenced by this fragment and its snapshot.
			if (!editable) {
				// If inspection not editable, remove it from its case
				enclosingCase.removeInspection(inspection);
			}
		} else { // If inspection is new, search quick inspections
			inspection = FileCabinet.getInstance(getActivity()).findQuick(id);
		}
		
		// Save a copy of the inspection from load time. Allows for "undo" on exit if not saving/submitting
		savedInspection = new Inspection(inspection);
		// Contribute items to the options menu
		setHasOptionsMenu(true);
	}
	
	/**
	 * Builds the whole form in a fixed order. First the action bar titles, then the section bars
	 * and any restored show/hide state, then every field filled from the inspection. Listeners are
	 * attached after the initial values are set, and updateEditableState runs last because it
	 * touches every bound view.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		
		// Set action bar text
		try {
			// If the host activity is not an ActionBarActivity, the cast throws. The error is
			// logged and the titles are left as they were, while the rest of the view is still
			// built.
			ActionBar ab = ((ActionBarActivity) getActivity()).getSupportActionBar();
			if (ab != null) {
				// A case inspection (property id above zero) shows the property as the subtitle
				// and gets a numbered title only when its number is positive. Every other
				// inspection is titled "New Inspection".
				if (inspection.getProperty().getId() > 0) {
					ab.setSubtitle(inspection.getProperty().toString());
					if (inspection.getInspectionNumber() > 0) {
						ab.setTitle("Inspection #" + inspection.getInspectionNumber());
					}
				} else {
					ab.setTitle("New Inspection");
				}
			}
		} catch (ClassCastException e) {
			Log.e("InspectionFragment", "Error casting to ActionBarActivity: ", e);
		}
		
		// Inflate view from xml
		View v = inflater.inflate(R.layout.fragment_inspection, parent, false);
		
		// Toggle section show/hide on each top section bar
		infoSection = (LinearLayout) v.findViewById(R.id.info_bar);
		// Each bar gets its own listener class built with this fragment. What a tap does is
		// defined in those classes.
		infoSection.setOnClickListener(new FirstSectionToggleListener(this));
		exteriorSection = (LinearLayout) v.findViewById(R.id.exterior_bar);
		exteriorSection.setOnClickListener(new SecondSectionToggleListener(this));
		interiorSection = (LinearLayout) v.findViewById(R.id.interior_bar);
		interiorSection.setOnClickListener(new SectionToggleClickListener(this));
		healthSafetySection = (LinearLayout) v.findViewById(R.id.healthsafety_bar);
		healthSafetySection.setOnClickListener(new OtherSectionToggleClickListener(this));
		
		// The defaults differ by section. Info stays visible unless its saved flag is false,
		// because the missing-key default is true. The other three are only opened when their flag
		// is true. So a bundle without these keys leaves info open and the rest as the layout
		// inflates them.
		if(savedInstanceState != null) {
			View visSection;
			ImageView arrow;
			
			// Restore show/hide state
			if (!savedInstanceState.getBoolean("com.evremex.hud.inspections.info_shown", true)) {
				// Reference the parent
				visSection = (View) infoSection.getParent();
				visSection.findViewById(R.id.info_list).setVisibility(View.GONE);
				// Set corresponding arrows
				arrow = (ImageView) infoSection.getChildAt(infoSection.getChildCount() - 1);
				arrow.setImageDrawable(getActivity().getResources().getDrawable(
						R.drawable.ic_action_expand)); 
			}
			if (savedInstanceState.getBoolean("com.evremex.hud.inspections.exterior_shown")) {
				visSection = (View) exteriorSection.getParent();
				visSection.findViewById(R.id.exterior_list).setVisibility(View.VISIBLE);
				arrow = (ImageView) exteriorSection.getChildAt(exteriorSection.getChildCount() - 1);
				arrow.setImageDrawable(getActivity().getResources().getDrawable(
						R.drawable.ic_action_collapse));
			}
			if (savedInstanceState.getBoolean("com.evremex.hud.inspections.interior_shown")) {
				visSection = (View) interiorSection.getParent();
				visSection.findViewById(R.id.interior_list).setVisibility(View.VISIBLE);
				arrow = (ImageView) interiorSection.getChildAt(interiorSection.getChildCount() - 1);
				arrow.setImageDrawable(getActivity().getResources().getDrawable(
						R.drawable.ic_action_collapse));
			}			
			if (savedInstanceState.getBoolean("com.evremex.hud.inspections.health_and_safety_shown")) {
				visSection = (View) healthSafetySection.getParent();
				visSection.findViewById(R.id.health_and_safety_list).setVisibility(View.VISIBLE);
				arrow = (ImageView) healthSafetySection.getChildAt(healthSafetySection.getChildCount() - 1);
				arrow.setImageDrawable(getActivity().getResources().getDrawable(
						R.drawable.ic_action_collapse));
			}
			
			// If there was an image being carried through rotate restore it
			if (savedInstanceState.getString("com.evremex.hud.inspections.image_uri") != null) {
				// Only the path string was saved, so the Uri is rebuilt from that path alone.
				// cameraUri gets an equal copy so the camera result handler still has a fallback.
				imageUri = new Uri.Builder().path(savedInstanceState.getString(
						"com.evremex.hud.inspections.image_uri")).build();
				cameraUri = imageUri.buildUpon().build();
			}
		}
		
		// Populate the FSM label properly
		fsmLabel = (TextView) v.findViewById(R.id.fsm_label);
		fsmLabel.setText("FSM");
		
		// Inspection status, may be empty so only show when present
		propertyLabel = (TextView) v.findViewById(R.id.property_label);
		// The status row's parent is only made visible when there is text. An empty status leaves
		// the layout's own visibility in place.
		if (inspection.getInspectionStatus().length() > 0) {
			propertyLabel.setText(inspection.getInspectionStatus());
			((View) propertyLabel.getParent()).setVisibility(View.VISIBLE);
		}
		
		// Populate the assignedDateButton
		assignedDateButton = (Button) v.findViewById(R.id.assigned_date_button);
		// Dates are shown as abbreviated month, unpadded day and four-digit year. The same pattern
		// is used for the due-date list so strings can be compared.
		assignedDateButton.setText(DateFormat.format("MMM d, yyyy", inspection.getAssignDate()));
		assignedDateButton.setOnClickListener(new DatePickerOpenListener(this));

		// Populate inspectorNameField and attach all auxiliary listeners
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Per-user settings are stored under keys prefixed with the active user name. If no user
		// is stored, the prefix is empty and the bare keys are read.
		String activeUser = prefs.getString("com.evremex.hud.mobinsp.activeuser", "");
		
		inspectorNameField = (EditText) v.findViewById(R.id.inspector_name);
		// The name comes from the first non-empty source in this order: the inspection itself, the
		// user's stored inspector name preference, then upper-cased first and last names joined by
		// a space. For example, stored names "ann" and "lee" with nothing else set give "ANN LEE".
		if (inspection.getInspectorName().length() > 0) {
			inspectorNameField.setText(inspection.getInspectorName());
		} else if (prefs.getString(activeUser + "pref_inspector_name", "").length() > 0) {
			// Get default inspector name from preferences
			inspectorNameField.setText(prefs.getString(activeUser + 
					"pref_inspector_name", ""));
		} else {
			// Get first and last name and concatenate
			String firstName = prefs.getString(activeUser + "com.evremex.hud.mobinsp.firstname", "");
			String lastName = prefs.getString(activeUser + "com.evremex.hud.mobinsp.lastname", "");
			inspectorNameField.setText(firstName.toUpperCase(Locale.US) + " "
					+ lastName.toUpperCase(Locale.US));
		}
		// Set object inspector name to field contents in case it was not updated
		inspection.setInspectorName(inspectorNameField.getEditableText().toString()); 
		
		inspectorNameField.setOnFocusChangeListener(new UppercaseFocusListener(this)); 
			
		// Populate inspectionDateButton
		inspectionDateButton = (Button) v.findViewById(R.id.inspection_date_button);
		inspectionDateButton.setText(DateFormat.format("MMM d, yyyy", inspection.getInspectionDate()));
		inspectionDateButton.setOnClickListener(new DatePickerClickListener(this));

		// Populate the fsmSpinner (Setting model choice)
		ArrayAdapter<String> fsmAdapter = new ArrayAdapter<String>(getActivity(), 
				android.R.layout.simple_spinner_item);
		
		// Position 0 is a blank entry, so adapter positions are one higher than indexes in
		// getRoutineDueDates. For example, with due dates [D1, D2] the adapter holds ["", D1, D2].
		// A due date formatting to D2 selects position 2 and reads the routine at index 1 of
		// getRoutineHistory, which is treated as parallel to the due-date list.
		ArrayList<String> dueDates = inspection.getRoutineDueDates();
		fsmAdapter.add(""); // Blank field for initial state
		for (String d : dueDates) {
			fsmAdapter.add(d);
		}
		
		fsmAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		fsmSpinner = (Spinner) v.findViewById(R.id.model_choice_spinner);
		fsmSpinner.setAdapter(fsmAdapter);
		fsmSpinner.setOnItemSelectedListener(new DueDateSpinnerListener(this));
		// Without a due date the blank entry is selected. A due date that matches no listed label
		// leaves the spinner's default selection and the routine unchanged.
		if (inspection.getDueDate() != null) {
			CharSequence ds = DateFormat.format("MMM d, yyyy", inspection.getDueDate());
			// Walk the items and select by label
			for (int x = 0; x < fsmAdapter.getCount(); x++) {
				if (ds.equals(fsmAdapter.getItem(x))) {
					fsmSpinner.setSelection(x);
					// And set the matching routine
					inspection.setRoutine((Long) inspection.getRoutineHistory().get(
							inspection.getRoutineDueDates().indexOf(ds.toString())));
				}
			}
		} else {
			fsmSpinner.setSelection(0);
		}
		
		// Populate the vacancySpinner
		ArrayAdapter<CharSequence> vacAdapter = ArrayAdapter.createFromResource(getActivity(),
		        R.array.vacancy_array, android.R.layout.simple_spinner_item);
		vacAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		vacancySpinner = (Spinner) v.findViewById(R.id.vacancy_spinner);
		vacancySpinner.setAdapter(vacAdapter);
		// The stored vacancy value is used directly as the spinner position. Submit validation
		// treats 0 as not answered.
		vacancySpinner.setSelection(inspection.getVacant());
		vacancySpinner.setOnItemSelectedListener(new SpinnerSelectionListener3(this));
		
		// Populate section spinners
		ArrayAdapter<CharSequence> yesNoAdapter = ArrayAdapter.createFromResource(getActivity(),
		        R.array.yes_no_array, android.R.layout.simple_spinner_item);
		// One adapter is shared by every yes/no spinner below, so each stored answer is a position
		// in the yes_no_array. The submit validation treats position 2 as Yes and, for the boarded
		// question, position 1 as No.
		yesNoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		/*** Exterior ***/
		lockboxSpinner = (Spinner) v.findViewById(R.id.lockbox_spinner);
		lockboxSpinner.setAdapter(yesNoAdapter);
		lockboxSpinner.setSelection(inspection.getExteriorSignsSpinner());
		
		boardedSpinner = (Spinner) v.findViewById(R.id.garage_doors_spinner);
		boardedSpinner.setAdapter(yesNoAdapter);
		boardedSpinner.setSelection(inspection.getExteriorGarageSpinner());
		
		lockboxChoiceSpinner = (Spinner) v.findViewById(R.id.lockbox_choice_spinner);
		lockboxChoiceSpinner.setAdapter(yesNoAdapter);
		lockboxChoiceSpinner.setSelection(inspection.getExteriorLockboxSpinner());
		
		lockboxDescriptionField = (EditText) v.findViewById(R.id.lockbox_description);
		lockboxDescriptionField.setText(inspection.getExteriorLockboxText());
		// Each description field gets its own focus listener class built with this fragment. Their
		// behaviour lives in those classes.
		lockboxDescriptionField.setOnFocusChangeListener(new SectionFocusListenerOne(this));

		exteriorLandscapeSpinner = (Spinner) v.findViewById(R.id.landscape_spinner);
		exteriorLandscapeSpinner.setAdapter(yesNoAdapter);
		exteriorLandscapeSpinner.setSelection(inspection.getExteriorLandscapeSpinner());
		
		exteriorBoardedSpinner = (Spinner) v.findViewById(R.id.boarded_spinner);
		exteriorBoardedSpinner.setAdapter(yesNoAdapter);
		exteriorBoardedSpinner.setSelection(inspection.getExteriorBoardedSpinner());
		
		boardedDescriptionField = (EditText) v.findViewById(R.id.boarded_description);
		boardedDescriptionField.setText(inspection.getExteriorBoardedText());
		boardedDescriptionField.setOnFocusChangeListener(new SectionFocusListenerTwo(this));
		
		exteriorWindowsSpinner = (Spinner) v.findViewById(R.id.windows_spinner);
		exteriorWindowsSpinner.setAdapter(yesNoAdapter);
		exteriorWindowsSpinner.setSelection(inspection.getExteriorWindowsSpinner());
		
		windowsDescriptionField = (EditText) v.findViewById(R.id.windows_description);
		windowsDescriptionField.setText(inspection.getExteriorWindowsText());
		windowsDescriptionField.setOnFocusChangeListener(new SectionFocusListenerThree(this));
		
		exteriorDoorsSpinner = (Spinner) v.findViewById(R.id.doors_spinner);
		exteriorDoorsSpinner.setAdapter(yesNoAdapter);
		exteriorDoorsSpinner.setSelection(inspection.getExteriorDoorsSpinner());
		
		doorsDescriptionField = (EditText) v.findViewById(R.id.doors_description);
		doorsDescriptionField.setText(inspection.getExteriorDoorsText());
		doorsDescriptionField.setOnFocusChangeListener(new SectionFocusListenerFour(this));
		
		exteriorUnlockedSpinner = (Spinner) v.findViewById(R.id.unlocked_spinner);
		exteriorUnlockedSpinner.setAdapter(yesNoAdapter);
		exteriorUnlockedSpinner.setSelection(inspection.getExteriorUnlockedSpinner());
		
		doorsWindowsUnlockedDescriptionField = (EditText) v.findViewById(R.id.unlocked_description);
		doorsWindowsUnlockedDescriptionField.setText(inspection.getExteriorUnlockedText());
		doorsWindowsUnlockedDescriptionField.setOnFocusChangeListener(new SectionFocusListenerFive(this));
		
		exteriorVandalismSpinner = (Spinner) v.findViewById(R.id.vandalism_spinner);
		exteriorVandalismSpinner.setAdapter(yesNoAdapter);
		exteriorVandalismSpinner.setSelection(inspection.getExteriorVandalismSpinner());
		
		vandalismDescriptionField = (EditText) v.findViewById(R.id.vandalism_description);
		vandalismDescriptionField.setText(inspection.getExteriorVandalismText());
		vandalismDescriptionField.setOnFocusChangeListener(new SectionFocusListenerSix(this));
		
		/*** Interior ***/
		interiorSignInSpinner = (Spinner) v.findViewById(R.id.signin_spinner);
		interiorSignInSpinner.setAdapter(yesNoAdapter);
		interiorSignInSpinner.setSelection(inspection.getInteriorSignInSpinner());
		
		interiorWinterizedSpinner = (Spinner) v.findViewById(R.id.winterized_spinner);
		interiorWinterizedSpinner.setAdapter(yesNoAdapter);
		interiorWinterizedSpinner.setSelection(inspection.getInteriorWinterizedSpinner());
		
		interiorBroomSpinner = (Spinner) v.findViewById(R.id.broom_spinner);
		interiorBroomSpinner.setAdapter(yesNoAdapter);
		interiorBroomSpinner.setSelection(inspection.getInteriorBroomSpinner());
		
		interiorRepairSpinner = (Spinner) v.findViewById(R.id.repair_spinner);
		interiorRepairSpinner.setAdapter(yesNoAdapter);
		interiorRepairSpinner.setSelection(inspection.getInteriorRepairSpinner());
		
		interiorRepairText = (EditText) v.findViewById(R.id.repair_description);
		interiorRepairText.setText(inspection.getInteriorRepairText());
		interiorRepairText.setOnFocusChangeListener(new SectionFocusListenerSeven(this));
		
		interiorVandalismSpinner = (Spinner) v.findViewById(R.id.interior_vandalism_spinner);
		interiorVandalismSpinner.setAdapter(yesNoAdapter);
		interiorVandalismSpinner.setSelection(inspection.getInteriorVandalismSpinner());
		
		interiorVandalismText = (EditText) v.findViewById(R.id.interior_vandalism_description);
		interiorVandalismText.setText(inspection.getInteriorVandalismText());
		interiorVandalismText.setOnFocusChangeListener(new SectionFocusListenerEight(this));
		
		interiorLeaksSpinner = (Spinner) v.findViewById(R.id.interior_leaks_spinner);
		interiorLeaksSpinner.setAdapter(yesNoAdapter);
		interiorLeaksSpinner.setSelection(inspection.getInteriorLeaksSpinner());

		interiorLeaksText = (EditText) v.findViewById(R.id.interior_leaks_description);
		interiorLeaksText.setText(inspection.getInteriorLeaksText());
		interiorLeaksText.setOnFocusChangeListener(new SectionFocusListenerNine(this));
 
		/*** Health and Safety ***/
		healthAndSafetyDefectsSpinner = (Spinner) v.findViewById(R.id.defects_spinner);
		healthAndSafetyDefectsSpinner.setAdapter(yesNoAdapter);
		healthAndSafetyDefectsSpinner.setSelection(inspection.getHealthAndSafetyDefectsSpinner());
		
		healthAndSafetyDefectsText = (EditText) v.findViewById(R.id.defects_description);
		healthAndSafetyDefectsText.setText(inspection.getHealthAndSafetyDefectsText());
		healthAndSafetyDefectsText.setOnFocusChangeListener(new SectionFocusListenerTen(this));
		
		healthAndSafetyWireSpinner = (Spinner) v.findViewById(R.id.wire_spinner);
		healthAndSafetyWireSpinner.setAdapter(yesNoAdapter);
		healthAndSafetyWireSpinner.setSelection(inspection.getHealthAndSafetyWireSpinner());
		
		healthAndSafetyWireText = (EditText) v.findViewById(R.id.wire_description);
		healthAndSafetyWireText.setText(inspection.getHealthAndSafetyWireText());
		healthAndSafetyWireText.setOnFocusChangeListener(new SectionFocusListenerEleven(this));
		
		healthAndSafetyElecSpinner = (Spinner) v.findViewById(R.id.electrical_spinner);
		healthAndSafetyElecSpinner.setAdapter(yesNoAdapter);
		healthAndSafetyElecSpinner.setSelection(inspection.getHealthAndSafetyElecSpinner());
		
		healthAndSafetyElecText = (EditText) v.findViewById(R.id.electrical_description);
		healthAndSafetyElecText.setText(inspection.getHealthAndSafetyElecText());
		healthAndSafetyElecText.setOnFocusChangeListener(new SectionFocusListenerTwelve(this));
		
		healthAndSafetyGasSpinner = (Spinner) v.findViewById(R.id.gas_spinner);
		healthAndSafetyGasSpinner.setAdapter(yesNoAdapter);
		healthAndSafetyGasSpinner.setSelection(inspection.getHealthAndSafetyGasSpinner());
		
		healthAndSafetyGasText = (EditText) v.findViewById(R.id.gas_description);
		healthAndSafetyGasText.setText(inspection.getHealthAndSafetyGasText());
		healthAndSafetyGasText.setOnFocusChangeListener(new SectionFocusListenerThirteen(this));
		
		healthAndSafetyInPoolSpinner = (Spinner) v.findViewById(R.id.in_ground_in_pool_spinner);
		healthAndSafetyInPoolSpinner.setAdapter(yesNoAdapter);
		healthAndSafetyInPoolSpinner.setSelection(inspection.getHealthAndSafetyInPoolSpinner());
		
		healthAndSafetyInPoolText = (EditText) v.findViewById(R.id.in_ground_in_pool_description);
		healthAndSafetyInPoolText.setText(inspection.getHealthAndSafetyInPoolText());
		healthAndSafetyInPoolText.setOnFocusChangeListener(new SectionFocusListenerFourteen(this));
		
		healthAndSafetyDeckSpinner = (Spinner) v.findViewById(R.id.deck_spinner);
		healthAndSafetyDeckSpinner.setAdapter(yesNoAdapter);
		healthAndSafetyDeckSpinner.setSelection(inspection.getHealthAndSafetyDeckSpinner());
		
		healthAndSafetyDeckText = (EditText) v.findViewById(R.id.deck_description);
		healthAndSafetyDeckText.setText(inspection.getHealthAndSafetyDeckText());
		healthAndSafetyDeckText.setOnFocusChangeListener(new SectionFocusListenerFifteen(this));
		
		healthAndSafetyTrippingSpinner = (Spinner) v.findViewById(R.id.tripping_spinner);
		healthAndSafetyTrippingSpinner.setAdapter(yesNoAdapter);
		healthAndSafetyTrippingSpinner.setSelection(inspection.getHealthAndSafetyTrippingSpinner());
		
		healthAndSafetyTrippingText = (EditText) v.findViewById(R.id.tripping_description);
		healthAndSafetyTrippingText.setText(inspection.getHealthAndSafetyTrippingText());
		healthAndSafetyTrippingText.setOnFocusChangeListener(new SectionFocusListenerSixteen(this));
		
		healthAndSafetyRailingSpinner = (Spinner) v.findViewById(R.id.railing_spinner);
		healthAndSafetyRailingSpinner.setAdapter(yesNoAdapter);
		healthAndSafetyRailingSpinner.setSelection(inspection.getHealthAndSafetyRailingSpinner());
		
		healthAndSafetyRailingText = (EditText) v.findViewById(R.id.railing_description);
		healthAndSafetyRailingText.setText(inspection.getHealthAndSafetyRailingText());
		healthAndSafetyRailingText.setOnFocusChangeListener(new SectionFocusListenerSeventeen(this));
		
		healthAndSafetyStepsSpinner = (Spinner) v.findViewById(R.id.steps_spinner);
		healthAndSafetyStepsSpinner.setAdapter(yesNoAdapter);
		healthAndSafetyStepsSpinner.setSelection(inspection.getHealthAndSafetyStepsSpinner());
		
		healthAndSafetyStepsText = (EditText) v.findViewById(R.id.steps_description);
		healthAndSafetyStepsText.setText(inspection.getHealthAndSafetyStepsText());
		healthAndSafetyStepsText.setOnFocusChangeListener(new SectionFocusListenerEighteen(this));
		
		healthAndSafetyAbovePoolSpinner = (Spinner) v.findViewById(R.id.above_pool_spinner);
		healthAndSafetyAbovePoolSpinner.setAdapter(yesNoAdapter);
		healthAndSafetyAbovePoolSpinner.setSelection(inspection.getHealthAndSafetyAbovePoolSpinner());
		
		healthAndSafetyAbovePoolText = (EditText) v.findViewById(R.id.above_pool_description);
		healthAndSafetyAbovePoolText.setText(inspection.getHealthAndSafetyAbovePoolText());
		healthAndSafetyAbovePoolText.setOnFocusChangeListener(new SectionFocusListenerNineteen(this));
		
		// The toggle holds a boolean from the inspection rather than a spinner position.
		otherToggle = (ToggleButton) v.findViewById(R.id.other_toggle);
		otherToggle.setChecked(inspection.getHealthAndSafetyRemovedSpinner());
		otherToggle.setOnCheckedChangeListener(new CheckboxChangeListener(this));
		
		healthAndSafetyOtherSpinner = (Spinner) v.findViewById(R.id.other_spinner);
		healthAndSafetyOtherSpinner.setAdapter(yesNoAdapter);
		healthAndSafetyOtherSpinner.setSelection(inspection.getHealthAndSafetyOtherSpinner());

		otherDescriptionField = (EditText) v.findViewById(R.id.other_description);
		otherDescriptionField.setText(inspection.getHealthAndSafetyOtherText());
		otherDescriptionField.setOnFocusChangeListener(new SectionFocusListenerTwenty(this));
		
		// Attach selection listeners to spinners
		lockboxSpinner.setOnItemSelectedListener(new DropdownSelectionListenerOne(this));
		boardedSpinner.setOnItemSelectedListener(new DropdownSelectionListenerTwo(this));
		lockboxChoiceSpinner.setOnItemSelectedListener(new RevealOnYesListenerOne(this));
		exteriorLandscapeSpinner.setOnItemSelectedListener(new DropdownSelectionListenerThree(this));
		exteriorBoardedSpinner.setOnItemSelectedListener(new RevealOnNoListener(this));
		exteriorWindowsSpinner.setOnItemSelectedListener(new RevealOnYesListenerTwo(this));
		exteriorDoorsSpinner.setOnItemSelectedListener(new RevealOnYesListenerThree(this));
		exteriorUnlockedSpinner.setOnItemSelectedListener(new RevealOnYesListenerFour(this));
		exteriorVandalismSpinner.setOnItemSelectedListener(new RevealOnYesListenerFive(this));
		interiorSignInSpinner.setOnItemSelectedListener(new DropdownSelectionListenerFour(this));
		interiorWinterizedSpinner.setOnItemSelectedListener(new DropdownSelectionListenerFive(this));
		interiorBroomSpinner.setOnItemSelectedListener(new DropdownSelectionListenerSix(this));
		interiorRepairSpinner.setOnItemSelectedListener(new RevealOnYesListenerSix(this));
		interiorVandalismSpinner.setOnItemSelectedListener(new RevealOnYesListenerSeven(this));
		interiorLeaksSpinner.setOnItemSelectedListener(new RevealOnYesListenerEight(this));
		healthAndSafetyDefectsSpinner.setOnItemSelectedListener(new RevealOnYesListenerNine(this));
		healthAndSafetyWireSpinner.setOnItemSelectedListener(new RevealOnYesListenerTen(this));
		healthAndSafetyElecSpinner.setOnItemSelectedListener(new RevealOnYesListenerEleven(this));
		healthAndSafetyGasSpinner.setOnItemSelectedListener(new RevealOnYesListenerTwelve(this));
		healthAndSafetyInPoolSpinner.setOnItemSelectedListener(new FirstYesNoSpinnerListener(this));
		healthAndSafetyDeckSpinner.setOnItemSelectedListener(new SecondYesNoSpinnerListener(this));
		healthAndSafetyTrippingSpinner.setOnItemSelectedListener(new ThirdYesNoSpinnerListener(this));
		healthAndSafetyRailingSpinner.setOnItemSelectedListener(new FourthYesNoSpinnerListener(this));
		healthAndSafetyStepsSpinner.setOnItemSelectedListener(new FifthYesNoSpinnerListener(this));
		healthAndSafetyAbovePoolSpinner.setOnItemSelectedListener(new SixthYesNoSpinnerListener(this));
		healthAndSafetyOtherSpinner.setOnItemSelectedListener(new SeventhYesNoSpinnerListener(this));
		
		// Attach text change listeners
		inspectorNameField.addTextChangedListener(new FirstAnswerTextWatcher(this));
		lockboxDescriptionField.addTextChangedListener(new SecondAnswerTextWatcher(this));
		boardedDescriptionField.addTextChangedListener(new ThirdAnswerTextWatcher(this));
		windowsDescriptionField.addTextChangedListener(new FourthAnswerTextWatcher(this));
		doorsDescriptionField.addTextChangedListener(new FifthAnswerTextWatcher(this));
		doorsWindowsUnlockedDescriptionField.addTextChangedListener(new SixthAnswerTextWatcher(this));
		vandalismDescriptionField.addTextChangedListener(new SeventhAnswerTextWatcher(this));
		interiorRepairText.addTextChangedListener(new EighthAnswerTextWatcher(this));
		interiorVandalismText.addTextChangedListener(new NinthAnswerTextWatcher(this));
		interiorLeaksText.addTextChangedListener(new TenthAnswerTextWatcher(this));
		healthAndSafetyDefectsText.addTextChangedListener(new EleventhAnswerTextWatcher(this));
		healthAndSafetyWireText.addTextChangedListener(new TwelfthAnswerTextWatcher(this));
		healthAndSafetyElecText.addTextChangedListener(new ThirteenthAnswerTextWatcher(this));
		healthAndSafetyGasText.addTextChangedListener(new FourteenthAnswerTextWatcher(this));
		healthAndSafetyInPoolText.addTextChangedListener(new FifteenthAnswerTextWatcher(this));
		healthAndSafetyDeckText.addTextChangedListener(new SixteenthAnswerTextWatcher(this));
		healthAndSafetyTrippingText.addTextChangedListener(new NotesTextWatcher(this));
		healthAndSafetyRailingText.addTextChangedListener(new FirstFieldTextWatcher(this));
		healthAndSafetyStepsText.addTextChangedListener(new SecondFieldTextWatcher(this));
		healthAndSafetyAbovePoolText.addTextChangedListener(new ThirdFieldTextWatcher(this));
		otherDescriptionField.addTextChangedListener(new FourthFieldTextWatcher(this));
		
		// Set views editable state
		updateEditableState();
		
		return v;
	}
	
	/**
	 * Enables or disables every input according to accessMode. Any value other than 0, 1 or 2
	 * changes nothing. Besides onCreateView, it is called again after a local save (switching to
	 * read-only) and when a new inspection is switched to add mode.
	 */
	void updateEditableState() {
		// Use the accessMode to determine the state of the edit views:
		// Mode 0: Add, all can edit
		// Mode 1: Edit, editable state per server
		// Mode 2: Read only
		switch (accessMode) {
		// Add mode enables everything except the due-date spinner of a new inspection, where the
		// property id is zero or less.
		case 0:
			assignedDateButton.setEnabled(true);
			inspectorNameField.setEnabled(true);
			inspectionDateButton.setEnabled(true);
			
			// If a new inspection fsm can't be changed
			if (inspection.getProperty().getId() > 0) {
				fsmSpinner.setEnabled(true);
			} else {
				fsmSpinner.setEnabled(false);
			}
			vacancySpinner.setEnabled(true);
	
			lockboxSpinner.setEnabled(true);
			boardedSpinner.setEnabled(true);
			lockboxChoiceSpinner.setEnabled(true);
			lockboxDescriptionField.setEnabled(true);
			exteriorLandscapeSpinner.setEnabled(true);
			exteriorBoardedSpinner.setEnabled(true);
			boardedDescriptionField.setEnabled(true);
			exteriorWindowsSpinner.setEnabled(true);
			windowsDescriptionField.setEnabled(true);
			exteriorDoorsSpinner.setEnabled(true);
			doorsDescriptionField.setEnabled(true);
			exteriorUnlockedSpinner.setEnabled(true);
			doorsWindowsUnlockedDescriptionField.setEnabled(true);
			exteriorVandalismSpinner.setEnabled(true);
			vandalismDescriptionField.setEnabled(true);
			
			interiorSignInSpinner.setEnabled(true);
			interiorWinterizedSpinner.setEnabled(true);
			interiorBroomSpinner.setEnabled(true);
			interiorRepairSpinner.setEnabled(true);
			interiorRepairText.setEnabled(true);
			interiorVandalismSpinner.setEnabled(true);
			interiorVandalismText.setEnabled(true);
			interiorLeaksSpinner.setEnabled(true);
			interiorLeaksText.setEnabled(true);
			
			healthAndSafetyDefectsSpinner.setEnabled(true);
			healthAndSafetyDefectsText.setEnabled(true);
			healthAndSafetyWireSpinner.setEnabled(true);
			healthAndSafetyWireText.setEnabled(true);
			healthAndSafetyElecSpinner.setEnabled(true);
			healthAndSafetyElecText.setEnabled(true);
			healthAndSafetyGasSpinner.setEnabled(true);
			healthAndSafetyGasText.setEnabled(true);
			healthAndSafetyInPoolSpinner.setEnabled(true);
			healthAndSafetyInPoolText.setEnabled(true);
			healthAndSafetyDeckSpinner.setEnabled(true);
			healthAndSafetyDeckText.setEnabled(true);
			healthAndSafetyTrippingSpinner.setEnabled(true);
			healthAndSafetyTrippingText.setEnabled(true);
			healthAndSafetyRailingSpinner.setEnabled(true);
			healthAndSafetyRailingText.setEnabled(true);
			healthAndSafetyStepsSpinner.setEnabled(true);
			healthAndSafetyStepsText.setEnabled(true);
			healthAndSafetyAbovePoolSpinner.setEnabled(true);
			healthAndSafetyAbovePoolText.setEnabled(true);
			otherToggle.setEnabled(true);
			healthAndSafetyOtherSpinner.setEnabled(true);
			otherDescriptionField.setEnabled(true);
			
			break;
		// Edit mode uses one flag for most views. For example, a case inspection (id 5) not loaded
		// locally asks the server with canEditAssignDate. One loaded locally, or with a negative
		// id, is fully editable. An id of exactly 0 that was not loaded locally still asks the
		// server.
		case 1:
			// Server check for edit state 
			boolean serverEdit;
			if (cameFromLocal || inspection.getProperty().getId() < 0) {
				serverEdit = true;
			} else {
				serverEdit = ServerApi.getInstance(getActivity()).canEditAssignDate();
			}
			
			assignedDateButton.setEnabled(serverEdit);
			inspectorNameField.setEnabled(serverEdit);
			// The inspection date follows canEditInspectionDate on its own, even for local
			// inspections.
			inspectionDateButton.setEnabled(ServerApi.getInstance(getActivity()).canEditInspectionDate());
			if (inspection.getProperty().getId() > 0) {
				fsmSpinner.setEnabled(serverEdit);
			} else {
				fsmSpinner.setEnabled(false);
			}
			// Repopulate fsm due date list (may have changed)
			ArrayAdapter<String> fsmAdapter = new ArrayAdapter<String>(getActivity(), 
					android.R.layout.simple_spinner_item);
			// Unlike onCreateView, this list has no blank first entry, so positions equal indexes
			// in getRoutineDueDates. With three dates and no due date, the last one (position 2)
			// is selected. A matching due date overrides that choice and sets the routine from the
			// same index of getRoutineHistory.
			ArrayList<String> dueDates = inspection.getRoutineDueDates();
			for (String d : dueDates) {
				fsmAdapter.add(d);
			}
			fsmAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			fsmSpinner.setAdapter(fsmAdapter);
			fsmSpinner.setSelection(fsmAdapter.getCount() - 1); // Select last date
			if (inspection.getDueDate() != null) {
				CharSequence ds = DateFormat.format("MMM d, yyyy", inspection.getDueDate());
				for (int x = 0; x < fsmAdapter.getCount(); x++) {
					if (ds.equals(fsmAdapter.getItem(x))) {
						fsmSpinner.setSelection(x);
						// And set the matching routine
						inspection.setRoutine((Long) inspection.getRoutineHistory().get(
								inspection.getRoutineDueDates().indexOf(ds.toString())));
					}
				}
			}
			
			vacancySpinner.setEnabled(serverEdit);
			lockboxSpinner.setEnabled(serverEdit);
			boardedSpinner.setEnabled(serverEdit);
			lockboxChoiceSpinner.setEnabled(serverEdit);
			lockboxDescriptionField.setEnabled(serverEdit);
			exteriorLandscapeSpinner.setEnabled(serverEdit);
			exteriorBoardedSpinner.setEnabled(serverEdit);
			boardedDescriptionField.setEnabled(serverEdit);
			exteriorWindowsSpinner.setEnabled(serverEdit);
			windowsDescriptionField.setEnabled(serverEdit);
			exteriorDoorsSpinner.setEnabled(serverEdit);
			doorsDescriptionField.setEnabled(serverEdit);
			exteriorUnlockedSpinner.setEnabled(serverEdit);
			doorsWindowsUnlockedDescriptionField.setEnabled(serverEdit);
			exteriorVandalismSpinner.setEnabled(serverEdit);
			vandalismDescriptionField.setEnabled(serverEdit);
			
			interiorSignInSpinner.setEnabled(serverEdit);
			interiorWinterizedSpinner.setEnabled(serverEdit);
			interiorBroomSpinner.setEnabled(serverEdit);
			interiorRepairSpinner.setEnabled(serverEdit);
			interiorRepairText.setEnabled(serverEdit);
			interiorVandalismSpinner.setEnabled(serverEdit);
			interiorVandalismText.setEnabled(serverEdit);
			interiorLeaksSpinner.setEnabled(serverEdit);
			interiorLeaksText.setEnabled(serverEdit);
			
			healthAndSafetyDefectsSpinner.setEnabled(serverEdit);
			healthAndSafetyDefectsText.setEnabled(serverEdit);
			healthAndSafetyWireSpinner.setEnabled(serverEdit);
			healthAndSafetyWireText.setEnabled(serverEdit);
			healthAndSafetyElecSpinner.setEnabled(serverEdit);
			healthAndSafetyElecText.setEnabled(serverEdit);
			healthAndSafetyGasSpinner.setEnabled(serverEdit);
			healthAndSafetyGasText.setEnabled(serverEdit);
			healthAndSafetyInPoolSpinner.setEnabled(serverEdit);
			healthAndSafetyInPoolText.setEnabled(serverEdit);
			healthAndSafetyDeckSpinner.setEnabled(serverEdit);
			healthAndSafetyDeckText.setEnabled(serverEdit);
			healthAndSafetyTrippingSpinner.setEnabled(serverEdit);
			healthAndSafetyTrippingText.setEnabled(serverEdit);
			healthAndSafetyRailingSpinner.setEnabled(serverEdit);
			healthAndSafetyRailingText.setEnabled(serverEdit);
			healthAndSafetyStepsSpinner.setEnabled(serverEdit);
			healthAndSafetyStepsText.setEnabled(serverEdit);
			healthAndSafetyAbovePoolSpinner.setEnabled(serverEdit);
			healthAndSafetyAbovePoolText.setEnabled(serverEdit);
			otherToggle.setEnabled(serverEdit);
			healthAndSafetyOtherSpinner.setEnabled(serverEdit);
			otherDescriptionField.setEnabled(serverEdit);
			
			break;
		// Read-only mode disables every input and clears focus from the name field so no cursor
		// stays in a disabled field.
		case 2:
			// Set all views to uneditable and remove focus from the name field
			assignedDateButton.setEnabled(false);
			inspectorNameField.setEnabled(false);
			inspectorNameField.clearFocus();
			inspectionDateButton.setEnabled(false);
			fsmSpinner.setEnabled(false);
			vacancySpinner.setEnabled(false);
			lockboxSpinner.setEnabled(false);
			boardedSpinner.setEnabled(false);
			lockboxChoiceSpinner.setEnabled(false);
			lockboxDescriptionField.setEnabled(false);
			exteriorLandscapeSpinner.setEnabled(false);
			exteriorBoardedSpinner.setEnabled(false);
			boardedDescriptionField.setEnabled(false);
			exteriorWindowsSpinner.setEnabled(false);
			windowsDescriptionField.setEnabled(false);
			exteriorDoorsSpinner.setEnabled(false);
			doorsDescriptionField.setEnabled(false);
			exteriorUnlockedSpinner.setEnabled(false);
			doorsWindowsUnlockedDescriptionField.setEnabled(false);
			exteriorVandalismSpinner.setEnabled(false);
			vandalismDescriptionField.setEnabled(false);
			
			interiorSignInSpinner.setEnabled(false);
			interiorWinterizedSpinner.setEnabled(false);
			interiorBroomSpinner.setEnabled(false);
			interiorRepairSpinner.setEnabled(false);
			interiorRepairText.setEnabled(false);
			interiorVandalismSpinner.setEnabled(false);
			interiorVandalismText.setEnabled(false);
			interiorLeaksSpinner.setEnabled(false);
			interiorLeaksText.setEnabled(false);
			
			healthAndSafetyDefectsSpinner.setEnabled(false);
			healthAndSafetyDefectsText.setEnabled(false);
			healthAndSafetyWireSpinner.setEnabled(false);
			healthAndSafetyWireText.setEnabled(false);
			healthAndSafetyElecSpinner.setEnabled(false);
			healthAndSafetyElecText.setEnabled(false);
			healthAndSafetyGasSpinner.setEnabled(false);
			healthAndSafetyGasText.setEnabled(false);
			healthAndSafetyInPoolSpinner.setEnabled(false);
			healthAndSafetyInPoolText.setEnabled(false);
			healthAndSafetyDeckSpinner.setEnabled(false);
			healthAndSafetyDeckText.setEnabled(false);
			healthAndSafetyTrippingSpinner.setEnabled(false);
			healthAndSafetyTrippingText.setEnabled(false);
			healthAndSafetyRailingSpinner.setEnabled(false);
			healthAndSafetyRailingText.setEnabled(false);
			healthAndSafetyStepsSpinner.setEnabled(false);
			healthAndSafetyStepsText.setEnabled(false);
			healthAndSafetyAbovePoolSpinner.setEnabled(false);
			healthAndSafetyAbovePoolText.setEnabled(false);
			otherToggle.setEnabled(false);
			healthAndSafetyOtherSpinner.setEnabled(false);
			otherDescriptionField.setEnabled(false);
			
			break;
		}
	}
	
	/**
	 * Inflates the inspection menu, then hides items by mode. Submit is hidden in add and edit
	 * modes and when not editable, save options in read-only mode, and add picture in read-only
	 * mode or without a camera. The items exist because the resource was just inflated, so no null
	 * checks are made.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.inspections, menu);
		
		// Hide submit for add and edit modes and for inspections that are not editable
		if (accessMode == 0 || accessMode == 1) {
			menu.findItem(R.id.menu_item_submit_inspection).setVisible(false);
		}
		if (!editable) {
			menu.findItem(R.id.menu_item_submit_inspection).setVisible(false);
		}
		if (accessMode == 2) {
			menu.findItem(R.id.menu_item_save_options_dialog).setVisible(false);
		}
		// If in read only mode or if the device has no camera don't show picture options
		if (accessMode == 2 || !ImageUtils.hasCamera(getActivity())) {
			menu.findItem(R.id.menu_item_add_picture).setVisible(false);
		}
	}
	
	/**
	 * Runs each time the menu is shown, so it rechecks state that can change. This includes server
	 * editability, the attachment count and login. Unlike onCreateOptionsMenu, it null-checks each
	 * item before changing it.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Only case inspections that did not come from a local save ask the server. Others keep
		// the editable value from the arguments.
		if (inspection.getProperty().getId() > 0 && !cameFromLocal) {
			// If not a new inspection or coming from local save check editable status
			editable = ServerApi.getInstance(getActivity()).isEditable();
		}
		// Hide picture options if no camera
		if ((accessMode == 2 || !ImageUtils.hasCamera(getActivity())) && menu.findItem(R.id.menu_item_add_picture) != null) {
			menu.findItem(R.id.menu_item_add_picture).setVisible(false);
		}
	
		// Set the number of photos attached on menu item
		if (menu.findItem(R.id.menu_item_see_attachments) != null) {
			// The count is the inspection's own attachments plus, while the inspection is in
			// progress, those the server API has recorded as added. For example, 2 local and 1
			// added shows the title with " (3)". When not in progress, the server's added list is
			// cleared as a side effect of preparing the menu.
			int numAttachments = inspection.getAttachments().size();
			if (inspection.getInProgress()) {
				// Add server side picture count if in progress
				numAttachments += ServerApi.getInstance(getActivity())
						.getAddedAttachments().size();
			} else {
				// Otherwise reset added attachments
				ServerApi.getInstance(getActivity()).clearAddedAttachments();
			}
			if (numAttachments > 0) { // Don't set if no attachments
				menu.findItem(R.id.menu_item_see_attachments).setTitle(
						getResources().getString(R.string.menu_item_see_attachments) +
						" (" + numAttachments + ")");
			}
		}
		
		// Show submit only in read only mode for editable inspections
		if (accessMode == 0 || accessMode == 1 || !editable) {
			if (menu.findItem(R.id.menu_item_submit_inspection) != null) {
				menu.findItem(R.id.menu_item_submit_inspection).setVisible(false);
			}
		} else {
			if (menu.findItem(R.id.menu_item_submit_inspection) != null) {
				menu.findItem(R.id.menu_item_submit_inspection).setVisible(true);
			}
		}
		// In read only mode hide save options
		if (accessMode == 2 && menu.findItem(R.id.menu_item_save_options_dialog) != null) {
			menu.findItem(R.id.menu_item_save_options_dialog).setVisible(false);
		}
		// Called last, so a lost session brings up the login dialog after the menu state is set.
		// The result is not used here.
		ensureLoggedIn();
	}

	/**
	 * Every action is gated on being logged in. When logged out, the item is reported handled so
	 * the platform does nothing else, and ensureLoggedIn has already shown the login dialog.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (!ensureLoggedIn()) {
			return true; // Ensure user is still logged in, abort if logged out
		}
		
		switch (item.getItemId()) {
		case android.R.id.home:
			// Handle home event
			confirmExit();
			return true;
		case R.id.menu_item_save_options_dialog:
			// Inflate save options dialog
			FragmentManager fm = 
				getActivity().getSupportFragmentManager();
			
			SaveOptionsDialogFragment optionsDialog;
			// The save options dialog is told whether the inspection is new (property id zero or
			// less). Its answer arrives as request code 4.
			if (inspection.getProperty().getId() > 0) {
				optionsDialog = SaveOptionsDialogFragment.newInstance(false);
			} else {
				optionsDialog = SaveOptionsDialogFragment.newInstance(true);
			}
			optionsDialog.setTargetFragment(this, 4);
			optionsDialog.show(fm, "dialogSavePicker");
			
			return true;
		// createImageUri returns null when there is nowhere to store the picture. The user is then
		// pointed to choosing existing photos, and no camera is started.
		case R.id.menu_item_take_picture:
			// Create a save-able URI
			imageUri = ImageUtils.createImageUri(getActivity(), new Date());
			// no storage for the picture
			if (imageUri == null) {
				Toast.makeText(getActivity(), "Error capturing image from within app. Please try choosing existing photos instead.", Toast.LENGTH_LONG).show();
				return true;
			}
			// Keep a copy of the URI
			cameraUri = imageUri.buildUpon().build();
			
			// The camera writes to the Uri passed as EXTRA_OUTPUT. The result for request code 2
			// is then read from imageUri or cameraUri, not from the returned intent.
			Intent mediaCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Set EXTRA_OUTPUT as the file save location
			mediaCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			// Activity result returns to onActivityResult
			startActivityForResult(mediaCaptureIntent, 2);

			return true;
		// The picker result arrives as request code 3, and its data Uri is copied into app storage
		// there.
		case R.id.menu_item_load_picture:
			Intent loadPictureIntent = new Intent(Intent.ACTION_PICK);
			loadPictureIntent.setType("image/*");
			// Activity result returns to onActivityResult
			startActivityForResult(loadPictureIntent, 3);
			
			return true;
		// Case inspections go to the server through the fetch task. "edit" is used while the
		// inspection is in progress and "add" otherwise, with the same five following values in
		// both calls. A new inspection has no server copy, so this action just turns the form
		// editable in add mode and snapshots the current data.
		case R.id.menu_item_submit_inspection:
			// Start InspectionFetchTask with add or edit
			if (inspection.getProperty().getId() > 0) {
				// The task is kept in fetchTask so a cancelled result with request code 57 can
				// cancel it.
				fetchTask = new InspectionFetchTask(this, this, cameFromLocal);
				if (inspection.getInProgress()) {
					// The server action is "edit" for an inspection already in progress and "add"
					// otherwise. The remaining arguments are passed in this order: type,
					// property myId, case number, state, key.
					fetchTask.execute("edit", inspection.getType(),
							String.valueOf(inspection.getProperty().getMyId()),
							inspection.getProperty().getCaseNumber(),
							inspection.getProperty().getState(), 
							String.valueOf(inspection.getHmyKey()));
				} else {
					fetchTask.execute("add", inspection.getType(),
							String.valueOf(inspection.getProperty().getMyId()),
							inspection.getProperty().getCaseNumber(),
							inspection.getProperty().getState(), 
							String.valueOf(inspection.getHmyKey()));
				}
			} else { // 'New Inspection' from landing, no fetch necessary
				
				// Set the access mode to add
				accessMode = 0;
				// Update the editable state of the views
				updateEditableState();

				try {
					((ActionBarActivity) getActivity()).supportInvalidateOptionsMenu();
				} catch (ClassCastException e) {
					Log.e("InspectionFragment", "Error casting ActionBarActivity: ", e);
				}
				
				// Save a copy for back press / up to select
				savedInspection.copyFrom(inspection);
			}
			
			return true;
		// The inspection is registered as FileCabinet's current one before the attachment screen
		// starts. The inspectionmode extra is true unless the form is read-only.
		case R.id.menu_item_see_attachments:
			// Send user to see attachments
			FileCabinet.getInstance(getActivity()).setCurrent(inspection);
			
			Intent seeAttachmentsIntent = new Intent(getActivity(), AttachmentViewActivity.class);
			seeAttachmentsIntent.putExtra("com.evremex.hud.inspections.editable", editable);
			seeAttachmentsIntent.putExtra("com.evremex.hud.inspections.inspectionmode", accessMode != 2);
			startActivity(seeAttachmentsIntent);
			
			return true;
		// Each section's list is found through its bar's parent. Only hidden lists are expanded,
		// and their arrows are switched to the collapse icon and animated. isShown also depends on
		// ancestors, so a list inside a hidden parent counts as not shown.
		case R.id.menu_item_expand_sections:
			// Expand each section that is not shown
			LinearLayout visSection;
			ImageView arrow;
			// Expand the Info section
			visSection = (LinearLayout) ((View) infoSection.getParent()).findViewById(R.id.info_list);
			// Change the arrow to corresponding state
			arrow = (ImageView) infoSection.getChildAt(
					infoSection.getChildCount() - 1);
			if (!visSection.isShown()) {
				SectionAnimator.expand(visSection);
				arrow.setImageDrawable(getActivity().getResources().getDrawable(
						R.drawable.ic_action_collapse)); 
				SectionAnimator.animateArrow(arrow);
			}
			// Expand the Exterior section
			visSection = (LinearLayout) ((View) exteriorSection.getParent()).findViewById(R.id.exterior_list);
			// Change the arrow to corresponding state
			arrow = (ImageView) exteriorSection.getChildAt(
					exteriorSection.getChildCount() - 1);
			if (!visSection.isShown()) {
				SectionAnimator.expand(visSection);
				arrow.setImageDrawable(getActivity().getResources().getDrawable(
						R.drawable.ic_action_collapse)); 
				SectionAnimator.animateArrow(arrow);
			}		
			// Expand the Interior section
			visSection = (LinearLayout) ((View) interiorSection.getParent()).findViewById(R.id.interior_list);
			// Change the arrow to corresponding state
			arrow = (ImageView) interiorSection.getChildAt(
					interiorSection.getChildCount() - 1);
			if (!visSection.isShown()) {
				SectionAnimator.expand(visSection);
				arrow.setImageDrawable(getActivity().getResources().getDrawable(
						R.drawable.ic_action_collapse)); 
				SectionAnimator.animateArrow(arrow);
			}		
			// Expand the Health and Safety section
			visSection = (LinearLayout) ((View) healthSafetySection.getParent()).findViewById(R.id.health_and_safety_list);
			// Change the arrow to corresponding state
			arrow = (ImageView) healthSafetySection.getChildAt(
					healthSafetySection.getChildCount() - 1);
			if (!visSection.isShown()) {
				SectionAnimator.expand(visSection);
				arrow.setImageDrawable(getActivity().getResources().getDrawable(
						R.drawable.ic_action_collapse)); 
				SectionAnimator.animateArrow(arrow);
			}
			
			return true;
		// The mirror of expand: only lists currently shown are collapsed, and their arrows switch
		// to the expand icon before animating.
		case R.id.menu_item_collapse_sections:
			// Collapse each section that is shown
			// Collapse the Info section
			visSection = (LinearLayout) ((View) infoSection.getParent()).findViewById(R.id.info_list);
			// Change the arrow to corresponding state
			arrow = (ImageView) infoSection.getChildAt(
					infoSection.getChildCount() - 1);
			if (visSection.isShown()) {
				SectionAnimator.collapse(visSection);
				arrow.setImageDrawable(getActivity().getResources().getDrawable(
						R.drawable.ic_action_expand)); 
				SectionAnimator.animateArrow(arrow);
			}
			// Collapse the Exterior section
			visSection = (LinearLayout) ((View) exteriorSection.getParent()).findViewById(R.id.exterior_list);
			// Change the arrow to corresponding state
			arrow = (ImageView) exteriorSection.getChildAt(
					exteriorSection.getChildCount() - 1);
			if (visSection.isShown()) {
				SectionAnimator.collapse(visSection);
				arrow.setImageDrawable(getActivity().getResources().getDrawable(
						R.drawable.ic_action_expand)); 
				SectionAnimator.animateArrow(arrow);
			}		
			// Collapse the Interior section
			visSection = (LinearLayout) ((View) interiorSection.getParent()).findViewById(R.id.interior_list);
			// Change the arrow to corresponding state
			arrow = (ImageView) interiorSection.getChildAt(
					interiorSection.getChildCount() - 1);
			if (visSection.isShown()) {
				SectionAnimator.collapse(visSection);
				arrow.setImageDrawable(getActivity().getResources().getDrawable(
						R.drawable.ic_action_expand)); 
				SectionAnimator.animateArrow(arrow);
			}		
			// Collapse the Health and Safety section
			visSection = (LinearLayout) ((View) healthSafetySection.getParent()).findViewById(R.id.health_and_safety_list);
			// Change the arrow to corresponding state
			arrow = (ImageView) healthSafetySection.getChildAt(
					healthSafetySection.getChildCount() - 1);
			if (visSection.isShown()) {
				SectionAnimator.collapse(visSection);
				arrow.setImageDrawable(getActivity().getResources().getDrawable(
						R.drawable.ic_action_expand)); 
				SectionAnimator.animateArrow(arrow);
			}
			
			return true;
		// Opens the help screen with help item 6.
		case R.id.menu_item_get_help:
			// Start the help activity
			Intent helpIntent = new Intent(getActivity(), HelpActivity.class);
			helpIntent.putExtra("com.evremex.hud.inspections.helpitem", 6);
			startActivity(helpIntent);
			
			return true;
		}
		
		// Items not handled above go to the default Fragment handling, which returns false unless
		// overridden.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Dispatches on request code. 99 is relogin, 57 and 58 are cancellations of fetch and save, 0
	 * and 1 are date pickers, 2 and 3 are camera and gallery, 4 is save options, 5 is exit
	 * confirmation, and 55 is a photo caption. Handlers that return early skip the menu refresh at
	 * the end; all others fall through to it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Relogin only continues when the typed user name matches the stored active user, ignoring
		// case. A different user is rejected without contacting the server.
		if (requestCode == 99) { // Relogin alert request
			if (resultCode == Activity.RESULT_OK) {
				// Login result ok, check for match to current user and finish login if good
				int attempt;
				String authUsername;
				String authPassword;
				// Set auth credentials from intent (or empty string if null)
				attempt = data.getIntExtra("com.evremex.hud.inspections.login.attempt", 1);
				authUsername = data.getStringExtra("com.evremex.hud.inspections.login.username");
				authPassword = data.getStringExtra("com.evremex.hud.inspections.login.password");
				if (authUsername == null) {
					authUsername = "";
				}
				if (authPassword == null) {
					authPassword = "";
				}
				// Check for match to current user name in props
				String activeUser = PreferenceManager.getDefaultSharedPreferences(
						getActivity()).getString("com.evremex.hud.mobinsp.activeuser", "");
				// Retry counting: the first dialog uses attempt 0, and each mismatch reopens it
				// with attempt + 1 while that stays below 3. So 0 leads to 1, 1 leads to 2, and a
				// mismatch at 2 logs out. That allows three tries from the first dialog.
				if (!authUsername.equalsIgnoreCase(activeUser)) {
					Toast.makeText(getActivity(), "Username does not match current user\nPlease try again.", 
							Toast.LENGTH_LONG).show();
					// Retry relogin alert and increment attempt count (maximum of 3 attempts)
					if (attempt + 1 < 3) {
						// The retry uses the same tag and request code as ensureLoggedIn, so its
						// result comes back here and the tag check there still sees it.
						LoginDialogFragment loginDialog = LoginDialogFragment.newInstance(attempt + 1);
						loginDialog.setTargetFragment(this, 99);
						loginDialog.show(getActivity().getSupportFragmentManager(), "logindialog");
					} else { // Maximum failed attempts reached, clear auth info and send to login
						logout();
					}
				} else {
					// Start background task for login request
					new InspectionLoginTask(this, this, attempt).execute(authUsername, authPassword);
				}
			} else { // Login result other than OK, send user to login page
				// Any non-OK result, including a cancelled dialog, logs out. The cancelled-result
				// block below then returns before the menu refresh.
				logout();
			}
		}
		// If the fetch dialog was canceled abort the fetch task
		if (requestCode == 57 &&
				resultCode == Activity.RESULT_CANCELED) {
			// Request 57 comes back cancelled when the fetch progress is dismissed. The task is
			// cancelled with interruption allowed, and then only the menu refresh runs.
			Toast.makeText(getActivity(), "Inspection fetch aborted", Toast.LENGTH_SHORT)
			.show();
			fetchTask.cancel(true);
		} else if (requestCode == 58 &&
				resultCode == Activity.RESULT_CANCELED) {
			Toast.makeText(getActivity(), "Inspection save aborted", Toast.LENGTH_SHORT)
			.show();
			// Same as 57 but for the save task started by the save-and-submit path.
			saveTask.cancel(true);
		} else {
			// Any other canceled result is ignored
			if (resultCode == Activity.RESULT_CANCELED) {
				// Every other cancelled result stops here, including a
				// cancelled relogin, which has already logged out above. The handlers below
				// therefore only run for results other than cancelled. Cancelled results for 57
				// and 58 fall through, match none of them, and only refresh the menu.
				return;
			}
		}
		
		// User selects inspection date
		if (requestCode == 0) {
			// The date picker returns a serialized Date. It updates both the button text and the
			// inspection, so the two stay in step.
			Date d = (Date) data.getSerializableExtra("com.evremex.hud.inspections.date");
			inspectionDateButton.setText(DateFormat.format("MMM d, yyyy", d));
			inspection.setInspectionDate(d);
		// User selects assigned date
		} else if (requestCode == 1) {
			// Set the button text
			Date d = (Date) data.getSerializableExtra("com.evremex.hud.inspections.date");
			// Same handling as the inspection date, but for the assigned date.
			assignedDateButton.setText(DateFormat.format("MMM d, yyyy", d));
			inspection.setAssignDate(d);
		// User picks from camera	
		} else if (requestCode == 2) {
			// imageUri can be null here after recreation if no path was restored into it.
			// cameraUri is then tried. If both are null, an error toast is shown.
			if (imageUri == null) { // Can happen if saved instance interrupted image processing
				imageUri = cameraUri;
			}
			if (imageUri != null) {
				// Resize first
				ImageUtils.getInstance(getActivity());
				// When resizing fails, the photo is not attached and the method returns before the
				// menu refresh, so the attachment count is unchanged.
				if (!ImageUtils.resizeAndRotateImage(imageUri)) {
					Toast.makeText(getActivity(), "Error capturing image from within app. Please try choosing existing photos instead.",
							Toast.LENGTH_LONG).show();
					return;
				}
				// The attachment is added first, and its position is then passed to the caption
				// dialog (request 55), which returns the same index. The inspection is persisted
				// right away, before any caption arrives. The caption is applied later by the
				// request 55 handler.
				FileAttachment attachment = new FileAttachment(imageUri);
				// Add the new photo to the list
				inspection.addAttachment(attachment);
				// Open the dialog for description input
				int index = inspection.getAttachments().indexOf(attachment);
				FragmentManager fm = getActivity().getSupportFragmentManager();
				DescriptionDialogFragment descDialog = DescriptionDialogFragment.newInstance(index);
				descDialog.setTargetFragment(this, 55);
				descDialog.show(fm, "dialogDescription");

				// Save
				if (inspection.getProperty().getId() > 0) {
					FileCabinet.getInstance(getActivity()).saveRecentAndInProgress();
				} else {
					// Save as a quick inspection
					FileCabinet.getInstance(getActivity()).saveQuick();
				}
			} else {
				Toast.makeText(getActivity(), "Error capturing image from within app. Please try choosing existing photos instead.",
						Toast.LENGTH_LONG).show();
			}
		// User picks from phone	
		} else if (requestCode == 3) {
			// This local imageUri shadows the field, so the camera fields are left untouched by a
			// gallery pick.
			Uri imageUri = data.getData();
			
			// Copies the image as it exists at the URI to app storage
			Uri imageCopy = ImageUtils.getInstance(getActivity()).copyToAppStorage(imageUri);
	
			// When copying fails, nothing is attached and the method returns before the menu
			// refresh.
			if (imageCopy == null) {
				Toast.makeText(getActivity(), "Error retrieving picture from phone", Toast.LENGTH_SHORT)
				.show();
				return; // Hard failure
			}
			// From here on the handling matches the camera path: attach, open the caption dialog
			// at the new index, and save to the case lists or the quick list.
			FileAttachment attachment = new FileAttachment(imageCopy);
			// Add the new photo to the list
			inspection.addAttachment(attachment);
			// Open the dialog for description input
			int index = inspection.getAttachments().indexOf(attachment);
			FragmentManager fm = getActivity().getSupportFragmentManager();
			DescriptionDialogFragment descDialog = DescriptionDialogFragment.newInstance(index);
			descDialog.setTargetFragment(this, 55);
			descDialog.show(fm, "dialogDescription");

			// Save
			if (inspection.getProperty().getId() > 0) {
				FileCabinet.getInstance(getActivity()).saveRecentAndInProgress();
			} else {
				// Save as a quick inspection
				FileCabinet.getInstance(getActivity()).saveQuick();
			}
		// User selects save option	
		} else if (requestCode == 4) {
			// A missing local extra counts as true, so an incomplete reply from the save dialog
			// saves locally rather than submitting.
			if (data.getBooleanExtra("com.evremex.hud.inspections.local", true)) { // True is default
				// Save inspection locally
				cameFromLocal = true;
				// Mark the inspection's last local save time
				inspection.refreshDtUpdatedLocal();
				
				// Local save order: mark the inspection as locally saved and timestamp it,
				// snapshot it as the new restore point, persist it, then make the form read-only.
				// Because the snapshot is taken here, a later exit keeps these values.
				Toast.makeText(getActivity(), "Saved locally", Toast.LENGTH_SHORT)
				.show();
				// Save the data as it exists on this screen
				savedInspection.copyFrom(inspection);
				if (inspection.getProperty().getId() > 0) {
					FileCabinet.getInstance(getActivity()).saveRecentAndInProgress();
				} else {
					// Save as a quick inspection
					FileCabinet.getInstance(getActivity()).saveQuick();
				}
				
				// Saved inspections are now read only
				accessMode = 2;
				// Update the edit state of all the field views
				updateEditableState();
			} else { // Save and submit to server
				// All checks run and each failure appends one line, so the dialog lists every
				// problem at once. For example, an inspection date before the assigned date plus
				// an empty inspector name produces two messages. Validation never changes the
				// inspection.
				StringBuilder builder = new StringBuilder();
				boolean passedValidation = true;
				
				// Basic validation of inspection questions before submit
				// Run the date tests first but don't return so as to catch errors in other fields 
				if (inspection.getInspectionDate().before(inspection.getFsmAssignedDate())) {
					passedValidation = false;
					builder.append("Inspection date should be greater than FSM assigned date\n");
				}
				if (inspection.getInspectionDate().before(inspection.getAssignDate())) {
					passedValidation = false;
					builder.append("Inspection date must be after the assigned date\n");	
				}
				if (inspection.getInspectionDate().after(Calendar.getInstance().getTime())) {
					passedValidation = false;
					builder.append("Inspection date must not be later than today\n");
				}
				if (inspection.getInspectorName().length() <= 0) { // Prevent empty name
					passedValidation = false;
					builder.append("Inspector name is required\n");
				}
				// A negative routine means no due date was matched. The routine is only set by the
				// due-date matching in onCreateView and updateEditableState, and possibly by the
				// spinner listener.
				if (inspection.getRoutine() < 0) {
					passedValidation = false;
					builder.append("Routine due date is required\n");
				}
				if (inspection.getVacant() == 0) {
					passedValidation = false;
					builder.append("Property vacancy is required\n");
				}
				// Each description rule pairs a spinner position with its text. Position 2 (Yes)
				// requires a description for most questions. The boarded question instead requires
				// one at position 1 (No).
				if (inspection.getExteriorLockboxSpinner() == 2 && inspection.getExteriorLockboxText().length() == 0) {
					passedValidation = false;
					builder.append("If \"Appropriate lockbox\" is marked \"Yes\" then a description must be entered.\n");
				}
				if (inspection.getExteriorBoardedSpinner() == 1 && inspection.getExteriorBoardedText().length() == 0) {
					passedValidation = false;
					builder.append("If \"Property boarded and secured\" is marked \"No\" then a description must be entered.\n");
				}
				if (inspection.getExteriorWindowsSpinner() == 2 && inspection.getExteriorWindowsText().length() == 0) {
					passedValidation = false;
					builder.append("If \"Windows broken or missing\" is marked \"Yes\" then a description must be entered.\n");
				}
				if (inspection.getExteriorDoorsSpinner() == 2 && inspection.getExteriorDoorsText().length() == 0) {
					passedValidation = false;
					builder.append("If \"Doors broken or missing\" is marked \"Yes\" then a description must be entered.\n");
				}
				if (inspection.getExteriorUnlockedSpinner() == 2 && inspection.getExteriorUnlockedText().length() == 0) {
					passedValidation = false;
					builder.append("If \"Doors/Windows unlocked\" is marked \"Yes\" then a description must be entered.\n");
				}
				if (inspection.getExteriorVandalismSpinner() == 2 && inspection.getExteriorVandalismText().length() == 0) {
					passedValidation = false;
					builder.append("If \"Evidence of Vandalism\" is marked \"Yes\" then a description must be entered.\n");
				}
				if (inspection.getInteriorRepairSpinner() == 2 && inspection.getInteriorRepairText().length() == 0) {
					passedValidation = false;
					builder.append("If \"Emergency or prev. maint. repair needed\" is marked \"Yes\" then a description must be entered.\n");
				}
				if (inspection.getInteriorVandalismSpinner() == 2 && inspection.getInteriorVandalismText().length() == 0) {
					passedValidation = false;
					builder.append("If \"Evidence of Vandalism\" is marked \"Yes\" then a description must be entered.\n");
				}
				if (inspection.getInteriorLeaksSpinner() == 2 && inspection.getInteriorLeaksText().length() == 0) {
					passedValidation = false;
					builder.append("If \"Evidence of active roof leaks\" is marked \"Yes\" then a description must be entered.\n");
				}
				if (inspection.getHealthAndSafetyDefectsSpinner() == 2 && inspection.getHealthAndSafetyDefectsText().length() == 0) {
					passedValidation = false;
					builder.append("If \"Structure defects\" is marked \"Yes\" then a description must be entered.\n");
				}
				if (inspection.getHealthAndSafetyWireSpinner() == 2 && inspection.getHealthAndSafetyWireText().length() == 0) {
					passedValidation = false;
					builder.append("If \"Exposed wire\" is marked \"Yes\" then a description must be entered.\n");
				}
				if (inspection.getHealthAndSafetyElecSpinner() == 2 && inspection.getHealthAndSafetyElecText().length() == 0) {
					passedValidation = false;
					builder.append("If \"Electrical hazards\" is marked \"Yes\" then a description must be entered.\n");
				}
				if (inspection.getHealthAndSafetyGasSpinner() == 2 && inspection.getHealthAndSafetyGasText().length() == 0) {
					passedValidation = false;
					builder.append("If \"Toxic gas odor\" is marked \"Yes\" then a description must be entered.\n");
				}
				if (inspection.getHealthAndSafetyInPoolSpinner() == 2 && inspection.getHealthAndSafetyInPoolText().length() == 0) {
					passedValidation = false;
					builder.append("If \"Unsecured in-grnd pool\" is marked \"Yes\" then a description must be entered.\n");
				}
				if (inspection.getHealthAndSafetyDeckSpinner() == 2 && inspection.getHealthAndSafetyDeckText().length() == 0) {
					passedValidation = false;
					builder.append("If \"Missing deck railing\" is marked \"Yes\" then a description must be entered.\n");
				}
				if (inspection.getHealthAndSafetyTrippingSpinner() == 2 && inspection.getHealthAndSafetyTrippingText().length() == 0) {
					passedValidation = false;
					builder.append("If \"Tripping hazards\" is marked \"Yes\" then a description must be entered.\n");
				}
				if (inspection.getHealthAndSafetyRailingSpinner() == 2 && inspection.getHealthAndSafetyRailingText().length() == 0) {
					passedValidation = false;
					builder.append("If \"Defective stair railing\" is marked \"Yes\" then a description must be entered.\n");
				}
				if (inspection.getHealthAndSafetyStepsSpinner() == 2 && inspection.getHealthAndSafetyStepsText().length() == 0) {
					passedValidation = false;
					builder.append("If \"Defective steps\" is marked \"Yes\" then a description must be entered.\n");
				}
				if (inspection.getHealthAndSafetyAbovePoolSpinner() == 2 && inspection.getHealthAndSafetyAbovePoolText().length() == 0) {
					passedValidation = false;
					builder.append("If \"Unsec. above-grnd pool\" is marked \"Yes\" then a description must be entered.\n");
				}
				if (inspection.getHealthAndSafetyOtherSpinner() == 2 && inspection.getHealthAndSafetyOtherText().length() == 0) {
					passedValidation = false;
					builder.append("If \"Other\" is marked \"Yes\" then a description must be entered.");
				}
				
				// If there were any errors pop a dialog to explain them
				if (!passedValidation) {
					FragmentManager fm = getActivity().getSupportFragmentManager();
					ErrorsDialogFragment.newInstance(builder.toString()).show(fm, "dialogValidationErrors");
				}

				// Send user back to inspection screen if validation failed
				if (!passedValidation) {
					return;
				}
				
				// Start a background task to save the inspection to server
				saveTask = new SaveInspectionTask(this, this);
				// The submit choice is passed as the string "true" or "false". A missing extra
				// counts as false.
				saveTask.execute(String.valueOf(data.getBooleanExtra(
						"com.evremex.hud.inspections.submit", false)));
			}
		} else if (requestCode == 5) {
			// Exit confirmed, restore the saved copy and leave
			saveAndExit();
		} else if (requestCode == 55) {
			// A missing index extra reads as -1, which reports an error instead of touching the
			// list. Any other value is used as a position in the current attachment list.
			int index = data.getIntExtra("com.evremex.hud.inspections.desc.index", -1);
			if (index < 0) {
				Toast.makeText(getActivity(), "Error saving description to photo", Toast.LENGTH_LONG).show();
			} else {
				FileAttachment attachment = (FileAttachment) inspection.getAttachments().get(index);
				
				// Save the description given (empty string if none)
				String text = data.getStringExtra("com.evremex.hud.inspections.desc.text");
				// A null caption is stored as an empty string.
				attachment.setCaption(text == null ? "" : text);
			}
		}
		
		// Refresh the options menu
		try {
			((ActionBarActivity) getActivity()).supportInvalidateOptionsMenu();
		} catch (ClassCastException e) {
			// The refresh makes onPrepareOptionsMenu run again, updating the attachment count,
			// submit visibility and editability after any change above.
			Log.e("InspectionFragment", "Error casting ActionBarActivity: ", e);
		}
	}
	
	/**
	 * On every pause the inspection's list in FileCabinet is written: case inspections through the
	 * recent and in-progress save, others through the quick save. This happens whether or not the
	 * user chose a save option.
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Save inspection so that it resides in its current state in the file cabinet
		if (inspection.getProperty().getId() > 0) {
			FileCabinet.getInstance(getActivity()).saveRecentAndInProgress();
		} else {
			// Save as a quick inspection
			FileCabinet.getInstance(getActivity()).saveQuick();
		}
	}
	
	/**
	 * Checks login each time the fragment returns to the foreground. The tag check in
	 * ensureLoggedIn keeps repeated checks from stacking dialogs.
	 */
	@Override
	public void onResume() {
		super.onResume();
		ensureLoggedIn();
	}
	
	/**
	 * Stores whether each section's list is shown, which onCreateView reads back. isShown is false
	 * for a list whose own or ancestor visibility hides it.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {	
		// Save the shown state of each section			
		outState.putBoolean("com.evremex.hud.inspections.info_shown", 
				((View) infoSection.getParent()).findViewById(R.id.info_list).isShown());
		outState.putBoolean("com.evremex.hud.inspections.exterior_shown", 
				((View) exteriorSection.getParent()).findViewById(R.id.exterior_list).isShown());
		outState.putBoolean("com.evremex.hud.inspections.interior_shown", 
				((View) interiorSection.getParent()).findViewById(R.id.interior_list).isShown());		
		outState.putBoolean("com.evremex.hud.inspections.health_and_safety_shown", 
				((View) healthSafetySection.getParent()).findViewById(R.id.health_and_safety_list).isShown());
		
		// If an image URI could exist, e.g. if rotate occurs in middle of getting picture
		if (imageUri != null) {
			outState.putString("com.evremex.hud.inspections.image_uri", imageUri.getPath());
		} else if (cameraUri != null) {
			outState.putString("com.evremex.hud.inspections.image_uri", cameraUri.getPath());
		}
		
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * In add and edit modes, leaving asks for confirmation through a dialog whose positive result
	 * comes back as request code 5. Read-only mode leaves at once, since its edits are already
	 * saved or never allowed.
	 */
	public void confirmExit() {
		// Check login state
		ServerApi.getInstance(getActivity()).checkLogin();

		if (accessMode != 2) {
			// Popup dialog to confirm exit
			FragmentManager fm = 
					getActivity().getSupportFragmentManager();
			ExitConfirmDialogFragment optionsDialog = ExitConfirmDialogFragment.newInstance();
			optionsDialog.setTargetFragment(this, 5);
			optionsDialog.show(fm, "dialogSavePicker");
		} else {
			saveAndExit();
		}
	}
	
	/**
	 * Discards unsaved work and navigates away. Attachments added since the last snapshot are
	 * handed to deleteAttachments, the snapshot is copied back over the working object, and an
	 * inspection never saved locally is removed from its case or the quick list.
	 */
	private void saveAndExit() {
		// Drop attachments that are also in the saved copy from the working list
		for (int i = inspection.getAttachments().size() - 1; i >= 0; i--) {
			if (savedInspection.getAttachments().contains(inspection.getAttachments().get(i))) {
				inspection.getAttachments().remove(i);
			}
		}
		
		// Delete the attachments left in the working list
		inspection.deleteAttachments();
		
		// Restore old data from the last time inspection was saved
		inspection.copyFrom(savedInspection);
		
		// Remove the inspection from the file cabinet if not found locally
		if (inspection.getProperty().getId() > 0) {
			// A case inspection that was never saved locally is removed from its property. The
			// case screen is then reopened for that property id, with CLEAR_TOP dropping the
			// screens above it.
			if (!cameFromLocal) {
				// Remove self if we haven't saved locally and this is a case inspection
				inspection.getProperty().removeInspection(inspection);
			}
			
			// Return user to detail screen
			Intent intent = new Intent(getActivity(), CaseScreenActivity.class);
			intent.putExtra("source_property", inspection.getProperty().getId());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			// A quick inspection that was never saved locally is removed from FileCabinet's quick
			// list before returning to the landing screen.
			if (!cameFromLocal) {
				// Remove the quick inspection
				FileCabinet.getInstance(getActivity()).removeQuick(inspection);
			}
			
			// Return user to landing screen
			Intent intent = new Intent(getActivity(), LandingActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	/**
	 * Returns whether the server API reports an active login. When it does not, the login dialog
	 * opens with attempt 0 and request code 99, but only if no fragment with that tag is already
	 * showing. So onResume, onPrepareOptionsMenu and item selection can all call this without
	 * stacking dialogs.
	 */
	boolean ensureLoggedIn() {
		// Check if logged into server
		if (ServerApi.getInstance(getActivity()).checkLogin()) {
			return true;
		} else {
			// Show the login dialog if it is not already shown
			FragmentManager fm = getActivity().getSupportFragmentManager();
			if (fm.findFragmentByTag("logindialog") == null) {
				LoginDialogFragment loginDialog = LoginDialogFragment.newInstance(0);
				loginDialog.setTargetFragment(this, 99);
				loginDialog.show(fm, "logindialog");
			}
			return false;
		}
	}
	
	/**
	 * Resets FileCabinet's shared state and logs the server API out, then starts the login screen.
	 * NEW_TASK with CLEAR_TOP makes it the top screen. It is called after three failed relogins or
	 * when the relogin dialog returns anything but OK.
	 */
	void logout() {
		// Clear authentication and return user to the main log in screen
		FileCabinet.getInstance(getActivity());
		FileCabinet.reset();
		ServerApi.getInstance(getActivity()).logout();
		// Alert user to successful logout
		Toast.makeText(getActivity(), "Successfully logged out", Toast.LENGTH_SHORT)
		.show();

		// Return user to login page
		Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
		loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(loginIntent);
	}
}
