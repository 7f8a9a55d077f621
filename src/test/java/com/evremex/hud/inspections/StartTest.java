/*
 * Resolves the package's launcher intent, checks that it names LoginActivity, then runs that
 * activity through Robolectric's full startup and checks the first screen's fragment, fields,
 * buttons and version label.
 */
package com.evremex.hud.inspections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts, as the launcher starts it, on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensTheLoginScreen() {
		Context context = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage gives null when the manifest declares no launcher activity, so
		// the next line would then fail with a NullPointerException rather than an assertion.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

		// setup() runs create, start, post-create, resume and visible in turn, so the login
		// fragment and its views exist and are attached before the checks.
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();

		assertTrue(activity.getApplication() instanceof HUDMobileInspectionsApp);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.homefragmentcontainer) instanceof LoginFragment);
		assertTrue(activity.findViewById(R.id.mUsernameField).isShown());
		assertTrue(activity.findViewById(R.id.mPasswordField) instanceof EditText);
		Button login = (Button) activity.findViewById(R.id.mLoginButton);
		assertTrue(login.isShown() && login.isEnabled());
		assertEquals(View.GONE, activity.findViewById(R.id.mOfflineButton).getVisibility());
		assertEquals("v1.0", ((TextView) activity.findViewById(R.id.mVersionLabel)).getText().toString());
	}
}
