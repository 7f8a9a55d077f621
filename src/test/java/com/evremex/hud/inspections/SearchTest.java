/*
 * Drives the case-search screens end to end through Robolectric: a drawer click puts a
 * CaseSearchFragment in the landing screen, its fields are filled, and Search starts
 * CaseSearchResultsActivity, which loads results a page at a time. Each test logs in first, and
 * the helpers below then wait for the fragment, results screen or date dialog the previous step
 * produced. This way a search always starts from a form that is really showing. The tests check
 * what the results header and subtitle echo back, paging, failures, date pickers, case-number
 * formatting and how stored criteria are restored or reset.
 */
package com.evremex.hud.inspections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.evremex.hud.inspections.attachments.FileCabinet;

/** Search for cases from the drawer, page through the results and open a found case. */
public class SearchTest extends Harness {

	/** Opens drawer item 3 (search) or 4 (add) on the landing screen. */
	private static CaseSearchFragment openSearch(LandingActivity landing, int item) throws Exception {
		((ListView) landing.findViewById(R.id.left_drawer)).performItemClick(null, item, item);
		// The search screen loads asynchronously, so poll until the home container holds a
		// CaseSearchFragment before casting it on the next line.
		waitFor(() -> landing.getSupportFragmentManager().findFragmentById(R.id.homefragmentcontainer) instanceof CaseSearchFragment);
		return (CaseSearchFragment) landing.getSupportFragmentManager().findFragmentById(R.id.homefragmentcontainer);
	}

	/** Presses Search and waits for the first page (or its failure) on the results screen. */
	private static CaseSearchResultsActivity search(LandingActivity landing) throws Exception {
		landing.findViewById(R.id.search_button).performClick();
		// The results open as a separate activity started from the landing screen, so the test
		// follows that started intent to get the live instance.
		CaseSearchResultsActivity results = follow(landing, CaseSearchResultsActivity.class);
		// The progress view hides both when the first page arrives and when it fails, so the
		// failure test can use this helper too.
		waitFor(() -> !results.findViewById(R.id.searchlist_loadingProgress).isShown());
		return results;
	}

	private static String text(CaseSearchResultsActivity results, int id) {
		return ((TextView) results.findViewById(id)).getText().toString();
	}

	/** Opens a date button's picker and returns its dialog. */
	private static AlertDialog pick(Button button) throws Exception {
		// The picker dialog shows asynchronously after the click, so poll until the latest dialog
		// exists and is showing.
		button.performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	/** Presses a dialog button and lets its click run. */
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs the click's posted work on the main looper so the button text or field change is
		// visible when this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void searchFindsCasesPageByPageAndBackReturns() throws Exception {
		LandingActivity landing = logIn("jsmith", "inspect1");
		// Drawer item 3 opens the search form, and a one-letter city gives a query with twelve
		// matches, more than one page holds.
		openSearch(landing, 3).cityField.setText("a");
		CaseSearchResultsActivity results = search(landing);

		assertEquals("a", text(results, R.id.insp_searchheader_city));
		assertEquals(View.GONE, results.findViewById(R.id.insp_searchlabel_address).getVisibility());
		// The first page holds 10 of the 12 matches, which leaves a second page for the scroll
		// below to fetch.
		assertEquals("Displaying 10 of 12", results.getSupportActionBar().getSubtitle());
		// another search while these results stay open keeps its own list
		openSearch(landing, 3).cityField.setText("Dallas");
		assertEquals("Displaying 1 of 1", search(landing).getSupportActionBar().getSubtitle());
		ListView list = (ListView) results.findViewById(android.R.id.list);
		// Selecting the second-to-last row brings the list near its end, which is what makes it
		// request the next page.
		list.setSelection(list.getCount() - 2);
		// Advances the main looper clock so the scroll handling that triggers the next-page load
		// runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		waitFor(() -> "Displaying 12 of 12".equals(results.getSupportActionBar().getSubtitle()));
		// Two leading rows, the twelve cases and one trailing footer; the next test reads the
		// first case at child 2, after those two leading rows.
		assertEquals(2 + 12 + 1, list.getCount());
		assertEquals(View.GONE, ((InspectionSearchFragment) results.getSupportFragmentManager().findFragmentById(R.id.content_frame))
				.footerProgress.getVisibility());

		results.findViewById(R.id.searchlist_back_button).performClick();
		assertTrue(results.isFinishing());
	}

	@Test
	public void filtersNarrowTheSearchAndAFoundCaseOpens() throws Exception {
		LandingActivity landing = logIn("jsmith", "inspect1");
		CaseSearchFragment form = openSearch(landing, 3);
		form.categorySpinner.setSelection(3);
		form.typeSpinner.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Choosing a type after a category resets the category to position 0 and locks it, so the
		// two filters never combine.
		assertEquals(0, form.categorySpinner.getSelectedItemPosition());
		assertFalse(form.categorySpinner.isEnabled());
		form.typeSpinner.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Going back to type position 0 unlocks the category again, so the category set below is
		// accepted.
		assertTrue(form.categorySpinner.isEnabled());
		form.stateSpinner.setSelection(46);
		form.statusSpinner.setSelection(1);
		form.categorySpinner.setSelection(3);
		form.inspStatusSpinner.setSelection(2);
		CaseSearchResultsActivity results = search(landing);

		assertEquals("TX", text(results, R.id.insp_searchheader_state));
		assertEquals("Active", text(results, R.id.insp_searchheader_casestatus));
		assertEquals("Condo", text(results, R.id.insp_searchheader_category));
		assertEquals("Approved", text(results, R.id.insp_searchheader_inspectionstatus));
		assertEquals("Displaying 1 of 1", results.getSupportActionBar().getSubtitle());
		ListView list = (ListView) results.findViewById(android.R.id.list);
		// Child 2 is the first case row, after the two leading list rows.
		assertEquals("481-604417",
				((TextView) list.getChildAt(2).findViewById(R.id.case_control_number)).getText());

		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent open = shadowOf(results).getNextStartedActivity();
		assertEquals(CaseScreenActivity.class.getName(), open.getComponent().getClassName());
		// Opening a case records it first in the cabinet's recent list, so the test can compare
		// the intent against that stored case.
		InspectionCase opened = (InspectionCase) FileCabinet.getInstance(results).getRecent().get(0);
		assertEquals("481-604417", opened.getCaseNumber());
		assertEquals(opened.getId(), open.getIntExtra("source_property", -1));
		// Criteria left unset (type, created-from) travel as empty strings, while the chosen
		// category and inspection status are passed on to the case screen.
		assertEquals("", open.getStringExtra("com.evremex.hud.inspections.saved_form_type"));
		assertEquals("Condo", open.getStringExtra("com.evremex.hud.inspections.saved_form_category"));
		assertEquals("Approved", open.getStringExtra("com.evremex.hud.inspections.saved_form_inspstatus"));
		assertEquals("", open.getStringExtra("com.evremex.hud.inspections.saved_form_createdfrom"));
	}

	@Test
	public void anEmptySearchSaysSo() throws Exception {
		LandingActivity landing = logIn("jsmith", "inspect1");
		openSearch(landing, 3).zipcodeField.setText("00000");
		CaseSearchResultsActivity results = search(landing);

		// With zero matches the empty layout shows, yet the header still echoes the criteria and
		// the subtitle reads 0 of 0.
		assertTrue(results.findViewById(R.id.search_emptyLayout).isShown());
		assertEquals("00000", text(results, R.id.insp_searchheading_zipcode));
		assertEquals("Displaying 0 of 0", results.getSupportActionBar().getSubtitle());
	}

	@Test
	public void searchFailuresAreShown() throws Exception {
		LandingActivity landing = logIn("jsmith", "inspect1");
		openSearch(landing, 3);
		// A lapse of 0 ms plus the short sleep makes the session already expired when the search
		// request reaches the server.
		server.setSessionLapse(0);
		Thread.sleep(5);
		search(landing);
		assertEquals("Search failed\nSession expired. Please log in again",
				ShadowToast.getTextOfLatestToast());

		// The lapse is raised again so the fresh login below keeps its session, and the only
		// failure left is the stopped server.
		server.setSessionLapse(60000);
		landing = logIn("jsmith", "inspect1");
		openSearch(landing, 3);
		server.stop();
		search(landing);
		assertEquals("Connection was lost. Please go back and retry search.",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachDatePickerShowsItsTitleAndItsClearClears() throws Exception {
		LandingActivity landing = logIn("jsmith", "inspect1");
		CaseSearchFragment form = openSearch(landing, 3);
		AlertDialog dialog = pick(form.createdFromButton);
		assertEquals("Created From", title(dialog));
		((DatePicker) dialog.findViewById(R.id.picker)).updateDate(2025, 9, 1);
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Oct 1, 2025", form.createdFromButton.getText().toString());
		dialog = pick(form.createdFromButton);
		// Reopening starts the picker at the date the button already holds, not at today.
		assertEquals(1, ((DatePicker) dialog.findViewById(R.id.picker)).getDayOfMonth());
		assertEquals("Clear", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// The negative button is labelled Clear and empties the button, so the criterion is
		// dropped from the search.
		press(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("", form.createdFromButton.getText().toString());
		assertEquals("Created To", title(pick(form.createdToButton)));
	}

	@Test
	public void theAddButtonOfTheEmptyInProgressListFindsPropertiesByDueDate() throws Exception {
		LandingActivity landing = logIn("jsmith", "inspect1");
		((ListView) landing.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
		// Drawer item 1 shows the in-progress list, whose empty state offers an add button once it
		// has loaded.
		waitFor(() -> landing.findViewById(R.id.empty_add_button) != null
				&& landing.findViewById(R.id.empty_add_button).isShown());
		landing.findViewById(R.id.empty_add_button).performClick();
		waitFor(() -> landing.getSupportFragmentManager().findFragmentById(R.id.homefragmentcontainer) instanceof CaseSearchFragment);
		CaseSearchFragment form = (CaseSearchFragment) landing.getSupportFragmentManager().findFragmentById(R.id.homefragmentcontainer);
		// Opened from the add button, the form hides type, inspection status and created-from,
		// leaving due-date criteria.
		assertFalse(form.typeSpinner.isShown() || form.inspStatusSpinner.isShown()
				|| form.createdFromButton.isShown());

		AlertDialog dialog = pick(form.dueFromButton);
		assertEquals("Due From", title(dialog));
		((DatePicker) dialog.findViewById(R.id.picker)).updateDate(2025, 11, 1);
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		dialog = pick(form.dueToButton);
		assertEquals("Due To", title(dialog));
		((DatePicker) dialog.findViewById(R.id.picker)).updateDate(2025, 11, 5);
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		CaseSearchResultsActivity results = search(landing);

		assertEquals("Dec 1, 2025", text(results, R.id.insp_searchheader_duefrom));
		// This mode shows no case-status row in the results header.
		assertEquals(View.GONE, results.findViewById(R.id.insp_searchlabel_casestatus).getVisibility());
		assertEquals("Displaying 2 of 2", results.getSupportActionBar().getSubtitle());
	}

	@Test
	public void caseNumberGetsItsDashAsTypedAndOnLeaving() throws Exception {
		LandingActivity landing = logIn("jsmith", "inspect1");
		EditText caseNumber = openSearch(landing, 3).caseNumberField;
		caseNumber.setText("12345");
		shadowOf(Looper.getMainLooper()).idle();
		// The dash goes in after the third digit while typing.
		assertEquals("123-45", caseNumber.getText().toString());
		// The cursor is moved to the end of the reformatted text, past the inserted dash (6
		// characters).
		assertEquals(6, caseNumber.getSelectionEnd());
		// A dash in the wrong place is moved at once, without idling the looper.
		caseNumber.setText("1-2345");
		assertEquals("123-45", caseNumber.getText().toString());
		// Losing focus runs the formatter again, and already formatted text stays unchanged.
		caseNumber.getOnFocusChangeListener().onFocusChange(caseNumber, false);
		assertEquals("123-45", caseNumber.getText().toString());
	}

	@Test
	public void criteriaAreKeptPerUserUntilReset() throws Exception {
		LandingActivity landing = logIn("jsmith", "inspect1");
		CaseSearchFragment form = openSearch(landing, 3);
		form.addressField.setText("Mesquite");
		form.stateSpinner.setSelection(46);
		((ListView) landing.findViewById(R.id.left_drawer)).performItemClick(null, 0, 0);
		// Leaving through drawer item 0 and coming back restores the typed address and chosen
		// state.
		form = openSearch(landing, 3);
		assertEquals("Mesquite", form.addressField.getText().toString());
		assertEquals(46, form.stateSpinner.getSelectedItemPosition());

		// Criteria are stored per user, so a second user starts with an empty form.
		LandingActivity other = logIn("mgarcia", "inspect2");
		assertEquals("", openSearch(other, 3).addressField.getText().toString());

		landing = logIn("jsmith", "inspect1");
		form = openSearch(landing, 3);
		assertEquals("Mesquite", form.addressField.getText().toString());
		// Clear empties the text fields and puts the spinners back to position 0.
		landing.findViewById(R.id.clear_button).performClick();
		assertEquals("", form.addressField.getText().toString());
		assertEquals(0, form.stateSpinner.getSelectedItemPosition());
	}
}
