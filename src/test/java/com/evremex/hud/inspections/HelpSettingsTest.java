/*
 * Drives the three landing lists' option menus, the settings screen and the help screen, reusing
 * the drawer, confirm and idle helpers from LandingTest. A test logs in, picks a drawer item, then
 * calls tapMenu, which builds a fresh menu from the current screen and its fragments and selects
 * one item. set must run while a SettingsActivity is open: it clicks a preference row, types into
 * that preference's editor and confirms the dialog. The help test lets the looper run for a second
 * and draws the window, so that smooth scrolls and section animations finish before positions are
 * read.
 */
package com.evremex.hud.inspections;

import static com.evremex.hud.inspections.LandingTest.confirm;
import static com.evremex.hud.inspections.LandingTest.idle;
import static com.evremex.hud.inspections.LandingTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The lists' menus, the settings and the help screen. */
public class HelpSettingsTest extends Harness {

	@Test
	public void eachListsMenuOpensTheSettingsAndAsksBeforeLoggingOut() throws Exception {
		LandingActivity landing = logIn("jsmith", "inspect1");
		// Row pos holds the settings and logout ids of the menu shown while drawer item pos is
		// open. Each list screen uses its own ids, so the table is indexed by the same pos that
		// pick takes.
		int[][] items = {{R.id.action_settings, R.id.action_logout}, {R.id.menu_item_settings, R.id.menu_item_logout},
				{R.id.menuSettingsOption, R.id.menuLogout}};
		for (int pos = 0; pos < 3; pos++) {
			pick(landing, pos);
			tapMenu(landing, items[pos][0]);
			follow(landing, SettingsActivity.class);
			tapMenu(landing, items[pos][1]);
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(ask.isShowing());
			// The first two logout dialogs are cancelled, to show that the negative button only
			// closes the dialog. The third is left open and is confirmed after the loop.
			if (pos < 2) {
				ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
				idle();
				assertFalse(ask.isShowing());
			}
		}
		// confirm presses the positive button of the latest dialog, which is the logout dialog
		// left open at pos 2.
		confirm();
		assertEquals(LoginActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Successfully logged out", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsKeepTheInspectorNameAndRecentsLimitForTheUser() throws Exception {
		LandingActivity landing = logIn("jsmith", "inspect1");
		pick(landing, 0);
		tapMenu(landing, R.id.action_settings);
		SettingsActivity settings = follow(landing, SettingsActivity.class);
		// The name preference already holds the logged-in user's name before anything is typed.
		assertEquals("John Smith", ((EditTextPreference) settings.findPreference("pref_inspector_name")).getText());

		set(settings, 0, " jane doe ");
		set(settings, 1, "5");
		// One entry typed updates two keys. The shared key keeps the text exactly as typed, spaces
		// included. The key prefixed with the user name gets a copy that is trimmed and
		// upper-cased.
		assertEquals(" jane doe ", prefs().getString("pref_inspector_name", null));
		assertEquals("JANE DOE", prefs().getString("jsmithpref_inspector_name", null));
		// The recents limit is saved only under the user-prefixed key, and it is stored as a
		// string.
		assertEquals("5", prefs().getString("jsmithpref_recents_limit", null));

		set(settings, 0, ""); // an emptied name keeps the user's copy
		// An empty entry clears the shared key, while the user's copy keeps the last name that was
		// not empty.
		assertEquals("", prefs().getString("pref_inspector_name", null));
		assertEquals("JANE DOE", prefs().getString("jsmithpref_inspector_name", null));
	}

	@Test
	public void helpScrollsToThePartOfTheListItCameFromItsSectionsCloseAndOpenAndAboutShows() throws Exception {
		LandingActivity landing = logIn("jsmith", "inspect1");
		int[] helpItems = {R.id.action_help, R.id.menu_item_list_help, R.id.menuHelp};
		// These are the rows the help screen should scroll to for each list. Entry 0 stands for
		// the top of the screen, so no view is looked up for the first list.
		int[] parts = {0, R.id.row_a2, R.id.row_a3};
		HelpActivity help = null;
		for (int pos = 0; pos < 3; pos++) {
			pick(landing, pos);
			tapMenu(landing, helpItems[pos]);
			help = follow(landing, HelpActivity.class);
			// The second of idling runs the posted scroll request; draw then lets the smooth
			// scroll reach its target.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			draw(help);
			// For pos 0 the expected scroll is 0. For the other lists it is the top of that list's
			// row, so the row must start at the top of the ScrollView.
			int top = pos == 0 ? 0 : help.findViewById(parts[pos]).getTop();
			assertEquals(top, ((ScrollView) help.findViewById(R.id.scrollview_help)).getScrollY());
		}

		// After the loop, help is the screen opened from pos 2, which is the one scrolled to
		// row_a3.
		ViewGroup row = (ViewGroup) help.findViewById(R.id.row_a3);
		// The header must be child 0 of the row and the details child 1; the header is what
		// toggles the section.
		ViewGroup header = (ViewGroup) row.getChildAt(0);
		View details = row.getChildAt(1);
		assertTrue(details.isShown());
		header.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(details.isShown());
		// The header's arrow follows the state: the down arrow while the section is closed, the up
		// arrow while it is open.
		assertEquals(R.drawable.dn_arrow, arrow(header));
		header.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// A height above 0 shows that the opening animation has finished, not only that the view
		// was made visible.
		assertTrue(details.isShown() && details.getHeight() > 0);
		assertEquals(R.drawable.up_arrow, arrow(header));

		tapMenu(help, R.id.mOptionsAbout);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("About", shadowOf(about).getTitle().toString());
		confirm();
		assertFalse(about.isShowing());
	}

	/** Taps an item of the screen's options menu, as the screen and its fragments build it. */
	static void tapMenu(Activity screen, int id) {
		// A new RoboMenu on every call means the items reflect the screen's state at this moment,
		// including items its fragments add.
		Menu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		screen.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findItem(id);
		// Selecting a hidden item would prove nothing, so the test fails first if the screen hides
		// the item.
		assertTrue(item.isVisible());
		screen.onOptionsItemSelected(item);
		// Runs the work the selection posted, such as starting a screen or showing a dialog,
		// before the caller checks for it.
		idle();
	}

	/** Taps a setting, types the value and presses OK. */
	static void set(SettingsActivity settings, int index, String value) {
		// index serves both as the row in the list and as the position in the preference screen.
		// The preferences must therefore sit at the top level, with no rows before them.
		shadowOf(settings.getListView()).performItemClick(index);
		((EditTextPreference) settings.getPreferenceScreen().getPreference(index)).getEditText().setText(value);
		// Pressing OK on the preference dialog is what saves the value; typed text alone is not
		// stored.
		confirm();
	}

	/** Draws the screen as a device does each frame; a smooth scroll moves on when drawn. */
	static void draw(Activity screen) {
		View root = screen.getWindow().getDecorView();
		// The bitmap takes the decor view's size, so the window must already be laid out:
		// Bitmap.createBitmap rejects a width or height of zero.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/**
	 * Returns the resource id the last child's drawable was loaded from. The arrow must therefore
	 * be an ImageView placed last in the header.
	 */
	static int arrow(ViewGroup header) {
		return shadowOf(((ImageView) header.getChildAt(header.getChildCount() - 1)).getDrawable()).getCreatedFromResId();
	}
}
