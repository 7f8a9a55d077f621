/*
 * Exercises login, offline mode, re-login after a lapsed session and logout through Robolectric
 * against the shared server from Harness. Tests change the server's session lapse, stop it, or
 * hold its monitor, and they swap the connectivity shadow's active network, to force each branch.
 * After each action they check the resulting toasts, view states, started intents and ServerApi's
 * login flag. A lapsed session shows a login dialog on the current screen, which relogIn answers.
 * Three failed answers, cancelling, or a confirmed logout all end at LoginActivity.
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
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import com.evremex.hud.inspections.attachments.FileCabinet;
import com.evremex.hud.inspections.attachments.ServerApi;

/** Log in, work offline, log in again, log out. */
public class SessionTest extends Harness {

	@Test
	public void goodCredentialsOpenTheLandingScreen() throws Exception {
		// Logging in records the active user and the inspector's display name in shared
		// preferences.
		LandingActivity landing = logIn("jsmith", "inspect1");
		assertTrue(ServerApi.getInstance(landing).isLoggedIn());
		assertEquals("jsmith", prefs().getString("com.evremex.hud.mobinsp.activeuser", null));
		assertEquals("John Smith", prefs().getString("pref_inspector_name", null));
	}

	@Test
	public void failedLoginTellsAWrongPasswordFromAServerThatDoesNotAnswer() throws Exception {
		LoginActivity login = loginScreen("jsmith", "wrong");
		login.findViewById(R.id.mLoginButton).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Login failed\nInvalid username or password", ShadowToast.getTextOfLatestToast());
		// A rejected password is cleared from the field, and the offline hint stays hidden because
		// the server did answer.
		assertEquals("", text(login, R.id.mPasswordField));
		assertEquals(View.GONE, login.findViewById(R.id.mOfflineText).getVisibility());

		server.stop();
		type(login, R.id.mPasswordField, "inspect1");
		login.findViewById(R.id.mLoginButton).performClick();
		// With the server stopped the toast changes and the offline hint shows, so a wrong
		// password and an unreachable server are told apart.
		waitFor(() -> "Server is unavailable".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, login.findViewById(R.id.mOfflineText).getVisibility());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void withoutNetworkOnlyAUserWhoHasConnectedIsOfferedOfflineMode() throws Exception {
		// The current network info is kept so it can be restored after each offline step.
		NetworkInfo network = ((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		network().setActiveNetworkInfo(null);
		ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = first.get();
		assertEquals("No Network Connection\nSome functionality will be limited", ShadowToast.getTextOfLatestToast());
		assertFalse(login.findViewById(R.id.mLoginButton).isEnabled());
		assertEquals(View.GONE, login.findViewById(R.id.mOfflineButton).getVisibility());

		network().setActiveNetworkInfo(network);
		logIn("jsmith", "inspect1");
		network().setActiveNetworkInfo(null);
		// Once a user has logged in, a screen built without a network swaps the login button for
		// the offline one and locks the password field.
		ActivityController<LoginActivity> second = Robolectric.buildActivity(LoginActivity.class).setup();
		login = second.get();
		assertEquals(View.GONE, login.findViewById(R.id.mLoginButton).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.mOfflineButton).getVisibility());
		assertFalse(login.findViewById(R.id.mPasswordField).isEnabled());

		network().setActiveNetworkInfo(network); // back online when each screen shows again
		for (ActivityController<LoginActivity> screen : Arrays.asList(first, second)) {
			// Pause and resume make each screen check connectivity again, and with the network
			// back both return to the normal login form.
			login = screen.pause().resume().get();
			assertTrue(login.findViewById(R.id.mPasswordField).isEnabled());
			assertTrue(login.findViewById(R.id.mLoginButton).isShown() && login.findViewById(R.id.mLoginButton).isEnabled());
			assertEquals(View.GONE, login.findViewById(R.id.mOfflineButton).getVisibility());
		}
	}

	@Test
	public void cancelInTheProgressDialogAbortsTheLogin() throws Exception {
		LoginActivity login = loginScreen("jsmith", "inspect1");
		LoginFragment fragment = (LoginFragment) login.getSupportFragmentManager().findFragmentById(R.id.homefragmentcontainer);
		synchronized (server) { // the stand-in answers no request while this is held
			login.findViewById(R.id.mLoginButton).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			// The cancel click is handled while the server still cannot reply, so the abort
			// happens before any response.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Login aborted", ShadowToast.getTextOfLatestToast());
		// The task finishes only after the monitor is released, and even then no screen is
		// started.
		waitFor(() -> fragment.loginTask.getStatus() == AsyncTask.Status.FINISHED);
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void workOfflineLetsInOnlyAUserWhoHasLoggedInBefore() throws Exception {
		logIn("jsmith", "inspect1");
		network().setActiveNetworkInfo(null);
		// Offline login accepts only a username that has logged in before on this device.
		LoginActivity login = loginScreen("mgarcia", "");
		login.findViewById(R.id.mOfflineButton).performClick();
		assertEquals("Username must have previously logged in successfully to access offline mode",
				ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());

		type(login, R.id.mUsernameField, "jsmith");
		login.findViewById(R.id.mOfflineButton).performClick();
		LandingActivity landing = follow(login, LandingActivity.class);
		assertTrue(landing.getSupportFragmentManager().findFragmentById(R.id.homefragmentcontainer) instanceof CaseListFragment2);
	}

	@Test
	public void afterTheSessionLapsesTheSameUserGetsBackToWork() throws Exception {
		LandingActivity landing = lapsedLanding();
		// While the session has lapsed, settings starts nothing.
		shadowOf(landing).clickMenuItem(R.id.action_settings);
		assertNull(shadowOf(landing).getNextStartedActivity());

		relogIn(landing, "jsmith", "inspect1");
		assertTrue(ServerApi.getInstance(landing).isLoggedIn());
		shadowOf(landing).clickMenuItem(R.id.action_settings);
		assertEquals(SettingsActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void reloginAsAnotherUserAsksAgainAndCancelLogsOut() throws Exception {
		LandingActivity landing = lapsedLanding();
		// A different user in the re-login dialog is refused, the dialog stays open, and the
		// session stays logged out.
		relogIn(landing, "mgarcia", "inspect2");
		assertEquals("Username does not match current user\nPlease try again.", ShadowToast.getTextOfLatestToast());
		assertFalse(ServerApi.getInstance(landing).isLoggedIn());
		assertNull(shadowOf(landing).getNextStartedActivity());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertLoggedOut(landing);
	}

	@Test
	public void threeFailedReloginsLogOut() throws Exception {
		lapsedLanding();
		File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "2014-05-06 10-11-12_1.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		// A small JPEG gives the attachment a real file, so the pager has an image to show.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Inspection inspection = new Inspection(1, new InspectionCase(-1));
		inspection.getAttachments().add(new FileAttachment(Uri.fromFile(photo)));
		FileCabinet.getInstance(RuntimeEnvironment.getApplication()).setCurrent(inspection);
		AttachmentPagerActivity pager = Robolectric.buildActivity(AttachmentPagerActivity.class).setup().get();

		// The first wrong password keeps the pager open, and the third one logs out.
		relogIn(pager, "jsmith", "wrong");
		assertEquals("Login failed. Please try again\nInvalid username or password", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pager).getNextStartedActivity());
		relogIn(pager, "jsmith", "wrong");
		relogIn(pager, "jsmith", "wrong");
		assertLoggedOut(pager);
	}

	@Test
	public void logoutConfirmedEndsTheSessionAndCancelStays() throws Exception {
		LandingActivity landing = logIn("jsmith", "inspect1");
		shadowOf(landing).clickMenuItem(R.id.action_logout);
		// Cancelling the logout confirmation keeps the session, and the server still holds one.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(landing).getNextStartedActivity());
		assertEquals(1, sessionsOnServer());

		shadowOf(landing).clickMenuItem(R.id.action_logout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertLoggedOut(landing);
		// The logout request ends the server session asynchronously, so poll for the count to
		// reach zero.
		waitFor(() -> sessionsOnServer() == 0);
	}

	private static ShadowConnectivityManager network() {
		return shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE));
	}

	private static LoginActivity loginScreen(String user, String password) {
		// setup() runs the activity through create, start and resume, so the form is live before
		// it is typed into.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.mUsernameField, user);
		type(login, R.id.mPasswordField, password);
		return login;
	}

	private static void type(Activity activity, int field, String text) {
		((EditText) activity.findViewById(field)).setText(text);
	}

	private static String text(Activity activity, int field) {
		return ((EditText) activity.findViewById(field)).getText().toString();
	}

	/** The landing screen of a user whose session has lapsed by the time it shows. */
	private LandingActivity lapsedLanding() throws Exception {
		// A 1 ms lapse expires the session by the time the landing screen shows; it is then set to
		// 30 minutes (1,800,000 ms) so the re-login that follows lasts.
		server.setSessionLapse(1);
		LandingActivity landing = logIn("jsmith", "inspect1");
		server.setSessionLapse(30 * 60 * 1000L);
		return landing;
	}

	/** Answers the login dialog that the screen shows and waits for the login to end. */
	private static void relogIn(android.support.v4.app.FragmentActivity screen, String user, String password) throws Exception {
		// Waits until the login dialog fragment is present and no earlier login progress remains,
		// so the fields being filled belong to the current dialog.
		waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("logindialog") != null && screen.getSupportFragmentManager().findFragmentByTag("loginProgress") == null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.field_username)).setText(user);
		((EditText) dialog.findViewById(R.id.field_password)).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Returns only after the progress fragment is gone, when the login has succeeded or
		// failed.
		waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("loginProgress") == null);
	}

	private static void assertLoggedOut(Activity screen) throws Exception {
		// Every logout path starts LoginActivity, shows the logout toast and leaves ServerApi
		// logged out.
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Successfully logged out", ShadowToast.getTextOfLatestToast());
		assertFalse(ServerApi.getInstance(screen).isLoggedIn());
	}

	/** The sessions the server stand-in holds. */
	private int sessionsOnServer() throws Exception {
		// The server keeps its session map in a private field, so reflection reads it.
		Field field = server.getClass().getDeclaredField("sessions");
		field.setAccessible(true);
		// Reading under the server's monitor keeps the size from racing with request handling.
		synchronized (server) {
			return ((Map<?, ?>) field.get(server)).size();
		}
	}
}
