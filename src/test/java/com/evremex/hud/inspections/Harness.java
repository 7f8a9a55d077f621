package com.evremex.hud.inspections;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.evremex.hud.inspections.attachments.FileCabinet;
import com.evremex.hud.inspections.attachments.ImageUtils;
import com.evremex.hud.inspections.attachments.ServerApi;
import com.evremex.hud.server.InspectionServer;

/** Runs each test against a fresh server stand-in on 127.0.0.1, with the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {

	protected InspectionServer server;

	@Before
	public void startServer() throws Exception {
		// the app's singletons outlive Robolectric's application between tests
		clearStatic(ServerApi.class, "instance", null);
		clearStatic(ServerApi.class, "unavailable", false);
		clearStatic(ImageUtils.class, "instance", null);
		FileCabinet.reset();
		server = new InspectionServer();
		server.start(0);
		prefs().edit().putString("pref_server_url", server.url()).commit();
	}

	@After
	public void stopServer() throws Exception {
		// a screen's tasks still talking to the server finish first, so none waits on a stopped server
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 10000;
		while ((tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		server.stop();
	}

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
		assertTrue(next[0].getComponent().getClassName(), next[0].getComponent().getClassName().equals(type.getName()));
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
}
