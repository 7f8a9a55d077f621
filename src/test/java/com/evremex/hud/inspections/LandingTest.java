/*
 * Covers the landing screen's drawer, the same drawer on the case screen and on the search results
 * screen, and the three local lists: recent cases, cases in progress and quick inspections. pick
 * opens a drawer with the home button only when it is hidden, then clicks a row. shown asserts
 * that the landing container holds exactly one view before returning its fragment, so every check
 * sees a finished swap. addRecent writes cases straight into FileCabinet and saves them, so the
 * list tests start from known data; FileCabinet.reset then forces a reload to prove what reached
 * storage. idle, confirm, pick and noNetwork are static so the other test classes can use them.
 */
package com.evremex.hud.inspections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.evremex.hud.inspections.attachments.FileCabinet;

/** The landing screen: its drawer (and the same drawer on the case and results screens) and its local lists. */
public class LandingTest extends Harness {

	/**
	 * Both tables are indexed by drawer position 0 to 4. Positions 3 and 4 show the same fragment
	 * class and differ only in the add argument. Position 5 opens a form, so it has no entry.
	 */
	private static final String[] TITLES = {"Recent Inspections", "In Progress", "Quick Inspections", "Search Cases", "Add Inspection"};
	private static final Class<?>[] SCREENS = {RecentInspectionsFragment.class, CaseListFragment.class, CaseListFragment2.class,
			CaseSearchFragment.class, CaseSearchFragment.class};

	@Test
	public void drawerItemsOpenTheirScreenInPlaceOfTheShownOneAndTheTitleFollows() throws Exception {
		LandingActivity landing = logIn("jsmith", "inspect1");
		// The drawer opens on a user's first landing, and the home click then closes it.
		assertTrue(landing.drawerLayout.isDrawerOpen(landing.drawerList)); // a user's first landing opens the drawer
		assertEquals("HUD Mobile Inspections", title(landing));
		shadowOf(landing).clickMenuItem(android.R.id.home);
		idle();
		assertEquals("Recent Inspections", title(landing));

		// The loop counts down from 4 because screen 0 is already shown, so every pick replaces a
		// different screen.
		for (int pos = 4; pos >= 0; pos--) {
			pick(landing, pos);
			Fragment shown = shown(landing);
			assertEquals(SCREENS[pos], shown.getClass());
			assertEquals(TITLES[pos], title(landing));
			assertFalse(landing.drawerLayout.isDrawerOpen(landing.drawerList));
			if (pos >= 3) {
				// The add argument is true only for position 4.
				assertEquals(pos == 4, shown.getArguments().getBoolean("com.evremex.hud.inspections.case_search_add"));
			}
		}
	}

	@Test
	public void theCaseAndResultsDrawersReopenTheLandingScreenOnTheChosenOne() throws Exception {
		LandingActivity landing = logIn("jsmith", "inspect1");
		CaseScreenActivity caseScreen = caseScreen(landing);
		CaseSearchResultsActivity results = results(landing);
		for (int pos = 0; pos < 5; pos++) {
			// Even positions go through the case screen and odd ones through the results screen,
			// so both drawers are covered.
			Activity from = pos % 2 == 0 ? caseScreen : results;
			pick(from, pos % 2 == 0 ? caseScreen.drawerList : results.drawerList, pos);
			Intent next = shadowOf(from).peekNextStartedActivity();
			// The flags must be exactly CLEAR_TOP, with no other bit set.
			assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
			LandingActivity reopened = follow(from, LandingActivity.class);
			assertEquals(SCREENS[pos], shown(reopened).getClass());
			assertEquals(TITLES[pos], title(reopened));
		}
	}

	@Test
	public void newQuickInspectionFromEachDrawerIsSavedAndOpensTheForm() throws Exception {
		LandingActivity landing = logIn("jsmith", "inspect1");
		CaseScreenActivity caseScreen = caseScreen(landing);
		CaseSearchResultsActivity results = results(landing);
		Activity[] screens = {landing, caseScreen, results};
		ListView[] drawers = {landing.drawerList, caseScreen.drawerList, results.drawerList};
		for (int n = 0; n < 3; n++) {
			pick(screens[n], drawers[n], 5);
			Intent form = shadowOf(screens[n]).getNextStartedActivity();
			assertEquals(InspectionActivity.class.getName(), form.getComponent().getClassName());
			// A source_property of -1 means the inspection belongs to no case.
			assertEquals(-1, form.getIntExtra("source_property", 0));
			// Ids 1, 2 and 3 come from one counter shared by all three screens, in the order the
			// inspections were made.
			assertEquals(n + 1, form.getIntExtra("com.evremex.hud.inspections.inspection_id", 0));
			assertTrue(form.getBooleanExtra("com.evremex.hud.inspections.editable", false));
			assertFalse(form.getBooleanExtra("com.evremex.hud.inspections.cameFromLocal", true));
			assertFalse(form.hasExtra("com.evremex.hud.inspections.access_mode"));
			Thread.sleep(2); // no two made in one millisecond: their creation time tells them apart
		}
		FileCabinet.reset(); // read back what was saved
		ArrayList quick = FileCabinet.getInstance(landing).getQuick();
		assertEquals(3, quick.size());
		// The third one made has id 3 and is read back at index 2, so the saved order follows
		// creation.
		assertEquals(3, ((Inspection) quick.get(2)).getInspectionId());
	}

	@Test
	public void offlineOnlyTheQuickListAndANewQuickInspectionWork() throws Exception {
		LandingActivity landing = offline("jsmith", "inspect1");
		Fragment quickList = shown(landing);
		assertTrue(quickList instanceof CaseListFragment2);
		// Only positions 2 and 5 work offline. Every other pick shows the toast, keeps the same
		// fragment instance and closes the drawer.
		for (int pos : new int[] {0, 1, 3, 4}) {
			ShadowToast.reset();
			pick(landing, pos);
			assertEquals("That feature is not supported offline.", ShadowToast.getTextOfLatestToast());
			assertTrue(shown(landing) == quickList);
			assertFalse(landing.drawerLayout.isDrawerOpen(landing.drawerList));
		}
		pick(landing, 2);
		// Picking the quick list again replaces the fragment with a new instance of the same
		// class.
		assertTrue(shown(landing) instanceof CaseListFragment2 && shown(landing) != quickList);
		pick(landing, 5);
		assertEquals(InspectionActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void offlineAUserWhoMayOnlyLookStillCannotCreateQuickInspections() throws Exception {
		LandingActivity landing = offline("treader", "viewer3");
		pick(landing, 5);
		assertEquals("Your P260 user group cannot create quick inspections", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aUserWithoutWriteAccessIsToldSoForTheItemsThatWrite() throws Exception {
		LandingActivity landing = logIn("treader", "viewer3");
		// told is indexed by drawer position, with null where the item is allowed. The screen
		// changes exactly when no toast was shown.
		String[] told = {null, "Your P260 user group cannot save progress", "Your P260 user group cannot create quick inspections",
				null, "Your P260 user group cannot add inspections", "Your P260 user group cannot create quick inspections"};
		// The toast is reset before every pick, so a null read means this pick showed none.
		for (int pos = 5; pos >= 0; pos--) {
			ShadowToast.reset();
			Fragment before = shown(landing);
			pick(landing, pos);
			assertEquals(told[pos], ShadowToast.getTextOfLatestToast());
			assertEquals(told[pos] == null, shown(landing) != before);
		}
		// Neither refused quick-inspection item started a form or saved anything.
		assertNull(shadowOf(landing).getNextStartedActivity());
		assertTrue(FileCabinet.getInstance(landing).getQuick().isEmpty());

		CaseSearchResultsActivity results = results(landing);
		// Item 4 is refused on the results screen's drawer as well.
		pick(results, results.drawerList, 4);
		assertEquals(told[4], ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(results).getNextStartedActivity());
	}

	@Test
	public void backClosesAnOpenDrawerElseAsksToLogOut() throws Exception {
		LandingActivity landing = logIn("jsmith", "inspect1");
		// The drawer is open after login, so the first back only closes it. The latest dialog is
		// still the same object, which shows no logout dialog was added.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		landing.onBackPressed();
		assertFalse(landing.drawerLayout.isDrawerOpen(landing.drawerList));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == before);

		landing.onBackPressed();
		confirm();
		assertEquals(LoginActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Successfully logged out", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recentInspectionsListTheCasesOpenedLatelyUpToTheLimitAndOpenTheirCase() throws Exception {
		LandingActivity landing = logIn("jsmith", "inspect1");
		addRecent(1001, "1204 Mesquite Ln", null);
		addRecent(1002, "309 Pecan Grove Dr", null);
		InspectionCase latest = addRecent(1003, "77 Harbor View Rd", null);
		// The limit is stored as a string, and three cases are already recent when it is lowered.
		prefs().edit().putString("pref_recents_limit", "2").commit();
		pick(landing, 0);
		RecentInspectionsFragment recent = (RecentInspectionsFragment) shown(landing);
		ListView list = recent.getListView();
		assertEquals(2, list.getCount());
		// The cabinet's own recent list is cut to the limit, not only the rows on screen.
		assertEquals(2, FileCabinet.getInstance(landing).getRecent().size());
		View row = list.getAdapter().getView(0, null, list);
		// The case added last is shown first; its case number is "C" plus its property id.
		assertEquals("77 Harbor View Rd", text(row, R.id.inspectionListItemNameText));
		assertEquals("Case #C1003", text(row, R.id.inspectionListItemDateText));

		shadowOf(list).performItemClick(0);
		Intent next = shadowOf(landing).getNextStartedActivity();
		assertEquals(CaseScreenActivity.class.getName(), next.getComponent().getClassName());
		// The intent carries the case's id, the value addRecent returned.
		assertEquals(latest.getId(), next.getIntExtra("source_property", 0));

		// The lookup button swaps in the search screen and changes the title.
		recent.getView().findViewById(R.id.lookupButton).performClick();
		idle();
		assertEquals(CaseSearchFragment.class, shown(landing).getClass());
		assertEquals("Inspection Lookup", title(landing));
	}

	@Test
	public void withoutCasesOrNetworkTheRecentListSaysSoAndItsButtonStartsNew() throws Exception {
		LandingActivity landing = logIn("jsmith", "inspect1");
		// No network and no recent cases give the empty view, and its button changes to start a
		// new inspection.
		noNetwork();
		pick(landing, 0);
		RecentInspectionsFragment recent = (RecentInspectionsFragment) shown(landing);
		assertTrue(recent.getView().findViewById(android.R.id.empty).isShown());
		assertEquals("No recent inspections", text(recent.getView(), R.id.emptyInspectionListText));
		Button button = (Button) recent.getView().findViewById(R.id.lookupButton);
		assertEquals("Start New Inspection", button.getText().toString());
		button.performClick();
		idle();
		assertEquals(CaseListFragment2.class, shown(landing).getClass());
	}

	@Test
	public void inProgressListsTheCasesWithLocalInspectionsSortedAndPrunedAndOpensOne() throws Exception {
		LandingActivity landing = logIn("jsmith", "inspect1");
		// Three cases have a local inspection and 1002 has none, so three rows appear. They are
		// sorted by creation time: the 1.9e12 ms case first, then 2.0e12, then 2.1e12.
		InspectionCase second = addRecent(1001, "1204 Mesquite Ln", new Date(2000000000000L));
		addRecent(1002, "309 Pecan Grove Dr", null);
		InspectionCase first = addRecent(1003, "77 Harbor View Rd", new Date(1900000000000L));
		InspectionCase third = addRecent(1004, "5 Elm St", new Date(2100000000000L));
		pick(landing, 1);
		ListView list = ((CaseListFragment) shown(landing)).getListView();
		assertEquals(3, list.getCount());
		assertEquals("77 Harbor View Rd", text(list.getAdapter().getView(0, null, list), R.id.case_list_item_address));
		assertTrue(list.getAdapter().getItem(1) == second && list.getAdapter().getItem(2) == third);

		first.removeInspection((Inspection) first.getInspections().get(0)); // as deleting it on its case screen does
		pick(landing, 1);
		list = ((CaseListFragment) shown(landing)).getListView();
		assertEquals(2, list.getCount());
		// Once first is removed the rows are second and third, so row 1 opens third's case.
		shadowOf(list).performItemClick(1);
		Intent next = shadowOf(landing).getNextStartedActivity();
		assertEquals(CaseScreenActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(third.getId(), next.getIntExtra("source_property", 0));

		// the saved cases still flagged local, whose own files are gone
		for (String file : landing.fileList()) {
			if (file.contains("_localForCase_")) {
				landing.deleteFile(file);
			}
		}
		// After the reload the list has 3 rows again, even though the files matched by
		// _localForCase_ were deleted.
		FileCabinet.reset();
		pick(landing, 1);
		assertEquals(3, ((CaseListFragment) shown(landing)).getListView().getCount());
	}

	@Test
	public void anEmptyInProgressListOffersToAddAnInspection() throws Exception {
		LandingActivity landing = logIn("jsmith", "inspect1");
		pick(landing, 1);
		View view = shown(landing).getView();
		assertTrue(view.findViewById(android.R.id.empty).isShown());
		// The empty view's add button opens the search screen with the add argument set and the
		// "Add Inspection" title.
		assertEquals("No inspections in progress", text(view, R.id.empty_list_text_view));
		view.findViewById(R.id.empty_add_button).performClick();
		idle();
		Fragment search = shown(landing);
		assertEquals(CaseSearchFragment.class, search.getClass());
		assertTrue(search.getArguments().getBoolean("com.evremex.hud.inspections.case_search_add"));
		assertEquals("Add Inspection", title(landing));
	}

	@Test
	public void quickInspectionsOpenReadOnlyAndASelectionOfThemIsDeleted() throws Exception {
		LandingActivity landing = logIn("jsmith", "inspect1");
		for (int n = 0; n < 3; n++) {
			// Three quick inspections are made, getting ids 1, 2 and 3.
			pick(landing, 5);
			Thread.sleep(2); // as above
		}
		pick(landing, 2);
		ListView list = ((CaseListFragment2) shown(landing)).getListView();
		assertEquals(3, list.getCount());
		shadowOf(list).performItemClick(1);
		Intent form = shadowOf(landing).getNextStartedActivity();
		assertEquals(InspectionActivity.class.getName(), form.getComponent().getClassName());
		// Row 1 holds id 2. A saved quick inspection opens with access_mode 2 and no case.
		assertEquals(2, form.getIntExtra("com.evremex.hud.inspections.inspection_id", 0));
		assertEquals(2, form.getIntExtra("com.evremex.hud.inspections.access_mode", 0));
		assertEquals(-1, form.getIntExtra("source_property", 0));

		// The long press starts selection with row 0, and the click adds row 2, so 2 rows are
		// checked.
		longPress(list, 0);
		shadowOf(list).performItemClick(2);
		assertEquals(2, list.getCheckedItemCount());
		ArrayList<View> delete = new ArrayList<View>();
		// The delete action is found by its text, since it appears in the window only while rows
		// are selected.
		landing.getWindow().getDecorView().findViewsWithText(delete, "Delete", View.FIND_VIEWS_WITH_TEXT);
		delete.get(0).performClick();
		idle();
		assertEquals(1, list.getCount());
		FileCabinet.reset(); // read back what was saved
		ArrayList quick = FileCabinet.getInstance(landing).getQuick();
		assertEquals(1, quick.size());
		// Rows 0 and 2, ids 1 and 3, are deleted, which leaves id 2 in storage.
		assertEquals(2, ((Inspection) quick.get(0)).getInspectionId());
	}

	static void idle() {
		// Runs every task already due on the main looper without moving the clock forward; the
		// animation waits use idleFor instead.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in and out once online, then continues offline with no network. */
	private static LandingActivity offline(String user, String password) throws Exception {
		// The user first logs in online and logs out, confirming the dialog. The network is then
		// removed, and on a new login screen only the user name is typed before the offline button
		// is pressed.
		LandingActivity online = logIn(user, password);
		shadowOf(online).clickMenuItem(R.id.action_logout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		noNetwork();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.mUsernameField)).setText(user);
		login.findViewById(R.id.mOfflineButton).performClick();
		return follow(login, LandingActivity.class);
	}

	static void noNetwork() {
		// A null active network makes the device read as offline.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	static String title(LandingActivity landing) {
		return landing.getSupportActionBar().getTitle().toString();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The screen in the landing container, the only view there. */
	static Fragment shown(LandingActivity landing) {
		// Exactly one view in the container shows that the last replace left no second screen
		// behind.
		assertEquals(1, ((ViewGroup) landing.findViewById(R.id.homefragmentcontainer)).getChildCount());
		return landing.getSupportFragmentManager().findFragmentById(R.id.homefragmentcontainer);
	}

	/** Opens the drawer with the home button, as a person does, and taps the item. */
	static void pick(LandingActivity landing, int pos) {
		pick(landing, landing.drawerList, pos);
	}

	static void pick(Activity screen, ListView drawer, int pos) {
		// The home button opens and closes the drawer, so it is clicked only while the drawer is
		// hidden; clicking it on an open drawer would close it before the tap.
		if (!drawer.isShown()) {
			shadowOf(screen).clickMenuItem(android.R.id.home);
			idle();
		}
		shadowOf(drawer).performItemClick(pos);
		idle();
	}

	/** Presses the confirm button of the dialog shown last. */
	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Holds a finger on a row of the list until it counts as a long press. */
	static void longPress(ListView list, int position) {
		// getChildAt counts only visible rows, so the first visible position is subtracted from
		// the row's position.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		long down = SystemClock.uptimeMillis();
		// The touch lands 5 px below the row's top, inside the row, and stays still between the
		// down and up events.
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, row.getTop() + 5, 0));
		// A second of looper time passes the long-press timeout before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, row.getTop() + 5, 0));
		idle();
	}

	/** The case screen of a case opened from the search results. */
	static CaseScreenActivity caseScreen(Activity from) {
		// Each call adds case 1001 again and opens its case screen.
		InspectionCase opened = addRecent(1001, "1204 Mesquite Ln", null);
		return Robolectric.buildActivity(CaseScreenActivity.class,
				new Intent(from, CaseScreenActivity.class).putExtra("source_property", opened.getId())).setup().get();
	}

	/** The results of a search for the cases in Austin. */
	static CaseSearchResultsActivity results(Activity from) {
		return Robolectric.buildActivity(CaseSearchResultsActivity.class,
				new Intent(from, CaseSearchResultsActivity.class).putExtra("com.evremex.hud.inspections.saved_form_city", "Austin"))
				.setup().get();
	}

	/**
	 * A case as opening it from the search results keeps it (InspectionSearchFragment), with a local
	 * inspection created at the given time if one is given.
	 */
	static InspectionCase addRecent(int propertyId, String address, Date localCreated) {
		FileCabinet cabinet = FileCabinet.getInstance(RuntimeEnvironment.getApplication());
		// The case id comes from the cabinet's id counter, while the property id set next is the
		// one given by the caller.
		InspectionCase found = new InspectionCase(cabinet.nextInspectionId());
		found.setMyId(propertyId);
		found.setAddress(address);
		// The case number is "C" plus the property id; 1003 becomes "C1003".
		found.setCaseNumber("C" + propertyId);
		if (localCreated != null) {
			// The local inspection takes its number from its case and gets the given creation
			// time, which the in-progress list sorts by.
			Inspection local = new Inspection(found.nextInspectionNumber(), found);
			local.setCreationDate(localCreated);
			found.addInspection(local);
		}
		cabinet.addRecent(found);
		// The case is saved so that a reload after FileCabinet.reset still holds it.
		cabinet.saveRecentAndInProgress();
		return found;
	}
}
