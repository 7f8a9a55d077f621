/*
 * Sets up each Robolectric test. Before it, the app's static singletons are cleared, an
 * InspectionServer is started on a free port and its URL is written to the default preferences.
 * After it, AsyncTask's pool is drained before the server stops. The helpers drive the UI as a
 * user would: waitFor polls the main looper, follow builds the next started activity, and logIn
 * goes through the login screen. phone() registers a camera app and the Media provider, whose
 * static file list camera() reads to find where the app asked for a photo.
 */
package com.evremex.hud.inspections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Menu;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import com.evremex.hud.inspections.attachments.FileCabinet;
import com.evremex.hud.inspections.attachments.ImageUtils;
import com.evremex.hud.inspections.attachments.ServerApi;
import com.evremex.hud.server.InspectionServer;

/** Runs each test against a fresh server stand-in on 127.0.0.1, with the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {

	/**
	 * Fresh for each test; tests may stop it early or lock on it to hold its replies.
	 */
	protected InspectionServer server;

	@Before
	public void startServer() throws Exception {
		// the app's singletons outlive Robolectric's application between tests
		clearStatic(ServerApi.class, "instance", null);
		// unavailable goes back to false, so a lost connection in one test does not carry into the
		// next.
		clearStatic(ServerApi.class, "unavailable", false);
		clearStatic(ImageUtils.class, "instance", null);
		FileCabinet.reset();
		server = new InspectionServer();
		// Port 0 lets the system pick a free port; url() then gives the address the app is pointed
		// at.
		server.start(0);
		// commit() writes at once, so the URL is stored before any screen reads it.
		prefs().edit().putString("pref_server_url", server.url()).commit();
	}

	@After
	public void stopServer() throws Exception {
		// a screen's tasks still talking to the server finish first, so none waits on a stopped server
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Waits at most 10 s, idling the main looper each pass so tasks waiting on main-thread
		// work can finish.
		long end = System.currentTimeMillis() + 10000;
		while ((tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		server.stop();
	}

	/**
	 * Sets a private static field by reflection; value goes in as given, so a boolean field takes
	 * a boxed false.
	 */
	private static void clearStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Lets the main looper and the app's background tasks run until the condition holds (10 s at most). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Checks after every idle and fails with "timed out" once 10 s have passed; the 20 ms
		// sleep gives background threads time to run.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** The activity that the given one started last, created and resumed as Android would. */
	protected static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
		final Activity source = from;
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(source).getNextStartedActivity()) != null);
		// Fails with the started class's name as its message unless it is the expected type.
		assertTrue(next[0].getComponent().getClassName(), next[0].getComponent().getClassName().equals(type.getName()));
		// setup() creates, starts and resumes the activity.
		return Robolectric.buildActivity(type, next[0]).setup().get();
	}

	/** Logs in through the login screen, as a person would, and returns the screen it opened. */
	protected static LandingActivity logIn(String user, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.mUsernameField)).setText(user);
		((EditText) login.findViewById(R.id.mPasswordField)).setText(password);
		login.findViewById(R.id.mLoginButton).performClick();
		return follow(login, LandingActivity.class);
	}

	/** A phone: a camera, a camera app, mounted storage and the media store. */
	protected static void phone() {
		// Camera id 0 with default info.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "Camera";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Media is registered under the media store's authority, so the app's media store requests
		// reach it.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	protected static Menu menu(Activity activity) throws Exception {
		// Invalidating makes the menu be built again, so it shows the current state.
		activity.invalidateOptionsMenu();
		waitFor(() -> shadowOf(activity).getOptionsMenu() != null);
		return shadowOf(activity).getOptionsMenu();
	}

	/** Taps a menu item, which has to be on show. */
	protected static void tap(Activity activity, int item) throws Exception {
		Menu menu = menu(activity);
		// Fails unless the item is on show, so a hidden item is never tapped.
		assertTrue(menu.findItem(item).isVisible());
		menu.performIdentifierAction(item, 0);
	}

	/** The camera app: writes the picture to the file behind EXTRA_OUTPUT and answers OK; returns the file. */
	protected static File camera(Activity activity, int width, int height) throws Exception {
		IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
		Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The id at the end of the output URI indexes Media.files, which holds the path registered
		// for it.
		File photo = new File(Media.files.get((int) ContentUris.parseId(output)));
		writeJpeg(photo, width, height);
		// Answers with RESULT_OK and no data, since the picture is already in the file.
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
		return photo;
	}

	protected static void writeJpeg(File file, int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank bitmap of the given size, written as JPEG at quality 90.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** The device's media store: its files by id, with their paths in the _data column; scan_file adds one. */
	public static class Media extends ContentProvider {
		/**
		 * Static, so camera() can read what the provider added; a path's position is its id.
		 */
		static final ArrayList<String> files = new ArrayList<String>();
		/**
		 * Every cursor query returns is kept here.
		 */
		static final ArrayList<Cursor> cursors = new ArrayList<Cursor>();

		@Override
		public boolean onCreate() {
			// Both lists are cleared when the provider is created, so each registration starts
			// empty.
			files.clear();
			cursors.clear();
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
			cursors.add(cursor);
			// An id past the end yields an empty cursor, not an error.
			if (ContentUris.parseId(uri) < files.size()) {
				cursor.addRow(new Object[] {files.get((int) ContentUris.parseId(uri))});
			}
			return cursor;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// method is not checked: every call adds arg as a file and returns its URI under
			// EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, add(arg));
			return out;
		}

		static Uri add(String path) {
			files.add(path);
			// The id is the index: the first path added gets 0, the second 1.
			return ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), files.size() - 1);
		}

		@Override
		public String getType(Uri uri) {
			// Every URI reports image/jpeg.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// insert, delete and update all throw.
			throw new UnsupportedOperationException();
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			throw new UnsupportedOperationException();
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			throw new UnsupportedOperationException();
		}
	}
}
