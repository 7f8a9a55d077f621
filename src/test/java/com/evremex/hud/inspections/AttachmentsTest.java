/*
 * Drives the inspection app's photo features end to end under Robolectric. Each test starts from a
 * logged-in landing screen and goes through the form, the attachments grid, the photo pager and
 * the save dialogs. Camera and gallery answers are faked by feeding results back into the activity
 * that asked for them, and the gallery pictures are real JPEGs written to the public camera
 * folder. Checks read state back from the FileCabinet singleton, the grid fragment's list, files
 * on disk, toasts, dialogs and the ServerApi instance. Work done off the main thread is awaited
 * with waitFor, and dialog clicks are followed by idling the main looper so their handlers have
 * run before the next assertion.
 */
package com.evremex.hud.inspections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.evremex.hud.inspections.attachments.FileCabinet;
import com.evremex.hud.inspections.attachments.ImageUtils;
import com.evremex.hud.inspections.attachments.ServerApi;

/** Photos: added from the form and the grid, described, browsed, paged, deleted, saved, uploaded, listed from the server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttachmentsTest extends Harness {

	/**
	 * Runs before every test, so each one starts from the same phone configuration set up by
	 * phone().
	 */
	@Before
	public void device() throws Exception {
		phone();
	}

	@Test
	public void photosFromTheCameraAndTheGalleryAreAddedToTheFormWithTheirDescriptions() throws Exception {
		InspectionActivity form = quickInspection();
		tap(form, R.id.menu_item_take_picture);
		// The camera's 1600 by 1200 picture is kept as 640 by 480, as assertPhoto checks below.
		// The longer side is brought to 640 and the other side is scaled by the same factor, 0.4.
		camera(form, 1600, 1200);
		describe("Front door");
		tap(form, R.id.menu_item_load_picture);
		// 900 by 1600 is scaled by 640/1600 = 0.4 to 360 by 640, so in a portrait picture the
		// height is the side fixed at 640.
		File picked = picture(900, 1600);
		gallery(form, picked);
		describe("Back yard");

		Inspection inspection = (Inspection) FileCabinet.getInstance(form).getQuick().get(0);
		assertEquals(2, inspection.getAttachments().size());
		assertPhoto(inspection, 0, "Front door", 640, 480);
		assertPhoto(inspection, 1, "Back yard", 360, 640);
		// The gallery original stays in the camera folder, while the attachment's file lives under
		// InspectionAttachments, so the app works on its own copy.
		assertTrue(picked.exists());
		// The see-attachments item's title carries the photo count in parentheses, here one camera
		// photo and one gallery photo.
		assertEquals(form.getString(R.string.menu_item_see_attachments) + " (2)",
				menu(form).findItem(R.id.menu_item_see_attachments).getTitle().toString());
	}

	@Test
	public void photosFromTheCameraAndTheGalleryAreAddedInTheAttachmentsGrid() throws Exception {
		AttachmentViewActivity screen = attachments(quickInspection());
		tap(screen, R.id.menu_item_take_camera);
		camera(screen, 1200, 1600);
		describe("Kitchen");
		tap(screen, R.id.menu_item_choose_file);
		// 800 by 600 is scaled by 0.8 to 640 by 480, and the 1200 by 1600 camera picture gives 480
		// by 640 by the same rule.
		gallery(screen, picture(800, 600));
		describe("Garage");

		Inspection inspection = (Inspection) FileCabinet.getInstance(screen).getQuick().get(0);
		assertPhoto(inspection, 0, "Kitchen", 480, 640);
		assertPhoto(inspection, 1, "Garage", 640, 480);
		// The grid's adapter already counts both photos without the screen being reopened.
		assertEquals(2, grid(screen).gridView.getAdapter().getCount());
	}

	@Test
	public void theAttachmentsScreenShowsTheInspectionsPhotosAsAGrid() throws Exception {
		AttachmentViewActivity screen = attachments(withPhotos(quickInspection(), "Front door", "Back yard"));
		// With no server attachments fetched, only the Local tab exists.
		assertEquals(1, screen.getActionBar().getTabCount());
		assertEquals("Local", screen.getActionBar().getSelectedTab().getText());
		GridView grid = grid(screen).gridView;
		// Thumbnails are loaded asynchronously, so the test waits until both cells hold bitmaps
		// instead of checking as soon as the screen opens.
		waitFor(() -> grid.getChildCount() == 2
				&& ((CheckableImageView) grid.getChildAt(0)).getDrawable() instanceof BitmapDrawable
				&& ((CheckableImageView) grid.getChildAt(1)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void photosArePagedOneAtATimeAndTheirCaptionsEditedAndKept() throws Exception {
		InspectionActivity form = withPhotos(quickInspection(), "Front door", "Back yard");
		AttachmentViewActivity screen = attachments(form);
		GridView grid = grid(screen).gridView;
		// Outside selection mode a click opens the pager at the clicked position.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		AttachmentPagerActivity pager = follow(screen, AttachmentPagerActivity.class);
		assertEquals("Front door", caption(pager).getText().toString());
		swipeLeft(pager);
		EditText caption = caption(pager);
		assertEquals("Back yard", caption.getText().toString());
		// Only the text is set, with no save step, yet the inspection's second attachment already
		// holds the new caption. Edits in the pager therefore reach the attachment directly.
		caption.setText("Back yard, fence down");

		Inspection inspection = (Inspection) FileCabinet.getInstance(form).getQuick().get(0);
		assertEquals("Back yard, fence down", ((FileAttachment) inspection.getAttachments().get(1)).getCaption());
	}

	@Test
	public void selectedPhotosAreDeletedWithTheirFiles() throws Exception {
		AttachmentViewActivity screen = attachments(withPhotos(quickInspection(), "Front door", "Back yard", "Roof"));
		AttachmentGridFragment grid = grid(screen);
		File first = file(grid, 0), third = file(grid, 2);
		grid.gridView.setItemChecked(0, true); // a long press
		// With one item already checked the grid is in selection mode, so this click toggles item
		// 2 instead of opening the pager, which gives two selected.
		grid.gridView.performItemClick(grid.gridView.getChildAt(2), 2, 0);
		assertEquals("2 selected", grid.actionMode.getTitle().toString());
		// Deleting positions 0 and 2 leaves the middle photo and removes both files. It also ends
		// the action mode, which the fragment sets back to null.
		grid.actionMode.getMenu().performIdentifierAction(R.id.menu_item_delete_photo, 0);

		assertEquals(1, grid.attachments.size());
		assertEquals("Back yard", ((FileAttachment) grid.attachments.get(0)).getCaption());
		assertFalse(first.exists());
		assertFalse(third.exists());
		assertNull(grid.actionMode);
		assertEquals(1, grid.gridView.getAdapter().getCount());
	}

	@Test
	public void submittingFromTheAttachmentsScreenStoresTheInspectionAndItsPhotosOnTheServer() throws Exception {
		// A case inspection with an empty server key, opened editable in mode 0. Vacancy and
		// routine are set next because a submission without them is refused, as a later test
		// shows.
		InspectionActivity form = caseInspection("481-604417", "", 0, true);
		Inspection inspection = FileCabinet.getInstance(form).getCurrent();
		inspection.setVacant(1);
		inspection.setRoutine(0);
		// The ampersand in the caption must come back unchanged from the server's listing.
		AttachmentViewActivity screen = attachments(withPhotos(form, "Front door & bell"));
		File photo = file(grid(screen), 0);
		tap(screen, R.id.menu_item_save);
		AlertDialog options = latestDialog();
		options.findViewById(R.id.saveToServerRadio).performClick();
		// Server is chosen and the submit toggle pressed before confirming, so the inspection is
		// submitted and not only stored.
		options.findViewById(R.id.submitToggleButton).performClick();
		options.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// The upload runs off the main thread, so the test waits for the success toast.
		waitFor(() -> "Uploaded Successfully to P260".equals(ShadowToast.getTextOfLatestToast()));
		// Once uploaded, the local photo file is deleted.
		assertFalse(photo.exists());
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(2, next.getIntExtra("com.evremex.hud.inspections.access_mode", 0));
		// The inspection now has a server key. Fetching attachments under that key returns the
		// photo with its caption, so the photos were stored against the new inspection.
		assertTrue(inspection.getHmyKey() > 0);
		ServerApi api = ServerApi.getInstance(screen);
		assertTrue(api.fetchAttachments("view", "FSM", "1002", "481-604417", "TX", String.valueOf(inspection.getHmyKey())));
		assertEquals("Front door & bell", ((InspectionSummary) api.getAttachments().get(0)).getDescription());
	}

	@Test
	public void photosAloneAreUploadedToASubmittedInspectionAndListedOnTheServerTab() throws Exception {
		// Mode 2 with server key 5002 and editable false gives an already submitted inspection.
		// Here the save item uploads the new photos directly, with no options dialog.
		AttachmentViewActivity screen = attachments(caseInspection("481-532190", "5002", 2, false));
		tap(screen, R.id.menu_item_take_camera);
		camera(screen, 1600, 1200);
		// The caption holds angle brackets and an ampersand and must appear in the server listing
		// exactly as typed.
		describe("Porch <steps> & rail");
		File photo = file(grid(screen), 0);
		tap(screen, R.id.menu_item_save);

		// A successful upload adds a Server tab and selects it. The tab count is awaited because
		// the upload is asynchronous.
		waitFor(() -> screen.getActionBar().getTabCount() == 2);
		assertEquals("Server", screen.getActionBar().getSelectedTab().getText());
		assertFalse(photo.exists());
		ListView list = serverList(screen);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Porch <steps> & rail", ((InspectionSummary) list.getAdapter().getItem(0)).getDescription());
		// the action bar shows the Server tab's menu, not the Local tab's
		Menu shown = shadowOf(screen).getOptionsMenu();
		assertTrue(shown.findItem(R.id.menu_help).isVisible());
		// The save item may be missing from the Server tab's menu or present but hidden; either
		// passes.
		assertTrue(shown.findItem(R.id.menu_item_save) == null || !shown.findItem(R.id.menu_item_save).isVisible());
	}

	@Test
	public void theServerTabListsTheInspectionsServerAttachmentsAndOpensThemInTheViewer() throws Exception {
		InspectionActivity form = caseInspection("481-532190", "5002", 2, false);
		ServerApi api = ServerApi.getInstance(form);
		// The photo is uploaded under a file name containing a space. The attachment record below
		// names that same file inside its description markup, which is passed already escaped.
		assertTrue(api.uploadPhoto("25-11-12 10-00-00_0.jpg", ImageUtils.convertToBase64(Uri.fromFile(picture(640, 480)))));
		assertTrue(api.createAttachment("1001", "481-532190", "1204 Mesquite Ln", "5002", "2", "FSM",
				"&lt;photos&gt;&lt;photo&gt;&lt;description&gt;Roof&lt;/description&gt;&lt;photoId&gt;25-11-12 10-00-00_0.jpg&lt;/photoId&gt;&lt;/photo&gt;&lt;/photos&gt;"));
		// Fetched before the screen opens, so the screen finds one server attachment and shows the
		// Server tab at index 1.
		assertTrue(api.fetchAttachments("view", "FSM", "1001", "481-532190", "TX", "5002"));
		AttachmentViewActivity screen = attachments(form);
		screen.getActionBar().getTabAt(1).select();
		ListView list = serverList(screen);
		// The row is built straight from the adapter, so the check does not depend on the list
		// having laid out its children.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Address: 1204 Mesquite Ln", text(row, R.id.list_attachment_address));
		// The owner text comes from the server's record; none of the arguments above supplied it.
		assertEquals("Owner: John Smith", text(row, R.id.list_attachment_owner));
		assertEquals("Description: Roof", text(row, R.id.list_attachment_description));
		list.performItemClick(row, 0, 0);
		Intent viewer = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		// The viewer link wraps the server's photo URL in a document-viewer address, and the space
		// in the photo name is percent-encoded as %20.
		assertEquals("https://docs.google.com/gview?url=" + server.url() + "photo/25-11-12%2010-00-00_0.jpg",
				viewer.getData().toString());

		// made again with the Server tab chosen, after another inspection without attachments was fetched
		Bundle state = new Bundle();
		// The saved state is taken while the Server tab is selected.
		screen.onSaveInstanceState(state);
		assertTrue(api.fetchAttachments("view", "FSM", "1001", "481-532190", "TX", "5003"));
		// Rebuilt from that state, the screen shows only the Local tab. The tabs follow the latest
		// fetch, so a saved Server selection does not bring back a tab with nothing to list.
		AttachmentViewActivity again = Robolectric.buildActivity(AttachmentViewActivity.class, screen.getIntent()).setup(state).get();
		assertEquals(1, again.getActionBar().getTabCount());
	}

	@Test
	public void leavingTheUploadScreenWithNewPhotosAsksWhetherToDiscardThem() throws Exception {
		AttachmentViewActivity screen = attachments(caseInspection("481-532190", "5002", 2, false));
		tap(screen, R.id.menu_item_take_camera);
		camera(screen, 640, 480);
		describe("Porch");
		File photo = file(grid(screen), 0);
		// Back with an unsaved new photo asks for confirmation before leaving.
		screen.onBackPressed();
		AlertDialog confirm = latestDialog();
		assertEquals("Exit and lose your unsaved progress", shadowOf(confirm).getTitle().toString());
		// The negative button keeps both the photo and the screen. Idling the looper lets the
		// click handler finish before the checks.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(photo.exists());
		assertFalse(screen.isFinishing());

		screen.onBackPressed();
		// The positive button deletes the new photo and finishes the screen.
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(photo.exists());
		assertTrue(screen.isFinishing());
	}

	// Rules and error paths

	@Test
	public void discardAsksThenDeletesTheNewPhotosAndLeaves() throws Exception {
		// The photo here was added from the form before the attachments screen opened, and discard
		// still treats it as new.
		AttachmentViewActivity screen = attachments(withPhotos(caseInspection("481-532190", "", 0, true), "Porch"));
		File photo = file(grid(screen), 0);
		tap(screen, R.id.menu_item_discard);
		latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(photo.exists());
		assertFalse(screen.isFinishing());

		tap(screen, R.id.menu_item_discard);
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(photo.exists());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aCameraThatSavedNoPictureOrWasCancelledAddsNoPhoto() throws Exception {
		InspectionActivity form = quickInspection();
		tap(form, R.id.menu_item_take_picture);
		IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
		// RESULT_OK with no data, and no picture written by camera(), stands for a camera that
		// reported success but saved nothing. The app answers with a toast instead of adding an
		// empty photo.
		shadowOf(form).receiveResult(asked.intent, Activity.RESULT_OK, null);
		assertEquals("Error capturing image from within app. Please try choosing existing photos instead.",
				ShadowToast.getTextOfLatestToast());
		tap(form, R.id.menu_item_take_picture);
		asked = shadowOf(form).getNextStartedActivityForResult();
		// A cancelled camera adds nothing either, so the inspection ends with no attachments.
		shadowOf(form).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
		assertEquals(0, ((Inspection) FileCabinet.getInstance(form).getQuick().get(0)).getAttachments().size());
	}

	@Test
	public void aPictureThatCannotBeReadOrKeptIsNotAdded() throws Exception {
		AttachmentViewActivity screen = attachments(quickInspection());
		String error = "Error retrieving picture from phone";
		// This is a media store Uri for a row the test never added.
		assertEquals(error, choose(screen, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 99)));
		assertEquals(error, choose(screen, Uri.parse("content://com.example.removed/images/1"))); // its app is gone
		Uri picture = Media.add(picture(640, 480).getPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED); // nowhere to keep a copy
		// Even a readable picture fails when its copy cannot be kept. All three failures give the
		// same error text and add nothing to the grid.
		assertEquals(error, choose(screen, picture));
		assertEquals(0, grid(screen).attachments.size());
		// Each cursor recorded by Media must be closed, including those opened on the failing
		// paths.
		for (Cursor cursor : Media.cursors) {
			assertTrue(cursor.isClosed());
		}
		// With storage still unmounted, the camera item shows the same capture error that the
		// empty camera result gave.
		tap(screen, R.id.menu_item_take_camera);
		assertEquals("Error capturing image from within app. Please try choosing existing photos instead.",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPhotoWhoseFileIsGoneIsDroppedFromTheGrid() throws Exception {
		InspectionActivity form = withPhotos(quickInspection(), "Front door", "Back yard");
		Inspection inspection = (Inspection) FileCabinet.getInstance(form).getQuick().get(0);
		Uri lost = ((FileAttachment) inspection.getAttachments().get(0)).getUri();
		// The file behind the first attachment is removed before the grid opens.
		new File(lost.getPath()).delete();
		attachments(form);
		// Loading is asynchronous. The failed thumbnail gives a toast naming the file, and the
		// attachment is removed from the inspection itself, not only from the grid.
		waitFor(() -> ("Error loading image: " + lost.getLastPathSegment()).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, inspection.getAttachments().size());
		assertEquals("Back yard", ((FileAttachment) inspection.getAttachments().get(0)).getCaption());
	}

	@Test
	public void savedPhotosAreReadBackWithTheirOwnCaptions() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Inspection saved = new Inspection(1, null);
		// The names are listed out of order, so the check below pairs each read photo with its own
		// caption whatever order they come back in.
		for (String taken : new String[] {"2025-11-12 10-00-03", "2025-11-12 10-00-01", "2025-11-12 10-00-04", "2025-11-12 10-00-02"}) {
			File photo = new File(app.getCacheDir(), taken + "_0.jpg"); // a gallery picture, named by the date it was taken
			writeJpeg(photo, 8, 8);
			saved.addAttachment(new FileAttachment(Uri.fromFile(photo), "Taken " + taken));
		}
		// Saving finishes asynchronously, which is why the read below is polled.
		saved.saveAttachments(app);
		Inspection read = new Inspection(1, null);
		// the four photos and their captions are written
		waitFor(() -> {
			// Reloading on every poll lets the wait end only once four photos are read and the
			// first has a non-empty caption.
			read.loadAttachments(app);
			return read.getAttachments().size() == 4 && !((FileAttachment) read.getAttachments().get(0)).getCaption().isEmpty();
		});
		for (Object photo : read.getAttachments()) {
			String name = ((FileAttachment) photo).getUri().getLastPathSegment();
			// Each caption must match the timestamp in its own file name. This fails if captions
			// and files were written or read in different orders.
			assertEquals("Taken " + name.replace("_0.jpg", ""), ((FileAttachment) photo).getCaption());
		}
	}

	@Test
	public void aLocallySavedInspectionsPhotosCanOnlyBeViewed() throws Exception {
		InspectionActivity form = withPhotos(quickInspection(), "Front door");
		tap(form, R.id.menu_item_save_options_dialog);
		// Confirming the options dialog as it opens saves the inspection on the device.
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AttachmentViewActivity screen = attachments(form);
		Menu menu = menu(screen);
		// After a local save the photos are view-only: save and discard are hidden, the grid takes
		// no selections, and the pager's caption field is disabled.
		assertFalse(menu.findItem(R.id.menu_item_save).isVisible());
		assertFalse(menu.findItem(R.id.menu_item_discard).isVisible());
		GridView grid = grid(screen).gridView;
		assertEquals(AbsListView.CHOICE_MODE_NONE, grid.getChoiceMode());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertFalse(caption(follow(screen, AttachmentPagerActivity.class)).isEnabled());
	}

	@Test
	public void savingLocallyFromTheAttachmentsScreenReopensTheFormReadOnly() throws Exception {
		AttachmentViewActivity screen = attachments(withPhotos(caseInspection("481-604417", "", 0, true), "Front door"));
		tap(screen, R.id.menu_item_save);
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // save to device is chosen
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("Saved locally", ShadowToast.getTextOfLatestToast());
		Intent form = shadowOf(screen).getNextStartedActivity();
		assertEquals(InspectionActivity.class.getName(), form.getComponent().getClassName());
		// Masking with FLAG_ACTIVITY_CLEAR_TOP checks that this flag is set whatever other flags
		// the intent carries.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, form.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertEquals(2, form.getIntExtra("com.evremex.hud.inspections.access_mode", 0));
		// The cabinet is reset before the lookup, so the check does not lean on the instance the
		// screen used.
		FileCabinet.reset();
		// The property and the inspection are found again by the ids carried in the form's intent,
		// so the intent points at the saved inspection with its captioned photo.
		InspectionCase property = FileCabinet.getInstance(screen).findRecent(form.getIntExtra("source_property", 0));
		Inspection saved = property.findInspection(form.getIntExtra("com.evremex.hud.inspections.inspection_id", 0));
		assertEquals("Front door", ((FileAttachment) saved.getAttachments().get(0)).getCaption());
	}

	@Test
	public void submittingAnIncompleteInspectionFromTheAttachmentsScreenListsItsErrors() throws Exception {
		AttachmentViewActivity screen = attachments(withPhotos(caseInspection("481-604417", "", 0, true), "Front door"));
		tap(screen, R.id.menu_item_save);
		AlertDialog options = latestDialog();
		options.findViewById(R.id.saveToServerRadio).performClick();
		// Submitted to the server without vacancy or routine being set.
		options.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog errors = latestDialog();
		assertEquals("Errors found within form", shadowOf(errors).getTitle().toString());
		// Both missing fields are listed, one per line, in this order. The photo file is still
		// there because nothing was uploaded.
		assertEquals("Routine due date is required\nProperty vacancy is required", shadowOf(errors).getMessage().toString());
		assertTrue(file(grid(screen), 0).exists());
	}

	@Test
	public void aRefusedUploadKeepsThePhotosAndGivesTheServersReason() throws Exception {
		AttachmentViewActivity screen = attachments(caseInspection("481-532190", "5002", 2, false));
		tap(screen, R.id.menu_item_take_camera);
		camera(screen, 640, 480);
		describe("Porch");
		// A session lapse of zero, plus a short sleep so time has passed, makes the server refuse
		// the next request with a session-expired reason.
		server.setSessionLapse(0);
		Thread.sleep(5);
		tap(screen, R.id.menu_item_save);
		// The toast numbers the failed photo from 1 and puts the server's reason on a new line.
		waitFor(() -> "Error saving photo 1\nSession expired. Please log in again".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(file(grid(screen), 0).exists());
		// The photo file stays and no Server tab is added.
		assertEquals(1, screen.getActionBar().getTabCount());
	}

	// Fixtures

	// A quick inspection opened as the landing drawer's item 5 opens it.
	private InspectionActivity quickInspection() throws Exception {
		LandingActivity landing = logIn("jsmith", "inspect1");
		ListView drawer = (ListView) landing.findViewById(R.id.left_drawer);
		drawer.performItemClick(null, 5, 5);
		return follow(landing, InspectionActivity.class);
	}

	// A case inspection made as AddInspectionTask makes it (hmy: a server inspection to continue, or ""), in the form.
	private InspectionActivity caseInspection(String caseNumber, String hmy, int mode, boolean editable) throws Exception {
		LandingActivity landing = logIn("jsmith", "inspect1");
		ServerApi api = ServerApi.getInstance(landing);
		// The search uses the case number alone, with every other filter blank, and takes the
		// first result, so the case must exist on the server.
		InspectionCase property = (InspectionCase) api.search("Property Search", "", "", "", "", caseNumber,
				"", "", "", "", "", "", "", "", "", "", "0", "", "", "", "").get(0);
		FileCabinet.getInstance(landing).addRecent(property);
		Inspection inspection = api.addInspection(String.valueOf(property.getMyId()), caseNumber,
				property.getState(), "FSM", "", hmy);
		inspection.setInspectionId(property.nextInspectionNumber());
		inspection.setProperty(property);
		if (hmy.length() > 0) {
			// Only a non-empty hmy marks the inspection in progress; an empty one leaves it as a
			// new inspection.
			inspection.markInProgress();
		}
		// Attachments already kept for this inspection are loaded before it joins the property and
		// the form opens.
		inspection.loadAttachments(landing);
		property.addInspection(inspection);
		Intent intent = new Intent(landing, InspectionActivity.class);
		intent.putExtra("source_property", property.getId());
		intent.putExtra("com.evremex.hud.inspections.inspection_id", inspection.getInspectionId());
		intent.putExtra("com.evremex.hud.inspections.access_mode", mode);
		// cameFromLocal is true exactly when mode is 2.
		intent.putExtra("com.evremex.hud.inspections.cameFromLocal", mode == 2);
		intent.putExtra("com.evremex.hud.inspections.editable", editable);
		InspectionActivity form = Robolectric.buildActivity(InspectionActivity.class, intent).setup().get();
		// setCurrent runs after the form's setup, so this inspection is the cabinet's current one
		// when the test continues.
		FileCabinet.getInstance(form).setCurrent(inspection);
		return form;
	}

	// The form with photos taken with its camera item, described.
	private InspectionActivity withPhotos(InspectionActivity form, String... captions) throws Exception {
		for (String caption : captions) {
			tap(form, R.id.menu_item_take_picture);
			// Every fixture photo is 640 by 480, a size the app keeps unchanged.
			camera(form, 640, 480);
			describe(caption);
		}
		return form;
	}

	private AttachmentViewActivity attachments(InspectionActivity form) throws Exception {
		tap(form, R.id.menu_item_see_attachments);
		return follow(form, AttachmentViewActivity.class);
	}

	private static AttachmentGridFragment grid(AttachmentViewActivity screen) {
		// Fragments are looked up by tag: GridAttachments for the local grid, UrlAttachments for
		// the server list.
		return (AttachmentGridFragment) screen.getSupportFragmentManager().findFragmentByTag("GridAttachments");
	}

	private static ListView serverList(AttachmentViewActivity screen) {
		return (ListView) screen.getSupportFragmentManager().findFragmentByTag("UrlAttachments").getView().findViewById(android.R.id.list);
	}

	private static File file(AttachmentGridFragment grid, int position) {
		// Returns the file backing the attachment at a grid position, read through the fragment's
		// own list.
		return new File(((FileAttachment) grid.attachments.get(position)).getUri().getPath());
	}

	// The visible page's caption.
	private static EditText caption(AttachmentPagerActivity pager) {
		ViewGroup pages = (ViewGroup) pager.findViewById(R.id.attachmentPager);
		// Several pages can be children of the pager at once, so the one that is VISIBLE is taken
		// as the page shown.
		for (int i = 0; i < pages.getChildCount(); i++) {
			if (pages.getChildAt(i).getVisibility() == View.VISIBLE) {
				return (EditText) pages.getChildAt(i).findViewById(R.id.etFragmentAttachmentCaption);
			}
		}
		throw new AssertionError("no page shown");
	}

	private static void swipeLeft(AttachmentPagerActivity pager) {
		View pages = pager.findViewById(R.id.attachmentPager);
		long down = SystemClock.uptimeMillis();
		// Down at x 250, move to 150, up at 20 within 100 ms: a 230 px leftward drag, which moves
		// the pager forward by one page.
		pages.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 250, 50, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 150, 50, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 20, 50, 0));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	// Device

	// The gallery: answers ACTION_PICK with the media store Uri of the picture.
	private static void gallery(Activity activity, File picture) throws Exception {
		IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
		assertEquals("image/*", asked.intent.getType());
		// The answer is the media store Uri that Media.add returns for the file, not a file Uri.
		Intent picked = new Intent().setData(Media.add(picture.getPath()));
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, picked);
	}

	// The gallery answers with the given Uri; returns the toast that followed.
	private static String choose(AttachmentViewActivity screen, Uri picked) throws Exception {
		// The toasts are reset first, so the returned text belongs to this pick and not to an
		// earlier one.
		ShadowToast.reset();
		tap(screen, R.id.menu_item_choose_file);
		IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(picked));
		return ShadowToast.getTextOfLatestToast();
	}

	// A picture in the phone's camera folder.
	private static File picture(int width, int height) throws Exception {
		File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// mkdirs makes sure the camera folder exists before the picture is written into it.
		folder.mkdirs();
		// Numbering by the size of Media.files gives each picture a distinct name, as long as one
		// is added before the next is written.
		File picture = new File(folder, "IMG_" + Media.files.size() + ".jpg");
		writeJpeg(picture, width, height);
		return picture;
	}

	// Screen

	private static AlertDialog latestDialog() throws Exception {
		// Waits until the latest dialog exists and is showing, since dialogs may appear only after
		// queued work runs.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void describe(String text) throws Exception {
		AlertDialog dialog = latestDialog();
		((EditText) dialog.findViewById(R.id.singleEdit)).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the positive button's handler, which adds the photo, before
		// the caller checks anything.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static void assertPhoto(Inspection inspection, int index, String caption, int width, int height) {
		FileAttachment photo = (FileAttachment) inspection.getAttachments().get(index);
		assertEquals(caption, photo.getCaption());
		File file = new File(photo.getUri().getPath());
		// The photo must be kept in the app's InspectionAttachments folder.
		assertEquals("InspectionAttachments", file.getParentFile().getName());
		BitmapFactory.Options size = new BitmapFactory.Options();
		// inJustDecodeBounds reads only the width and height into the options, without decoding
		// the pixels.
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), size);
		assertEquals(width, size.outWidth);
		assertEquals(height, size.outHeight);
	}
}
