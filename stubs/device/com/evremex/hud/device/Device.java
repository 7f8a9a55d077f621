// Stand-in for the Android device: starts the app the way the launcher does, under Robolectric, with its main
// looper going, against the inspection server stand-in (stubs/server) on this machine. It writes a screenshot of
// the screen to target/screen.png and prints the texts on it. Run: mvn -q -B test -Dtest=Device
// A person's input on the first screen: -Dtype="viewId=text;viewId=text" then -Dtap=viewId; the screen that
// opens is shown the same way (target/screen2.png), with any toast.
package com.evremex.hud.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.evremex.hud.server.InspectionServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {

	@Test
	public void start() throws Exception {
		String data = System.getProperty("server.data");
		InspectionServer server = data == null ? new InspectionServer() : new InspectionServer(data);
		server.start(0);
		try {
			Context context = RuntimeEnvironment.getApplication();
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putString("pref_server_url", server.url()).commit();
			// the launcher's intent, as the home screen sends it
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			Class<? extends Activity> launcher =
					Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			show(activity, "target/screen.png");

			String tap = System.getProperty("tap");
			if (tap != null) {
				for (String entry : System.getProperty("type", "").split(";")) {
					if (entry.contains("=")) {
						// The text is set directly, with none of the key events, focus changes or
						// input method that a person's typing would bring.
						String[] pair = entry.split("=", 2);
						((TextView) view(activity, pair[0])).setText(pair[1]);
					}
				}
				view(activity, tap).performClick();
				Intent next = null;
				// Robolectric only records a started activity and does not launch it as a device
				// would, so this polls for it, or for a toast, at most 500 times 20 ms, about ten
				// seconds, idling the main looper each round so posted work runs.
				for (int i = 0; i < 500 && next == null && ShadowToast.getLatestToast() == null; i++) {
					Thread.sleep(20);
					shadowOf(Looper.getMainLooper()).idle();
					next = shadowOf(activity).getNextStartedActivity();
				}
				if (ShadowToast.getLatestToast() != null) {
					System.out.println("[Toast] " + ShadowToast.getTextOfLatestToast());
				}
				if (next != null) {
					Activity opened = Robolectric.buildActivity(
							Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
							.setup().get();
					shadowOf(Looper.getMainLooper()).idle();
					show(opened, "target/screen2.png");
				} else {
					show(activity, "target/screen2.png");
				}
			}
		} finally {
			server.stop();
		}
	}

	private static View view(Activity activity, String idName) {
		return activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
	}

	private static void show(Activity activity, String file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Showing " + activity.getClass().getName() + " (screenshot: " + file + ")");
		printTexts(root);
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String hint = text.getHint() == null ? "" : " (hint: " + text.getHint() + ")";
			System.out.println("[" + view.getClass().getSimpleName() + "] " + text.getText() + hint);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
