/*
 * Runs the inspection form end to end on a phone: filling it in, keeping answers across
 * re-creation and a restart, saving on the device or to the server, editing again, leaving with
 * unsaved changes, help, validation messages and server failures. Forms are opened the way a user
 * reaches them: quickForm uses the landing drawer, and caseForm uses a case screen's add button
 * and its choice dialog. next then turns the intent the previous screen started into a set-up
 * InspectionActivity. answer, save, pickDate and takePhoto work through the visible widgets and
 * the latest AlertDialog and then call waitFor, so each step sees the previous step's effects.
 * REVEALS and PLAIN list the spinners, and results are read back from FileCabinet after a reset
 * and from ServerApi.
 */
package com.evremex.hud.inspections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.evremex.hud.inspections.attachments.FileCabinet;
import com.evremex.hud.inspections.attachments.ServerApi;

/** The inspection form: fill in, save locally, save or submit to the server, edit again, leave, help. */
public class InspectionFormTest extends Harness {

	/** The questions that reveal a description, with it; boarded shows it on No, the others on Yes. */
	private static final int[][] REVEALS = {
		{R.id.lockbox_choice_spinner, R.id.lockbox_description}, {R.id.boarded_spinner, R.id.boarded_description},
		{R.id.windows_spinner, R.id.windows_description}, {R.id.doors_spinner, R.id.doors_description},
		{R.id.unlocked_spinner, R.id.unlocked_description}, {R.id.vandalism_spinner, R.id.vandalism_description},
		{R.id.repair_spinner, R.id.repair_description},
		{R.id.interior_vandalism_spinner, R.id.interior_vandalism_description},
		{R.id.interior_leaks_spinner, R.id.interior_leaks_description}, {R.id.defects_spinner, R.id.defects_description},
		{R.id.wire_spinner, R.id.wire_description}, {R.id.electrical_spinner, R.id.electrical_description},
		{R.id.gas_spinner, R.id.gas_description}, {R.id.in_ground_in_pool_spinner, R.id.in_ground_in_pool_description},
		{R.id.deck_spinner, R.id.deck_description}, {R.id.tripping_spinner, R.id.tripping_description},
		{R.id.railing_spinner, R.id.railing_description}, {R.id.steps_spinner, R.id.steps_description},
		{R.id.above_pool_spinner, R.id.above_pool_description}, {R.id.other_spinner, R.id.other_description}};
	/**
	 * These spinners reveal nothing. The tests set each to position 1 and expect position 1 back.
	 */
	private static final int[] PLAIN = {R.id.lockbox_spinner, R.id.garage_doors_spinner, R.id.landscape_spinner,
		R.id.signin_spinner, R.id.winterized_spinner, R.id.broom_spinner};
	/**
	 * The four collapsible section containers, checked one by one after the screen is re-created.
	 */
	private static final int[] SECTIONS = {R.id.info_list, R.id.exterior_list, R.id.interior_list,
		R.id.health_and_safety_list};
	/**
	 * After every save to the server, the tests poll the latest toast until it equals this text.
	 */
	private static final String UPLOADED = "Uploaded Successfully to P260";

	@Before
	public void device() throws Exception {
		// Runs before every test, so each form opens in the harness's phone setup.
		phone();
	}

	@Test
	public void fillingInIsKeptAndReadBack() throws Exception {
		// The controller is kept so that recreate, pause and stop all act on the same activity and
		// intent.
		ActivityController<InspectionActivity> started = quickForm(logIn("jsmith", "inspect1"));
		InspectionActivity form = started.get();
		// the sections open and close, by menu and by their bars, and stay so when the screen is re-created
		tap(form, R.id.menu_item_expand_sections);
		settle();
		form.findViewById(R.id.exterior_bar).performClick();
		settle();
		// recreate replaces the activity, so form has to be fetched again. The section states must
		// survive through the saved instance state.
		started.recreate();
		form = started.get();
		settle();
		for (int section : SECTIONS) {
			// Expand-all opened every section and the bar click then closed exterior, so exterior
			// is the only one hidden.
			assertEquals(section != R.id.exterior_list, form.findViewById(section).isShown());
		}
		form.findViewById(R.id.exterior_bar).performClick();
		settle();
		// each date picker starts from its own date
		pickDate(form, R.id.inspection_date_button, 2026, Calendar.NOVEMBER, 3);
		Calendar today = Calendar.getInstance();
		// The assigned date was never picked, so its picker opens on today; only the day of the
		// year is compared.
		Calendar seed = pickDate(form, R.id.assigned_date_button, 2026, Calendar.NOVEMBER, 1);
		assertEquals(today.get(Calendar.DAY_OF_YEAR), seed.get(Calendar.DAY_OF_YEAR));
		seed = pickDate(form, R.id.inspection_date_button, 2026, Calendar.NOVEMBER, 3);
		// The inspection date picker reopens on day 3, the day picked before, and not on the
		// assigned date picked in between.
		assertEquals(3, seed.get(Calendar.DAY_OF_MONTH));
		// the answers, each description shown by its answer
		((EditText) form.findViewById(R.id.inspector_name)).setText("JANE ROE");
		answer(form, R.id.vacancy_spinner, 2);
		answerEveryQuestion(form);
		// the app pauses; the form opens again from what was kept
		started.pause().stop();
		// Clears the cached data, so the new activity built from the same intent has to read what
		// the stop wrote to storage.
		FileCabinet.reset();
		form = Robolectric.buildActivity(InspectionActivity.class, started.getIntent()).setup().get();
		tap(form, R.id.menu_item_expand_sections);
		settle();
		assertEquals("JANE ROE", ((TextView) form.findViewById(R.id.inspector_name)).getText().toString());
		assertEquals("Nov 3, 2026", ((TextView) form.findViewById(R.id.inspection_date_button)).getText().toString());
		assertEquals("Nov 1, 2026", ((TextView) form.findViewById(R.id.assigned_date_button)).getText().toString());
		assertEquals(2, ((Spinner) form.findViewById(R.id.vacancy_spinner)).getSelectedItemPosition());
		for (int i = 0; i < REVEALS.length; i++) {
			// Index 1, the boarded question, was answered with position 1 and the others with 2,
			// as in answerEveryQuestion.
			assertEquals(i == 1 ? 1 : 2, ((Spinner) form.findViewById(REVEALS[i][0])).getSelectedItemPosition());
			assertTrue(form.findViewById(REVEALS[i][1]).isShown());
			assertEquals("note " + i, ((TextView) form.findViewById(REVEALS[i][1])).getText().toString());
		}
		for (int plain : PLAIN) {
			assertEquals(1, ((Spinner) form.findViewById(plain)).getSelectedItemPosition());
		}
		assertTrue(((ToggleButton) form.findViewById(R.id.other_toggle)).isChecked());
	}

	@Test
	public void savingLocallyMakesTheFormReadOnly() throws Exception {
		InspectionActivity form = quickForm(logIn("jsmith", "inspect1")).get();
		((EditText) form.findViewById(R.id.inspector_name)).setText("JANE ROE");
		tap(form, R.id.menu_item_save_options_dialog);
		// The condition is already true, so nothing is awaited; this waitFor call only lets the
		// dialog's pending work run.
		waitFor(() -> true);
		// a quick inspection can only be saved on the device
		assertFalse(latest().findViewById(R.id.saveToServerRadio).isShown());
		latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertEquals("Saved locally", ShadowToast.getTextOfLatestToast());
		assertFalse(form.findViewById(R.id.inspector_name).isEnabled());
		Menu menu = menu(form);
		// After a local save the save item gives way to the submit item. Tapping the submit item
		// later reopens the form for editing.
		assertFalse(menu.findItem(R.id.menu_item_save_options_dialog).isVisible());
		assertTrue(menu.findItem(R.id.menu_item_submit_inspection).isVisible());
		// Reset and reload from storage prove the name reached the saved quick list, as its first
		// entry.
		FileCabinet.reset();
		assertEquals("JANE ROE", ((Inspection) FileCabinet.getInstance(form).getQuick().get(0)).getInspectorName());
	}

	@Test
	public void submittingChecksTheFormThenStoresItOnTheServer() throws Exception {
		InspectionActivity form = caseForm(logIn("jsmith", "inspect1")).get();
		InspectionFragment fragment = (InspectionFragment) form.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		tap(form, R.id.menu_item_expand_sections);
		settle();
		answer(form, R.id.model_choice_spinner, 2);
		answerEveryQuestion(form);
		takePhoto(form, "Back window");
		save(form, true, true);
		// The whole message is compared. With every question answered and a routine picked, the
		// unanswered vacancy is the only rule broken.
		assertEquals("Property vacancy is required", shadowOf(latest()).getMessage().toString());
		answer(form, R.id.vacancy_spinner, 1);
		save(form, true, true);
		waitFor(() -> UPLOADED.equals(ShadowToast.getTextOfLatestToast()));
		// the number and status the server gave are shown
		assertTrue(fragment.inspection.getInspectionNumber() > 0);
		assertEquals("Inspection #" + fragment.inspection.getInspectionNumber(), form.getSupportActionBar().getTitle());
		assertTrue(form.findViewById(R.id.property_label).isShown());
		assertEquals("Pending", ((TextView) form.findViewById(R.id.property_label)).getText().toString());
		// A submitted inspection is shown read-only.
		assertFalse(form.findViewById(R.id.vacancy_spinner).isEnabled());
		// the server stand-in holds the answers and the photo
		ServerApi api = ServerApi.getInstance(form);
		// The hmy key is set when the server stores the inspection. It stays -1 when the save
		// never got through, as the checks test shows.
		String hmy = String.valueOf(fragment.inspection.getHmyKey());
		Inspection stored = api.fetchInspection("edit", "FSM", "1001", "481-532190", "TX", hmy);
		assertEquals(7002L, stored.getRoutine());
		JSONObject sent = fragment.inspection.toJson();
		JSONObject kept = stored.toJson();
		// Every field that was sent is compared with the copy the server kept. The regex leaves
		// out the id, attachment fields, the creation date and update stamps.
		for (Iterator<String> keys = sent.keys(); keys.hasNext(); ) {
			String key = keys.next();
			if (!key.matches("id|.*attachments|creationdate|dtupdated.*")) {
				// opt gives null for a missing key, and both values are compared as strings. A
				// field the server dropped therefore fails unless the sent value also prints as
				// null; the key names the failing field.
				assertEquals(key, String.valueOf(sent.get(key)), String.valueOf(kept.opt(key)));
			}
		}
		// fetchAttachments reports success and fills the list that getAttachments reads next, so
		// the two calls must run in this order.
		assertTrue(api.fetchAttachments("view", "FSM", "1001", "481-532190", "TX", hmy));
		assertEquals(1, api.getAttachments().size());
		assertEquals("Back window", ((InspectionSummary) api.getAttachments().get(0)).getDescription());
	}

	@Test
	public void aServerInspectionOpensAndSavesWithItsOwnRoutine() throws Exception {
		LandingActivity landing = logIn("mgarcia", "inspect2");
		CaseScreenActivity screen = caseScreen(landing, "048-229871");
		LinearLayout cards = ((CaseScreenFragment) screen.getSupportFragmentManager().findFragmentById(R.id.content_frame)).inspectionsContainer;
		// Cards are loaded after the screen opens, so the test waits until there is a child at
		// index 1, the first inspection card.
		waitFor(() -> cards.getChildCount() > 1);
		assertEquals("FSM In progress", ((TextView) cards.getChildAt(1)).getText().toString());
		cards.getChildAt(1).performClick();
		InspectionActivity form = next(screen).get();
		// The routine spinner opens on the choice the server saved; its label is a date.
		assertEquals("Nov 20, 2025", ((Spinner) form.findViewById(R.id.model_choice_spinner)).getSelectedItem());
		// Saved to the server without submitting; re-fetching it shows the routine did not change.
		save(form, true, false);
		waitFor(() -> UPLOADED.equals(ShadowToast.getTextOfLatestToast()));
		Inspection stored = ServerApi.getInstance(form).fetchInspection("view", "FSM", "1004", "048-229871", "CA",
			"5005");
		assertEquals(7007L, stored.getRoutine());
	}

	@Test
	public void editingAgainFollowsTheServerOrJustUnlocks() throws Exception {
		LandingActivity landing = logIn("jsmith", "inspect1");
		// a case inspection saved to the server comes back with the dates this user may change
		InspectionActivity form = caseForm(landing).get();
		InspectionFragment fragment = (InspectionFragment) form.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		complete(form);
		save(form, true, false);
		waitFor(() -> UPLOADED.equals(ShadowToast.getTextOfLatestToast()));
		// A save without submit leaves the status "In progress".
		assertEquals("In progress", fragment.inspection.getInspectionStatus());
		tap(form, R.id.menu_item_submit_inspection);
		// The server grants the edit, and accessMode becomes 1. A submitted inspection gives 0 and
		// a lost connection 2, as the refusals test shows.
		waitFor(() -> fragment.accessMode == 1);
		// Once reopened, the inspection date can be changed but the assigned date cannot.
		assertTrue(form.findViewById(R.id.inspection_date_button).isEnabled());
		assertFalse(form.findViewById(R.id.assigned_date_button).isEnabled());
		assertTrue(fragment.inspection.getInProgress());
		// a quick inspection saved on the device simply becomes editable
		InspectionActivity quick = quickForm(landing).get();
		save(quick, false, false);
		assertFalse(quick.findViewById(R.id.inspector_name).isEnabled());
		// A quick inspection asks no server, so its fields are enabled again at once, without
		// waiting.
		tap(quick, R.id.menu_item_submit_inspection);
		assertTrue(quick.findViewById(R.id.inspector_name).isEnabled());
		assertTrue(menu(quick).findItem(R.id.menu_item_save_options_dialog).isVisible());
	}

	@Test
	public void leavingAsksThenDropsWhatWasNotSaved() throws Exception {
		LandingActivity landing = logIn("jsmith", "inspect1");
		InspectionActivity form = quickForm(landing).get();
		InspectionFragment fragment = (InspectionFragment) form.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		((EditText) form.findViewById(R.id.inspector_name)).setText("JANE ROE");
		save(form, false, false);
		tap(form, R.id.menu_item_submit_inspection);
		((EditText) form.findViewById(R.id.inspector_name)).setText("SOMEONE ELSE");
		// The photo is taken after the last save, so leaving must discard it.
		File photo = takePhoto(form, "");
		// cancelling keeps the form
		form.onBackPressed();
		waitFor(() -> true);
		assertEquals("Exit and lose your unsaved progress", shadowOf(latest()).getTitle().toString());
		latest().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> true);
		// Cancelling starts no screen, so the form stays open.
		assertNull(shadowOf(form).getNextStartedActivity());
		// confirming restores the last save and drops the photo taken since
		form.onBackPressed();
		waitFor(() -> true);
		latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertLeftFor(form, LandingActivity.class);
		// The in-memory inspection goes back to the name from the last save, not the name typed
		// after it.
		assertEquals("JANE ROE", fragment.inspection.getInspectorName());
		// The photo is removed from the inspection and its file is deleted from disk.
		assertEquals(0, fragment.inspection.getAttachments().size());
		assertFalse(photo.exists());
		assertTrue(FileCabinet.getInstance(form).getQuick().contains(fragment.inspection));
		// a case inspection never saved leaves its case, and the case screen comes back
		InspectionActivity caseForm = caseForm(landing).get();
		InspectionFragment caseFragment = (InspectionFragment) caseForm.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		// This case inspection was never saved, so leaving removes it from its property's list of
		// inspections.
		caseForm.onBackPressed();
		waitFor(() -> true);
		latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertLeftFor(caseForm, CaseScreenActivity.class);
		assertFalse(caseFragment.inspection.getProperty().getInspections().contains(caseFragment.inspection));
	}

	@Test
	public void helpOpensAtTheFormsTopic() throws Exception {
		InspectionActivity form = quickForm(logIn("jsmith", "inspect1")).get();
		tap(form, R.id.menu_item_get_help);
		// Peeking leaves the intent queued, so follow can still take it and open the help screen.
		Intent help = shadowOf(form).peekNextStartedActivity();
		// The form asks the help screen for topic 6.
		assertEquals(6, help.getIntExtra("com.evremex.hud.inspections.helpitem", 0));
		follow(form, HelpActivity.class);
	}

	@Test
	public void theChecksListEveryBrokenRule() throws Exception {
		InspectionActivity form = caseForm(logIn("jsmith", "inspect1")).get();
		tap(form, R.id.menu_item_expand_sections);
		settle();
		((EditText) form.findViewById(R.id.inspector_name)).setText("");
		pickDate(form, R.id.inspection_date_button, 2025, Calendar.JANUARY, 2);
		// Every reveal question is answered so that it shows its description, but no description
		// is filled. Each one therefore adds an error.
		for (int i = 0; i < REVEALS.length; i++) {
			answer(form, REVEALS[i][0], i == 1 ? 1 : 2);
		}
		save(form, true, false);
		String[] errors = shadowOf(latest()).getMessage().toString().split("\n");
		// The count is the 5 general errors plus one per REVEALS entry (20): 25. The description
		// error for REVEALS[i] sits at index 5 + i, so boarded is at 6 and Other at 24.
		assertEquals(25, errors.length);
		assertEquals("Inspection date should be greater than FSM assigned date", errors[0]);
		assertEquals("Inspection date must be after the assigned date", errors[1]);
		assertEquals("Inspector name is required", errors[2]);
		assertEquals("Routine due date is required", errors[3]);
		assertEquals("Property vacancy is required", errors[4]);
		assertEquals("If \"Property boarded and secured\" is marked \"No\" then a description must be entered.", errors[6]);
		assertEquals("If \"Other\" is marked \"Yes\" then a description must be entered.", errors[24]);
		// a date after today breaks only its own rule; nothing reached the server
		Calendar later = Calendar.getInstance();
		// Two days after today clears both errors about the assigned date and adds the future-date
		// error, so the count is 25 - 2 + 1 = 24.
		later.add(Calendar.DAY_OF_MONTH, 2);
		pickDate(form, R.id.inspection_date_button, later.get(Calendar.YEAR), later.get(Calendar.MONTH),
			later.get(Calendar.DAY_OF_MONTH));
		save(form, true, false);
		errors = shadowOf(latest()).getMessage().toString().split("\n");
		assertEquals("Inspection date must not be later than today", errors[0]);
		assertEquals(24, errors.length);
		// An hmy key of -1 shows that none of the failed saves reached the server.
		assertEquals(-1L, ((InspectionFragment) form.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).inspection.getHmyKey());
	}

	@Test
	public void refusalsAndLostConnectionsAreReported() throws Exception {
		LandingActivity landing = logIn("jsmith", "inspect1");
		// once submitted, the server keeps the inspection from being edited: the form opens, the save is refused
		InspectionActivity submitted = caseForm(landing).get();
		InspectionFragment fragment = (InspectionFragment) submitted.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		complete(submitted);
		save(submitted, true, true);
		waitFor(() -> UPLOADED.equals(ShadowToast.getTextOfLatestToast()));
		tap(submitted, R.id.menu_item_submit_inspection);
		// After a submit, tapping the submit item makes accessMode 0, and the form opens without
		// editing rights.
		waitFor(() -> fragment.accessMode == 0);
		save(submitted, true, false);
		// The server refuses the save, and the refusal reaches the toast after a fixed prefix and
		// a line break.
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Error saving inspection\n"));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("is Pending and can no longer be edited"));
		// with the server gone, neither an edit nor a save gets through
		InspectionActivity draft = caseForm(landing).get();
		complete(draft);
		save(draft, true, false);
		waitFor(() -> UPLOADED.equals(ShadowToast.getTextOfLatestToast()));
		// Stops the harness's server, so every later call fails to connect.
		server.stop();
		tap(draft, R.id.menu_item_submit_inspection);
		waitFor(() -> "Connection was lost. Please retry edit request".equals(ShadowToast.getTextOfLatestToast()));
		// The lost connection leaves accessMode at 2.
		assertEquals(2, ((InspectionFragment) draft.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).accessMode);
		// Any form's save now fails the same way; the earlier submitted form is used.
		save(submitted, true, false);
		waitFor(() -> "Connection was lost. Please retry upload request".equals(ShadowToast.getTextOfLatestToast()));
	}

	// Helpers

	/** Starts a quick inspection from the landing drawer, as its item 5 does. */
	private static ActivityController<InspectionActivity> quickForm(LandingActivity landing) throws Exception {
		((ListView) landing.findViewById(R.id.left_drawer)).performItemClick(null, 5, 5);
		return next(landing);
	}

	/** Opens case 481-532190 on the case screen and adds an FSM inspection to it there. */
	private static ActivityController<InspectionActivity> caseForm(LandingActivity landing) throws Exception {
		CaseScreenActivity screen = caseScreen(landing, "481-532190");
		screen.findViewById(R.id.add_inspection_button).performClick();
		// The choice dialog is shown after the tap. The test waits until that dialog is showing
		// with its list, then takes the first choice, an FSM inspection.
		waitFor(() -> latest() != null && latest().isShowing() && latest().getListView() != null);
		latest().getListView().performItemClick(null, 0, 0);
		return next(screen);
	}

	/** Finds a case on the server and opens its case screen. */
	private static CaseScreenActivity caseScreen(LandingActivity landing, String caseNumber) throws Exception {
		// Only the case number is filled among the search fields. The first result is taken, so
		// the case has to exist on the server.
		InspectionCase found = (InspectionCase) ServerApi.getInstance(landing).search("Property Search", "", "", "",
			"", caseNumber, "", "", "", "", "", "", "", "", "", "", "0", "", "", "", "").get(0);
		Intent open = new Intent(landing, CaseScreenActivity.class)
			.putExtra("source_property", FileCabinet.getInstance(landing).addRecent(found));
		return Robolectric.buildActivity(CaseScreenActivity.class, open).setup().get();
	}

	private static ActivityController<InspectionActivity> next(Activity from) throws Exception {
		Intent[] next = new Intent[1];
		// The lambda cannot assign a local variable, so it writes into an array cell.
		// getNextStartedActivity also removes the intent from the queue.
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(InspectionActivity.class.getName(), next[0].getComponent().getClassName());
		// setup runs create, start and resume, so the form is on screen before it is returned.
		return Robolectric.buildActivity(InspectionActivity.class, next[0]).setup();
	}

	/** Answers every yes/no question, each description on show by its answer, and the Other toggle. */
	private static void answerEveryQuestion(Activity form) throws Exception {
		for (int i = 0; i < REVEALS.length; i++) {
			// Position 1 on boarded and 2 on the others make every description appear, which the
			// next line checks.
			answer(form, REVEALS[i][0], i == 1 ? 1 : 2);
			assertTrue(form.findViewById(REVEALS[i][1]).isShown());
			((EditText) form.findViewById(REVEALS[i][1])).setText("note " + i);
		}
		for (int plain : PLAIN) {
			answer(form, plain, 1);
		}
		form.findViewById(R.id.other_toggle).performClick();
	}

	/** The answers a case inspection needs besides its defaults: a routine due date and the vacancy. */
	private static void complete(Activity form) throws Exception {
		// Positions 1 and 2 pick a routine due date and a vacancy, the two answers the checks
		// require besides the defaults.
		answer(form, R.id.model_choice_spinner, 1);
		answer(form, R.id.vacancy_spinner, 2);
	}

	private static void answer(Activity form, int spinner, int position) throws Exception {
		((Spinner) form.findViewById(spinner)).setSelection(position);
		waitFor(() -> true);
	}

	private static void save(Activity form, boolean toServer, boolean submit) throws Exception {
		tap(form, R.id.menu_item_save_options_dialog);
		waitFor(() -> true);
		AlertDialog options = latest();
		if (toServer) {
			// The radio and the toggle are clicked before OK. OK reads their state when it chooses
			// where to save and whether to submit.
			options.findViewById(R.id.saveToServerRadio).performClick();
		}
		if (submit) {
			options.findViewById(R.id.submitToggleButton).performClick();
		}
		options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	/** The screen asked to go back to the given one, closing those above it. */
	private static void assertLeftFor(Activity form, Class<? extends Activity> type) throws Exception {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(form).getNextStartedActivity()) != null);
		Intent back = started[0];
		assertEquals(type.getName(), back.getComponent().getClassName());
		// Only the CLEAR_TOP bit is tested, so other flags on the intent do not matter.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	/** Picks a date with the button's picker; returns the date the picker started from. */
	private static Calendar pickDate(Activity form, int button, int year, int month, int day) throws Exception {
		form.findViewById(button).performClick();
		waitFor(() -> true);
		DatePicker picker = (DatePicker) latest().findViewById(R.id.picker);
		// The start date is read before updateDate changes it.
		Calendar seed = new GregorianCalendar(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
		picker.updateDate(year, month, day);
		// The chosen date is applied only when the positive button is pressed.
		latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		return seed;
	}

	/** Takes a photo as the camera would, writing it where the form asked, and gives it a description. */
	private static File takePhoto(Activity form, String description) throws Exception {
		shadowOf(form).clickMenuItem(R.id.menu_item_take_picture);
		// camera, from the harness, writes an 800 by 600 image for the form and returns its file.
		File photo = camera(form, 800, 600);
		// The camera intent is discarded, so a later next or assertLeftFor sees only the screens
		// started after it.
		shadowOf(form).clearNextStartedActivities();
		waitFor(() -> true);
		((EditText) latest().findViewById(R.id.singleEdit)).setText(description);
		latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		return photo;
	}

	private static AlertDialog latest() {
		// Returns null while no dialog has been shown yet, which is why caseForm checks for null.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Lets the sections' animations run to their end. */
	private static void settle() {
		// One second of looper time is what every section animation is given to run to its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
