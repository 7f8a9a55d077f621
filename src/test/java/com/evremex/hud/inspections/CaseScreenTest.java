/*
 * Drives the case screen through Robolectric against the harness's server. Each test logs in,
 * looks a case up through ServerApi and registers it with FileCabinet as a recent case. It then
 * starts CaseScreenActivity with what addRecent returned as the source_property extra and waits
 * for the progress bar to go. Helpers find the screen's CaseScreenFragment and read the intents it
 * starts, always through waitFor, because the screen's fetches run as AsyncTasks and results
 * arrive on the main looper. The controller field is replaced by every open and drives the
 * pause/resume that makes the screen rebuild its cards.
 */
package com.evremex.hud.inspections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import com.evremex.hud.inspections.attachments.FileCabinet;
import com.evremex.hud.inspections.attachments.ServerApi;

/** The case screen, opened as the search opens it: contacts, inspections, open, add, link, delete. */
public class CaseScreenTest extends Harness {

	/**
	 * Screen the login opened; it is the context for ServerApi and FileCabinet lookups made before
	 * any case screen exists.
	 */
	private LandingActivity landing;
	/**
	 * Controller of the last screen open() built; tests call pause().resume() on it so the screen
	 * reloads its cards, e.g. after a click has made a local copy.
	 */
	private ActivityController<CaseScreenActivity> controller;

	@Before
	public void logInAsInspector() throws Exception {
		// Every test starts logged in, so the server answers the searches and fetches that follow.
		landing = logIn("jsmith", "inspect1");
	}

	@Test
	public void contractorInfoShowsBothContactsAndItsLinksOpenTheirApps() throws Exception {
		CaseScreenActivity screen = openCase("481-532190");
		// Registers one activity that accepts dial, mailto sendto and geo/http view intents, so
		// each contact link resolves and is recorded as started rather than finding no app.
		ShadowPackageManager apps = shadowOf(screen.getPackageManager());
		ComponentName other = new ComponentName("org.example.apps", "org.example.apps.Main");
		apps.addActivityIfNotPresent(other);
		apps.addIntentFilterForActivity(other, new IntentFilter(Intent.ACTION_DIAL));
		// mailto pairs with ACTION_SENDTO and the other schemes with ACTION_VIEW, matching the
		// actions the links are expected to use.
		for (String scheme : new String[] {"mailto", "geo", "http"}) {
			IntentFilter filter = new IntentFilter(scheme.equals("mailto") ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW);
			filter.addDataScheme(scheme);
			apps.addIntentFilterForActivity(other, filter);
		}

		// The view ids do not name what they show; these assertions pin each id to the value the
		// layout puts there for this case.
		assertEquals("Lone Star Field Services", text(screen, R.id.line1_text));
		assertEquals("Dana Whitfield", text(screen, R.id.line2_text));
		assertEquals("Southern Asset Partners", text(screen, R.id.owner_text));
		assertEquals("1500 Peachtree St NE, Atlanta, GA 30309", text(screen, R.id.manager_phone_text));
		assertEquals("(404) 555-0122", text(screen, R.id.agent_text));
		// The dial link carries the number as bare digits, with no punctuation.
		assertEquals("tel:2145550142", click(screen, R.id.fax_text).getDataString());
		Intent mail = click(screen, R.id.website_text);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:dispatch@lonestarfs.example", mail.getDataString());
		// The mail link puts the case number in the subject as "Case #" plus the number.
		assertEquals("Case #481-532190", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("geo:0,0?q=2200+Commerce+St,+Dallas,+TX+75201", click(screen, R.id.phone_text).getDataString());
		assertEquals("http://www.southernap.example", click(screen, R.id.agent_fax_text).getDataString());
		((TextView) screen.findViewById(R.id.phone_text)).setText("12 Elm St #4 & Annex, Dallas");
		assertEquals("geo:0,0?q=12+Elm+St+%234+%26+Annex,+Dallas", click(screen, R.id.phone_text).getDataString());
	}

	@Test
	public void inspectionsOfThePropertyShowAsCardsInASectionThatClosesAndOpens() throws Exception {
		CaseScreenActivity screen = openCase("481-532190");
		LinearLayout cards = fragment(screen).inspectionsContainer;
		// Four children; the text of positions 1 and 3 is checked here, and those are the cards
		// the other tests click.
		assertEquals(4, cards.getChildCount());
		assertEquals("FSM Approved", ((TextView) cards.getChildAt(1)).getText().toString());
		assertEquals("AM In progress", ((TextView) cards.getChildAt(3)).getText().toString());
		assertTrue(cards.isShown());

		View header = screen.findViewById(R.id.inspections_section_header);
		header.performClick();
		// The toggle is awaited rather than checked right after the click, so the section need not
		// change within the click itself.
		waitFor(() -> !cards.isShown());
		header.performClick();
		waitFor(() -> cards.isShown());
	}

	@Test
	public void fetchesThatCannotReachTheServerSaySo() throws Exception {
		InspectionCase found = find("481-532190");
		// Stopping the server after the lookup but before open() makes every fetch the screen
		// starts fail.
		server.stop();
		CaseScreenActivity screen = open(found);
		waitFor(() -> "Connection was lost. Please leave page and retry".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the spinner is hidden and adding stays disabled, so no add can start
		// without data.
		assertEquals(View.GONE, screen.findViewById(R.id.progress_bar).getVisibility());
		assertFalse(screen.findViewById(R.id.add_inspection_button).isEnabled());
	}

	@Test
	public void openingALocalInspectionFetchesItAndShowsItReadOnly() throws Exception {
		CaseScreenActivity screen = openCase("481-532190");
		CaseScreenFragment fragment = fragment(screen);
		// Opening the in-progress card (child 3) starts the form with access mode 1; the reload
		// below shows the local copy it leaves.
		Intent edit = click(fragment.inspectionsContainer.getChildAt(3));
		assertEquals(1, edit.getIntExtra("com.evremex.hud.inspections.access_mode", -1));
		// Pause then resume makes the screen reload, which turns the local copy into a card.
		controller.pause().resume();

		// The local copy heads the case's inspection list after the reload.
		Inspection local = (Inspection) fragment.caseData.getInspections().get(0);
		assertEquals(5003, local.getHmyKey());
		// Its card is now child 1, with "Local progress: " before the status text.
		TextView card = (TextView) fragment.inspectionsContainer.getChildAt(1);
		assertEquals("Local progress: AM In progress", card.getText().toString());
		Intent open = click(card);
		assertEquals(InspectionActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(fragment.caseData.getId(), open.getIntExtra("source_property", -1));
		assertEquals(local.getInspectionId(), open.getIntExtra("com.evremex.hud.inspections.inspection_id", -1));
		// Reopening a local copy passes access mode 2, not the 1 of the first opening.
		assertEquals(2, open.getIntExtra("com.evremex.hud.inspections.access_mode", -1));
	}

	@Test
	public void aFetchCancelledWhileItRunsClosesItsProgressDialog() throws Exception {
		// Gives the link chooser an entry, so chooseQuick has something to pick.
		quickInspection();
		CaseScreenActivity screen = withLocalCopy();
		CaseScreenFragment fragment = fragment(screen);
		LinearLayout cards = fragment.inspectionsContainer;
		// Each call starts one fetch, names the task field that fetch sets and the tag of the
		// progress-dialog fragment it shows.
		cancelWhileRunning(screen, () -> cards.getChildAt(1).performClick(), () -> fragment.linkTask, "getInspectionProgress");
		cancelWhileRunning(screen, () -> cards.getChildAt(2).performClick(), () -> fragment.addTask, "getInspectionProgress");
		cancelWhileRunning(screen, () -> screen.findViewById(R.id.add_inspection_button).performClick(),
				() -> fragment.inspectionFetchTask, "inspectionTypesProgress");
		cancelWhileRunning(screen, () -> chooseQuick(screen), () -> fragment.quickLinkTask, "inspectionSyncProgress");
	}

	@Test
	public void aLocalCopyOfAnApprovedOrPendingInspectionIsRefused() throws Exception {
		CaseScreenActivity screen = openCase("481-532190");
		CaseScreenFragment fragment = fragment(screen);
		// First clicks on cards 1 and 2 make local copies; after the reload, clicking those
		// positions again must be refused.
		click(fragment.inspectionsContainer.getChildAt(1));
		click(fragment.inspectionsContainer.getChildAt(2));
		controller.pause().resume();

		for (int card = 1; card <= 2; card++) {
			// Clears the last toast so each card's check sees its own message, not the previous
			// card's.
			ShadowToast.reset();
			fragment.inspectionsContainer.getChildAt(card).performClick();
			assertEquals("This inspection is no longer editable on P260. Please delete the local progress.",
					ShadowToast.getTextOfLatestToast());
			// Refusal starts nothing.
			assertNull(shadowOf(screen).getNextStartedActivity());
		}
	}

	@Test
	public void addingAnInspectionOffersTheAllowedTypesAndOpensTheNewOneInTheForm() throws Exception {
		CaseScreenActivity screen = openCase("481-532190");
		screen.findViewById(R.id.add_inspection_button).performClick();
		AlertDialog types = dialog(screen);
		// This case allows only FSM, so the list has a single row.
		assertEquals(1, types.getListView().getCount());
		assertEquals("FSM", types.getListView().getItemAtPosition(0));
		shadowOf(types).clickOnItem(0);

		Intent form = next(screen);
		// The new inspection heads the case's list; the form gets its id, access mode 0 and the
		// editable flag set.
		Inspection added = (Inspection) fragment(screen).caseData.getInspections().get(0);
		assertEquals("FSM", added.getType());
		assertEquals(added.getInspectionId(), form.getIntExtra("com.evremex.hud.inspections.inspection_id", -1));
		assertEquals(0, form.getIntExtra("com.evremex.hud.inspections.access_mode", -1));
		assertTrue(form.getBooleanExtra("com.evremex.hud.inspections.editable", false));
	}

	@Test
	public void withNoTypesAllowedTheDialogSaysSoAndCancelAddsNothing() throws Exception {
		// This case allows no types, so the dialog shows a message instead of a list.
		CaseScreenActivity screen = openCase("048-231540");
		screen.findViewById(R.id.add_inspection_button).performClick();
		AlertDialog types = dialog(screen);
		assertEquals("No inspection types available", shadowOf(types).getMessage().toString());
		types.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Lets the dismissal's handlers run before checking that nothing was added or started.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(fragment(screen).caseData.getInspections().isEmpty());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void linkingAQuickInspectionMakesItAnInspectionOfTheProperty() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago")); // an inspector in Texas
		try {
			Inspection quick = quickInspection();
			CaseScreenActivity screen = openCase("481-532190");
			chooseQuick(screen);

			Intent form = next(screen);
			// Linking takes the inspection out of the quick list and makes it the case's first
			// inspection, with the case as its property.
			assertTrue(FileCabinet.getInstance(screen).getQuick().isEmpty());
			assertEquals(quick, fragment(screen).caseData.getInspections().get(0));
			assertEquals(fragment(screen).caseData, quick.getProperty());
			assertEquals(quick.getInspectionId(), form.getIntExtra("com.evremex.hud.inspections.inspection_id", -1));
			assertTrue(form.getBooleanExtra("com.evremex.hud.inspections.cameFromLocal", false));
			// Formatting today and parsing it back drops the time of day, giving midnight in the
			// default zone; with the zone set to Chicago that is the value the assign date must
			// equal.
			SimpleDateFormat day = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
			assertEquals(day.parse(day.format(new Date())), quick.getAssignDate()); // the server's: today
		} finally {
			// The default zone is JVM-wide, so it is restored even when an assertion fails, or
			// later tests would run in Chicago time.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void aQuickInspectionOfATypeThePropertyDoesNotAllowIsNotLinked() throws Exception {
		quickInspection();
		CaseScreenActivity screen = openCase("048-231540");
		chooseQuick(screen);
		// This case allows no FSM, so linking is refused with a toast; the quick inspection stays
		// in the quick list and the case gains nothing.
		waitFor(() -> "Cannot add FSM inspections to this property".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, FileCabinet.getInstance(screen).getQuick().size());
		assertTrue(fragment(screen).caseData.getInspections().isEmpty());
	}

	@Test
	public void deletingSelectedLocalInspectionsRemovesThemAndTheirPhotos() throws Exception {
		CaseScreenActivity screen = withLocalCopy();
		CaseScreenFragment fragment = fragment(screen);
		Inspection local = (Inspection) fragment.caseData.getInspections().get(0);
		// A real file in the app's files dir, attached to the local copy, so the delete can be
		// checked on disk.
		File photo = new File(screen.getFilesDir(), "photo.jpg");
		assertTrue(photo.createNewFile());
		local.addAttachment(new FileAttachment(Uri.fromFile(photo)));

		// A long click selects the card and starts the action mode whose menu holds delete.
		fragment.inspectionsContainer.getChildAt(1).performLongClick();
		assertTrue(fragment.inspectionsContainer.getChildAt(1).isSelected());
		fragment.actionMode.getMenu().performIdentifierAction(R.id.menuitemdelete, 0);

		// Deleting ends the action mode, removes the local copy and its photo file, and leaves the
		// four children the server's data gives.
		assertNull(fragment.actionMode);
		assertTrue(fragment.caseData.getInspections().isEmpty());
		assertFalse(photo.exists());
		assertEquals(4, fragment.inspectionsContainer.getChildCount());
	}

	/**
	 * Starts a fetch while the stand-in holds its answer and cancels it as the screen's other tasks do
	 * when the connection is lost: its progress dialog goes.
	 */
	private void cancelWhileRunning(CaseScreenActivity screen, Start start, Callable<AsyncTask> task, String dialog)
			throws Exception {
		synchronized (server) { // the stand-in answers no request while this is held
			start.run();
			// The dialog must be showing before the cancel, so the final check proves that
			// cancelling removed it.
			assertNotNull(screen.getSupportFragmentManager().findFragmentByTag(dialog));
			task.call().cancel(true);
		}
		// Only once the lock is released can the held request return and the task finish; the
		// dialog must be gone by then.
		waitFor(() -> task.call().getStatus() == AsyncTask.Status.FINISHED);
		assertNull(screen.getSupportFragmentManager().findFragmentByTag(dialog));
	}

	/**
	 * Like Runnable but able to throw, since the starts go through helpers that throw Exception.
	 */
	private interface Start {
		void run() throws Exception;
	}

	/** Opens a case found on the server as the inspection search does: recent list, then the case screen. */
	private CaseScreenActivity openCase(String caseNumber) throws Exception {
		return open(find(caseNumber));
	}

	/** The case screen of 481-532190 with a local copy of its inspection in progress, as opening that card makes one. */
	private CaseScreenActivity withLocalCopy() throws Exception {
		CaseScreenActivity screen = openCase("481-532190");
		click(fragment(screen).inspectionsContainer.getChildAt(3));
		controller.pause().resume();
		return screen;
	}

	/**
	 * Searches by case number alone, every other filter empty and "0" in its place, and takes the
	 * first result, so the case must exist on the server.
	 */
	private InspectionCase find(String caseNumber) {
		return (InspectionCase) ServerApi.getInstance(landing).search("", "", "", "", "", caseNumber, "", "", "", "",
				"", "", "", "", "", "", "0", "", "", "", "").get(0);
	}

	private CaseScreenActivity open(InspectionCase found) throws Exception {
		Intent intent = new Intent(landing, CaseScreenActivity.class);
		// Registers the case as recent and saves the recent and in-progress lists before the
		// screen starts.
		intent.putExtra("source_property", FileCabinet.getInstance(landing).addRecent(found));
		FileCabinet.getInstance(landing).saveRecentAndInProgress();
		// Every saved_form filter extra is passed empty, as from a search with no filters set.
		for (String filter : new String[] {"type", "category", "inspstatus", "createdfrom", "createdto"}) {
			intent.putExtra("com.evremex.hud.inspections.saved_form_" + filter, "");
		}
		controller = Robolectric.buildActivity(CaseScreenActivity.class, intent).setup();
		final CaseScreenActivity screen = controller.get();
		// Returns only after the first load has finished and hidden the spinner.
		waitFor(() -> screen.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
		return screen;
	}

	private static CaseScreenFragment fragment(CaseScreenActivity screen) {
		// The case screen's content is the fragment in content_frame.
		return (CaseScreenFragment) screen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static String text(CaseScreenActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Clicks a view and returns the activity it started. */
	private static Intent click(CaseScreenActivity screen, int id) throws Exception {
		screen.findViewById(id).performClick();
		return next(screen);
	}

	private static Intent click(View view) throws Exception {
		view.performClick();
		return next((CaseScreenActivity) view.getContext());
	}

	private static Intent next(CaseScreenActivity screen) throws Exception {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the one found is kept in an
		// array the lambda can assign; waiting covers starts that follow a background fetch.
		waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
		return next[0];
	}

	private static AlertDialog dialog(CaseScreenActivity screen) throws Exception {
		// The types dialog appears only after its fetch ends, so the latest dialog is taken once
		// that task has finished.
		waitFor(() -> fragment(screen).inspectionFetchTask.getStatus() == AsyncTask.Status.FINISHED);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** A quick inspection, as the drawer makes one. */
	private Inspection quickInspection() {
		FileCabinet cabinet = FileCabinet.getInstance(landing);
		// A quick inspection has no property (null) and takes the cabinet's next quick id; saving
		// writes the quick list as the drawer would.
		Inspection quick = new Inspection(cabinet.nextQuickId(), null);
		cabinet.addQuick(quick);
		cabinet.saveQuick();
		return quick;
	}

	/** Link button, then the first quick inspection in the chooser. */
	private static void chooseQuick(CaseScreenActivity screen) throws Exception {
		screen.findViewById(R.id.link_inspection_button).performClick();
		// Idles so the chooser dialog exists before its list is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.list);
		shadowOf(list).performItemClick(0);
	}
}
