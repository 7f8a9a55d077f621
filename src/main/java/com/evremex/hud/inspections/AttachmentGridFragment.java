/*
 * Shows the current inspection's photo attachments in a grid and lets the user add them from the
 * camera or a picker, caption them, delete or discard them, and save or upload the inspection. The
 * attachment list comes from FileCabinet's current inspection in onCreate and is held in a field
 * that the adapter and the click and multi-choice listeners read and edit directly, calling
 * notifyDataSetChanged afterwards. Actions started here come back through onActivityResult by
 * request code: 0 camera, 1 picker, 4 save options, 5 discard confirm, 55 caption, 58 task
 * progress cancelled, 99 login. Options items, the context menu and grid clicks first call
 * checkLogin, whose login dialog result runs LoginTask8. Adding, deleting and discarding photos
 * are followed by a FileCabinet save.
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
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.GridView;
import android.widget.Toast;

import com.evremex.hud.inspections.attachments.FileCabinet;
import com.evremex.hud.inspections.attachments.ImageUtils;
import com.evremex.hud.inspections.attachments.ServerApi;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Behaviour turns on two arguments: photo deletion is offered only in inspection mode or when
 * editable is false, and outside inspection mode an editable fragment also hides save and discard.
 */
public final class AttachmentGridFragment extends Fragment {
	
	/**
	 * Read by AttachmentMultiChoiceListener for the checked positions and the checked count.
	 */
	GridView gridView;
	/**
	 * Built once in onCreate and attached to each grid view; the listeners call
	 * notifyDataSetChanged on it after editing attachments.
	 */
	AttachmentAdapter adapter;
	/**
	 * Set by the multi-choice listener when its action mode starts and nulled when that mode is
	 * destroyed.
	 */
	ActionMode actionMode; //finished on pause
	
	private Uri imageUri; //used for saving the instance state (for returning from camera)
	/**
	 * Restored from the saved path in onCreateView together with imageUri, and used when imageUri
	 * is null on return from the camera.
	 */
	private Uri captureUri; //used like imageUri (for returning from camera), but is not nulled
	private InspectionUploadTask saveTask; //kept so that the save can be cancelled
	/**
	 * Created by the save item outside inspection mode and cancelled by request 58, like saveTask.
	 */
	private AttachmentUploadTask attachmentTask;
	/**
	 * Raw list of FileAttachment entries; its positions are the grid positions used by the
	 * adapter, the context menu, multi-choice deletion and the caption dialog.
	 */
	ArrayList attachments;
	
	//ctor-like
	public static AttachmentGridFragment newInstance(boolean isInspectionIdValid, boolean editable) {
		// The two flags are read back through getArguments by the view, menu and click code, so a
		// fragment built without this factory has no arguments to read.
		AttachmentGridFragment frag = new AttachmentGridFragment();
    	Bundle args = new Bundle();
    	args.putBoolean("com.evremex.hud.inspections.inspectionmode", isInspectionIdValid);
    	args.putBoolean("com.evremex.hud.inspections.editable", editable);
    	frag.setArguments(args);
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Needs FileCabinet to already hold a current inspection; every later add and delete in
		// this class edits the list fetched here.
		attachments = FileCabinet.getInstance(getActivity()).getCurrent().getAttachments();
		// Created before onCreateView, which attaches it to the grid.
		adapter = new AttachmentAdapter(this, getActivity());
		// Makes the host call onCreateOptionsMenu and onPrepareOptionsMenu for this fragment.
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.attachments_grid_frag, parent, false);
		
		//restore the file path for the camera uri
		if(savedInstanceState != null && savedInstanceState.getString("com.evremex.hud.inspections.image_uri") != null) {
			// onSaveInstanceState stores only a path string, so a path-only Uri is rebuilt from
			// it; captureUri gets its own copy so a fallback remains if imageUri is later null.
			imageUri = new Uri.Builder().path(savedInstanceState.getString("com.evremex.hud.inspections.image_uri")).build();
			captureUri = imageUri.buildUpon().build();
		}
		
		gridView = (GridView) view.findViewById(R.id.gridView);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AttachmentItemClickListener(this));
		
		// Deletion is enabled only in inspection mode or when editable is false: below Honeycomb
		// through a long-press context menu, otherwise through a modal multi-select.
		if(getArguments().getBoolean("com.evremex.hud.inspections.inspectionmode") || !getArguments().getBoolean("com.evremex.hud.inspections.editable")) {
			if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
				gridView.setOnCreateContextMenuListener(this);
			else {
				// MULTIPLE_MODAL starts an action mode on long press and marks cells through the
				// Checkable interface that CheckableImageView implements.
				gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
				gridView.setMultiChoiceModeListener(new AttachmentMultiChoiceListener(this));
			}
		}
		
		return view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.attachments_grid, menu);
		
		//handle visibility of save + discard (if not inspection mode)
		MenuItem save = menu.findItem(R.id.menu_item_save);
		// Outside inspection mode, save is hidden when editable is set or the list is empty; in
		// inspection mode it always shows. Example: not inspection mode, editable false, 0 photos
		// gives hidden; with 2 photos it stays visible.
		if(!getArguments().getBoolean("com.evremex.hud.inspections.inspectionmode"))
			if(getArguments().getBoolean("com.evremex.hud.inspections.editable") || attachments.size() == 0)
				save.setVisible(false);
		
		MenuItem discard = menu.findItem(R.id.menu_item_discard);
		// Discard shows unless inspection mode is off and editable is on.
		if(!getArguments().getBoolean("com.evremex.hud.inspections.inspectionmode") && getArguments().getBoolean("com.evremex.hud.inspections.editable"))
			discard.setVisible(false);
	}
	
	/**
	 * Runs each time the menu is shown or invalidated; it only hides items and never re-shows
	 * them, and it also prompts for login when the session has ended.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		//handle visibility of save + discard (if not inspection mode)
		if(!getArguments().getBoolean("com.evremex.hud.inspections.inspectionmode"))
			//always remove the "discard" button
			if(getArguments().getBoolean("com.evremex.hud.inspections.editable")) {
				if(menu.findItem(R.id.menu_item_discard) != null)
					menu.findItem(R.id.menu_item_discard).setVisible(false);
				
				if(menu.findItem(R.id.menu_item_save) != null)
					menu.findItem(R.id.menu_item_save).setVisible(false);
			} else
				//don't allow saving if no attachments
				if(attachments.size() == 0 && menu.findItem(R.id.menu_item_save) != null)
					menu.findItem(R.id.menu_item_save).setVisible(false);
		
		//check for valid login on view
		checkLogin();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//check for valid login
		if(!checkLogin())
			return true;
		
		// A false checkLogin has already shown the login dialog, so the item is consumed without
		// acting.
		switch (item.getItemId()) {
		case R.id.menu_item_take_camera:
			// Request 0: the Uri is built from the current Date and kept in fields, and the result
			// handler reads the location from them instead of from the returned intent.
			imageUri = ImageUtils.createImageUri(getActivity(), new Date());
			// no storage for the picture
			if(imageUri == null) {
				Toast.makeText(getActivity(), "Error capturing image from within app. Please try choosing existing photos instead.", Toast.LENGTH_LONG).show();
				return true;
			}
			captureUri = imageUri.buildUpon().build(); //keep a copy in case imageUri gets cleared
			// The camera writes the picture to imageUri; the result handler then resizes that file
			// in place.
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(cameraIntent, 0);
			return true;
		// Request 1: any image picker; the chosen Uri is copied into app storage when it returns.
		case R.id.menu_item_choose_file:
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, 1);
			return true;
		case R.id.menu_item_save:
			// In inspection mode a dialog chooses between a local save and an upload and answers
			// through request 4; otherwise the attachments upload at once.
			if(getArguments().getBoolean("com.evremex.hud.inspections.inspectionmode")) {
				FragmentManager fm = getActivity().getSupportFragmentManager();
				SaveOptionsDialogFragment dialog;
				//if the activity is coming from draft mode, hide the "save locally" checkbox
				if(FileCabinet.getInstance(getActivity()).getCurrent().getProperty().getId() > 0)
					dialog = SaveOptionsDialogFragment.newInstance(false);
				else
					dialog = SaveOptionsDialogFragment.newInstance(true);
				// The dialog's local and submit extras are read under request 4 in
				// onActivityResult.
				dialog.setTargetFragment(this, 4); //save the inspection (and get option from InspSaveOptions)
				dialog.show(fm, "dialogSavePicker");
			} else {
				// Both constructor arguments are this fragment; the task is kept in a field so
				// request 58 can cancel it.
				attachmentTask = new AttachmentUploadTask(this, this);
				attachmentTask.execute();
			}
			return true;
		case R.id.menu_item_discard:
			// As leaving does: confirm, then request 5 deletes the new pictures and goes back.
			ExitConfirmDialogFragment exitConfirm = ExitConfirmDialogFragment.newInstance();
			exitConfirm.setTargetFragment(this, 5);
			exitConfirm.show(getActivity().getSupportFragmentManager(), "dialogSavePicker");
			return true;
		case R.id.menu_item_help:
	    	Intent i = new Intent(getActivity(), HelpActivity.class);
	    	i.putExtra("com.evremex.hud.inspections.helpitem", 7);
	    	startActivity(i);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	//handle the results from launched activities
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		//handle login
		if(requestCode == 99) {
			// A successful login dialog returns the attempt number, defaulting to 1, and the typed
			// credentials; null credentials become empty strings before comparing.
			if(resultCode == Activity.RESULT_OK) {
				int attempt = data.getIntExtra("com.evremex.hud.inspections.login.attempt", 1);
				String username = data.getStringExtra("com.evremex.hud.inspections.login.username");
				String password = data.getStringExtra("com.evremex.hud.inspections.login.password");
				if(username == null)
					username = "";
				if(password == null)
					password = "";
				
				//verify username matches the active user
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				String loggedInUser = prefs.getString("com.evremex.hud.mobinsp.activeuser", "");
				// The typed name must match the stored active user, ignoring case; a missing
				// preference compares against the empty string. A mismatch re-shows the dialog
				// with attempt+1 while that stays below 3: checkLogin starts at 0, so attempts 0,
				// 1 and 2 are allowed and a third mismatch logs out.
				if(!username.equalsIgnoreCase(loggedInUser)) {
					Toast.makeText(getActivity(), "Username does not match current user\nPlease try again.", Toast.LENGTH_LONG).show();
					if(attempt + 1 < 3) {
						LoginDialogFragment dialog = LoginDialogFragment.newInstance(attempt + 1);
						dialog.setTargetFragment(this, 99);
						dialog.show(getActivity().getSupportFragmentManager(), "logindialog");
					} else {
						logout();
					}
				} else {
					// Names match, so LoginTask8 checks the credentials with the server and
					// applies the same retry limit using this attempt count.
					LoginTask8 task = new LoginTask8(this, this, attempt);
					task.execute(new String[]{username, password});
				}
			} else //resultCode != RESULT_OK, i.e. the login was not completed
				logout();
		}
		
		//cancel running save/upload tasks when their progress is cancelled
		if(requestCode == 58 && resultCode == Activity.RESULT_CANCELED) {
			// Request 58 returns cancelled from a task's progress dialog; each task that exists is
			// cancelled, then control falls through a request chain that has no branch for 58 and
			// ends at the menu refresh. Any other cancelled result returns before the chain, and a
			// cancelled login has already logged out above.
			if(saveTask != null) {
				Toast.makeText(getActivity(), "Inspection save aborted", Toast.LENGTH_SHORT).show();
				// cancel(true) allows the task's running background thread to be interrupted.
				saveTask.cancel(true);
			}
			
			//do the same to attachmentTask
			if(attachmentTask != null) {
				Toast.makeText(getActivity(), "Attachment upload aborted", Toast.LENGTH_SHORT).show();
				attachmentTask.cancel(true);
			}			
		} else if(resultCode == Activity.RESULT_CANCELED)
			return; //do this so that a cancellation by intent will invalidate the request
		
		//handle take from camera
		if(requestCode == 0) {
			// Falls back to captureUri when imageUri is null; if both are null the error toast
			// below is shown.
			if(imageUri == null)
				imageUri = captureUri;
			if(imageUri != null) {
				ImageUtils.getInstance(getActivity());
				// A failed resize or rotate of the captured file aborts before anything is added,
				// and this early return also skips the menu refresh.
				if(!ImageUtils.resizeAndRotateImage(imageUri)) {
					Toast.makeText(getActivity(), "Error capturing image from within app. Please try choosing existing photos instead.", Toast.LENGTH_LONG).show();
					return;
				}
				FileAttachment file = new FileAttachment(imageUri);
				attachments.add(file);
				// The new index comes from indexOf and is passed to the caption dialog, which
				// hands it back as the desc.index extra under request 55.
				int position = attachments.indexOf(file);
				FragmentManager fm = getActivity().getSupportFragmentManager();
				DescriptionDialogFragment dialog = DescriptionDialogFragment.newInstance(position);
				dialog.setTargetFragment(this, 55);
				// The dialog does not block: the list is saved and the grid refreshed straight
				// away, and the caption arrives later through request 55.
				dialog.show(fm, "dialogDescription");
				//save the new list of attachments (without asking again)
				if(FileCabinet.getInstance(getActivity()).getCurrent().getProperty().getId() > 0)
					FileCabinet.getInstance(getActivity()).saveRecentAndInProgress();
				else
					FileCabinet.getInstance(getActivity()).saveQuick();
				// The save above uses saveRecentAndInProgress when the property id is above 0 and
				// saveQuick otherwise; the picker, discard and context delete make the same
				// choice.
				adapter.notifyDataSetChanged();
			} else
				Toast.makeText(getActivity(), "Error capturing image from within app. Please try choosing existing photos instead.", Toast.LENGTH_LONG).show();
		} else
		//handle file choose
			if(requestCode == 1) {
				//The file selected is outside of the app, so copy it to the app's local files
				Uri selectedUri = data.getData();
				ImageUtils imgUtils = ImageUtils.getInstance(getActivity());
				// The copy gives the attachment a local file path, which the adapter and deletion
				// code need because they build a java.io.File from uri.getPath(); null means the
				// copy failed.
				Uri localUri = imgUtils.copyToAppStorage(selectedUri);
				if(localUri == null) {
					Toast.makeText(getActivity(), "Error retrieving picture from phone", Toast.LENGTH_SHORT).show();
					return;
				}
				//at this point, we have a valid local uri, so save an attachment and update the view
				FileAttachment file = new FileAttachment(localUri);
				attachments.add(file);
				int position = attachments.indexOf(file);
				FragmentManager fm = getActivity().getSupportFragmentManager();
				DescriptionDialogFragment dialog = DescriptionDialogFragment.newInstance(position);
				dialog.setTargetFragment(this, 55);
				dialog.show(fm, "dialogDescription");
				if(FileCabinet.getInstance(getActivity()).getCurrent().getProperty().getId() > 0)
					FileCabinet.getInstance(getActivity()).saveRecentAndInProgress();
				else
					FileCabinet.getInstance(getActivity()).saveQuick();
				adapter.notifyDataSetChanged();
				
			} else //perform save task (from the save options dialog, requestCode = 4)
				if(requestCode == 4) {
					// The local extra defaults to true and submit to false, so a result without
					// extras takes the local-save path.
					Inspection inspection = FileCabinet.getInstance(getActivity()).getCurrent();
					
					boolean downloaded = data.getBooleanExtra("com.evremex.hud.inspections.local", true);
					boolean readyForSubmit = data.getBooleanExtra("com.evremex.hud.inspections.submit", false);
					//save locally, otherwise validate and launch an InspectionUploadTask
					if(downloaded) {
						Toast.makeText(getActivity(), "Saved locally", Toast.LENGTH_SHORT).show();
						// A local save always uses saveRecentAndInProgress, whatever the property
						// id.
						FileCabinet.getInstance(getActivity()).saveRecentAndInProgress();
						
						// Returns to InspectionActivity with CLEAR_TOP, reopened as editable with
						// the property id, inspection id and access mode 2.
						Intent intent = new Intent(getActivity(), InspectionActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("source_property", inspection.getProperty().getId());
						intent.putExtra("com.evremex.hud.inspections.inspection_id", inspection.getInspectionId());
						intent.putExtra("com.evremex.hud.inspections.editable", true);
						intent.putExtra("com.evremex.hud.inspections.access_mode", 2);
						startActivity(intent);
					} else { //first, check for erroneous input
						// Every check below runs even after one fails, appending its message and
						// clearing the flag, so all problems are reported together.
						StringBuilder error = new StringBuilder();
						boolean passedInspectionDate = true;
						// before() is strict, so an inspection date equal to the FSM-assigned or
						// assigned date passes.
						if (inspection.getInspectionDate().before(inspection.getFsmAssignedDate()))
						{
							error.append("Inspection date should be greater than FSM assigned date\n");
							passedInspectionDate = false;
						}

						if(inspection.getInspectionDate().before(inspection.getAssignDate())) {
							error.append("Inspection date must be after the assigned date\n");
							passedInspectionDate = false;
						}
						// Compared with the device clock at the moment of validation.
						if (inspection.getInspectionDate().after(Calendar.getInstance().getTime())) {
							error.append("Inspection date must not be later than today\n");
							passedInspectionDate = false;
						}
						if (inspection.getInspectorName().length() <= 0) {
							error.append("Inspector name is required\n");
							passedInspectionDate = false;
						}
						if(inspection.getRoutine() < 0) {
							error.append("Routine due date is required\n");
							passedInspectionDate = false;
						}
						// Routine must not be negative and vacancy must not be 0.
						if(inspection.getVacant() == 0) {
							error.append("Property vacancy is required\n");
							passedInspectionDate = false;
						}
						// Each remaining check requires the matching text when its spinner holds
						// the value its message calls Yes (2), or, for the boarded question, the
						// value the message calls No (1).
						if (inspection.getExteriorLockboxSpinner() == 2 && inspection.getExteriorLockboxText().length() == 0) {
							error.append("If \"Appropriate lockbox\" is marked \"Yes\" then a description must be entered.");
							passedInspectionDate = false;
						}
						if (inspection.getExteriorBoardedSpinner() == 1 && inspection.getExteriorBoardedText().length() == 0) {
							error.append("If \"Property boarded and secured\" is marked \"No\" then a description must be entered.");
							passedInspectionDate = false;
						}
						if (inspection.getExteriorWindowsSpinner() == 2 && inspection.getExteriorWindowsText().length() == 0) {
							error.append("If \"Windows broken or missing\" is marked \"Yes\" then a description must be entered.");
							passedInspectionDate = false;
						}
						if (inspection.getExteriorDoorsSpinner() == 2 && inspection.getExteriorDoorsText().length() == 0) {
							error.append("If \"Doors broken or missing\" is marked \"Yes\" then a description must be entered.");
							passedInspectionDate = false;
						}
						if (inspection.getExteriorUnlockedSpinner() == 2 && inspection.getExteriorUnlockedText().length() == 0) {
							error.append("If \"Doors/Windows unlocked\" is marked \"Yes\" then a description must be entered.");
							passedInspectionDate = false;
						}
						if (inspection.getExteriorVandalismSpinner() == 2 && inspection.getExteriorVandalismText().length() == 0) {
							error.append("If \"Evidence of Vandalism\" is marked \"Yes\" then a description must be entered.");
							passedInspectionDate = false;
						}
						if(inspection.getInteriorRepairSpinner() == 2 && inspection.getInteriorRepairText().length() == 0) {
							error.append("If \"Emergency or prev. maint. repair needed\" is marked \"Yes\" then a description must be entered.");
							passedInspectionDate = false;
						}
						if(inspection.getInteriorVandalismSpinner() == 2 && inspection.getInteriorVandalismText().length() == 0) {
							error.append("If \"Evidence of Vandalism\" is marked \"Yes\" then a description must be entered.");
							passedInspectionDate = false;
						}
						if(inspection.getInteriorLeaksSpinner() == 2 && inspection.getInteriorLeaksText().length() == 0) {
							error.append("If \"Evidence of active roof leaks\" is marked \"Yes\" then a description must be entered.");
							passedInspectionDate = false;
						}
						if(inspection.getHealthAndSafetyDefectsSpinner() == 2 && inspection.getHealthAndSafetyDefectsText().length() == 0) {
							error.append("If \"Structure defects\" is marked \"Yes\" then a description must be entered.");
							passedInspectionDate = false;
						}
						if(inspection.getHealthAndSafetyWireSpinner() == 2 && inspection.getHealthAndSafetyWireText().length() == 0) {
							error.append("If \"Exposed wire\" is marked \"Yes\" then a description must be entered.");
							passedInspectionDate = false;
						}
						if(inspection.getHealthAndSafetyElecSpinner() == 2 && inspection.getHealthAndSafetyElecText().length() == 0) {
							error.append("If \"Electrical hazards\" is marked \"Yes\" then a description must be entered.");
							passedInspectionDate = false;
						}
						if(inspection.getHealthAndSafetyGasSpinner() == 2 && inspection.getHealthAndSafetyGasText().length() == 0) {
							error.append("If \"Toxic gas odor\" is marked \"Yes\" then a description must be entered.");
							passedInspectionDate = false;
						}
						if(inspection.getHealthAndSafetyInPoolSpinner() == 2 && inspection.getHealthAndSafetyInPoolText().length() == 0) {
							error.append("If \"Unsecured in-grnd pool\" is marked \"Yes\" then a description must be entered.");
							passedInspectionDate = false;
						}
						if(inspection.getHealthAndSafetyDeckSpinner() == 2 && inspection.getHealthAndSafetyDeckText().length() == 0) {
							error.append("If \"Missing deck railing\" is marked \"Yes\" then a description must be entered.");
							passedInspectionDate = false;
						}
						if(inspection.getHealthAndSafetyTrippingSpinner() == 2 && inspection.getHealthAndSafetyTrippingText().length() == 0) {
							error.append("If \"Tripping hazards\" is marked \"Yes\" then a description must be entered.");
							passedInspectionDate = false;
						}
						if(inspection.getHealthAndSafetyRailingSpinner() == 2 && inspection.getHealthAndSafetyRailingText().length() == 0) {
							error.append("If \"Defective stair railing\" is marked \"Yes\" then a description must be entered.");
							passedInspectionDate = false;
						}
						if(inspection.getHealthAndSafetyStepsSpinner() == 2 && inspection.getHealthAndSafetyStepsText().length() == 0) {
							error.append("If \"Defective steps\" is marked \"Yes\" then a description must be entered.");
							passedInspectionDate = false;
						}
						if(inspection.getHealthAndSafetyAbovePoolSpinner() == 2 && inspection.getHealthAndSafetyAbovePoolText().length() == 0) {
							error.append("If \"Unsec. above-grnd pool\" is marked \"Yes\" then a description must be entered.");
							passedInspectionDate = false;
						}
						if(inspection.getHealthAndSafetyOtherSpinner() == 2 && inspection.getHealthAndSafetyOtherText().length() == 0) {
							error.append("If \"Other\" is marked \"Yes\" then a description must be entered.");
							passedInspectionDate = false;
						}
						// Any failure shows every collected message in one dialog and no upload
						// starts.
						if(!passedInspectionDate) {
							FragmentManager fm = getActivity().getSupportFragmentManager();
							ErrorsDialogFragment dialog = ErrorsDialogFragment.newInstance(error.toString());
							dialog.show(fm, "dialogValidationErrors");
						}
						
						//finally, do the task
						if(passedInspectionDate) {
							// The submit choice reaches the task as its only string parameter,
							// "true" or "false"; the task is kept so request 58 can cancel it.
							saveTask = new InspectionUploadTask(this, this);
							saveTask.execute(new String[]{String.valueOf(readyForSubmit)});
						}
					}
				} else
					if(requestCode == 5) {
						//remove all pictures taken
						for(int i = attachments.size() - 1; i >= 0; i--) {
							Uri uri = ((FileAttachment) attachments.get(i)).getUri();
							File toDel = new File(uri.getPath());
							toDel.delete();
							attachments.remove(i);
						}
						// The emptied list is saved with the usual property-id choice before the
						// activity goes back.
						if(FileCabinet.getInstance(getActivity()).getCurrent().getProperty().getId() > 0)
							FileCabinet.getInstance(getActivity()).saveRecentAndInProgress();
						else
							FileCabinet.getInstance(getActivity()).saveQuick();
						//finally, go back
						getActivity().onBackPressed();
					} else
						//handle description setting (or not) from DescriptionDialogFragment
						if(requestCode == 55) {
							// The index defaults to -1 when the extra is missing; a non-negative
							// index is used directly, so it must still be inside the list when the
							// caption returns.
							int position = data.getIntExtra("com.evremex.hud.inspections.desc.index", -1);
							if(position < 0) {
								Toast.makeText(getActivity(), "Error saving description to photo", Toast.LENGTH_LONG).show();
							} else {
								// The cast relies on every entry being a FileAttachment, which is
								// what both add paths here create.
								FileAttachment att = (FileAttachment) attachments.get(position);
								String description = data.getStringExtra("com.evremex.hud.inspections.desc.text");
								if(description == null)
									description = "";
								// Only the attachment object changes; no FileCabinet save is made
								// here.
								att.setCaption(description);
							}
						}
		
		//update the ActionBar without accidentally throwing exceptions
		try {
			((ActionBarActivity) getActivity()).supportInvalidateOptionsMenu();
		} catch (ClassCastException cce) {
			// This refresh follows every result that reaches the end; a host that is not an
			// ActionBarActivity only logs the error.
			Log.e("AttachmentGridActivity", "Error casting ActionBarActivity: ", cce);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo) {
		if(!checkLogin())
			return; //allow the LoginDialog to show, but prevent the ContextMenu from showing

		// Inflates the same attachments_context menu that the multi-choice action mode uses.
		MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(R.menu.attachments_context, menu);
		
		//rename delete to "delete photo"
		if(menu.findItem(R.id.menu_item_delete_photo) != null)
			menu.findItem(R.id.menu_item_delete_photo).setTitle("Delete photo");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		//get the adapter position that the ContextMenu was opened on for convenience
		int position = ((AdapterContextMenuInfo) item.getMenuInfo()).position;
		// The position comes from the AdapterContextMenuInfo of the long-pressed cell and indexes
		// attachments directly.
		switch (item.getItemId()) {
		//only handle the delete "photo" case
		case R.id.menu_item_delete_photo:
				// Deletes the backing file, drops the entry and refreshes the grid, then saves
				// with the usual property-id choice and refreshes the menu so save can hide once
				// the list is empty.
				Uri uri = ((FileAttachment) attachments.get(position)).getUri();
				File toDel = new File(uri.getPath());
				toDel.delete();
				attachments.remove(position);
				adapter.notifyDataSetChanged();
				if(FileCabinet.getInstance(getActivity()).getCurrent().getProperty().getId() > 0)
					FileCabinet.getInstance(getActivity()).saveRecentAndInProgress();
				else
					FileCabinet.getInstance(getActivity()).saveQuick();
				
				((ActionBarActivity) getActivity()).supportInvalidateOptionsMenu();
				
				return true;
		default:
			return super.onContextItemSelected(item);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		//don't save the uri per se, but the path
		if(imageUri != null)
			outState.putString("com.evremex.hud.inspections.image_uri", imageUri.getPath());
		else if(captureUri != null)
				outState.putString("com.evremex.hud.inspections.image_uri", captureUri.getPath());
	    // Only a path is written: imageUri wins, captureUri is the fallback, and with neither
	    // nothing is stored, so onCreateView restores nothing.
	    super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Returning to the screen re-checks the session and prompts for login if it has ended.
		checkLogin();
	}
	
	@Override
	public void onPause() {
		//dispose of the action mode here so that it is not restarted on resume
		if(actionMode != null)
			actionMode.finish();
		
		super.onPause();
	}
	
	/**
	 * True whenever the list holds at least one attachment; it does not look at the grid's checked
	 * items.
	 */
	public final boolean hasSelection() {
		return attachments.size() > 0;
	}
	
	final boolean checkLogin() {
		// When logged out, shows a login dialog at attempt 0 that answers through request 99,
		// unless one tagged logindialog is already present; callers get false and should stop
		// their action.
		boolean loggedIn = ServerApi.getInstance(getActivity()).isLoggedIn();
		if(!loggedIn) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			//don't pop the dialog twice
			if(fm.findFragmentByTag("logindialog") == null) {
				LoginDialogFragment dialog = LoginDialogFragment.newInstance(0);
				dialog.setTargetFragment(this, 99);
				dialog.show(fm, "logindialog");
			}
		}
		return loggedIn;
	}
	
	final void logout() {
		// Clears FileCabinet state and ends the ServerApi session before bringing up LoginActivity
		// with CLEAR_TOP and NEW_TASK.
		FileCabinet.getInstance(getActivity());
		FileCabinet.reset();
		ServerApi.getInstance(getActivity()).logout();
		Toast.makeText(getActivity(), "Successfully logged out", Toast.LENGTH_SHORT).show();
    	Intent intent = new Intent(getActivity(), LoginActivity.class);
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    	startActivity(intent);
	}
}
