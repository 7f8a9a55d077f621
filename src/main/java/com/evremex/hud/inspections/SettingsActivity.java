package com.evremex.hud.inspections;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Manages settings user interface
 */
public class SettingsActivity extends PreferenceActivity
	implements SharedPreferences.OnSharedPreferenceChangeListener {

	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Parent
		super.onCreate(savedInstanceState);
		// Load preferences from resource
		addPreferencesFromResource(R.xml.preferences);
	}

	/** {@inheritDoc} */
	@Override
	protected void onResume() {
		// Parent
		super.onResume();
		// Register as shared preference listener
		getPreferenceScreen().getSharedPreferences()
			.registerOnSharedPreferenceChangeListener(this);
	}

	/** {@inheritDoc} */
	@Override
	protected void onPause() {
		// Parent
		super.onPause();
		// Unregister as shared preference listener
		getPreferenceScreen().getSharedPreferences()
			.unregisterOnSharedPreferenceChangeListener(this);
	}

	/** Store per-user copies of changed preferences */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
		String key) {

		// Get active user to copy key store to
		String activeUser = PreferenceManager.getDefaultSharedPreferences(this)
			.getString("com.evremex.hud.mobinsp.activeuser", "");

		// Keep internal copies in case of log out/log in switches
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Each copy is keyed by the active user name followed by the preference key. For user ABC
		// that gives "ABCpref_inspector_name".
		SharedPreferences.Editor editor = prefs.edit();
		if (key.equals("pref_inspector_name")) {
			// An emptied name is not copied, so the user's last stored name stays.
			if (sharedPreferences.getString(key, "").length() > 0) {
				// The copy is stored upper-cased under US rules and trimmed.
				editor.putString(
					activeUser
						+ "pref_inspector_name",
					sharedPreferences.getString(key, "")
						.toUpperCase(Locale.US)
						.trim());
			}
		} else if (key.equals("pref_recents_limit")) {
			// Falls back to "20" when the preference has no value.
			editor.putString(
					activeUser
						+ "pref_recents_limit",
					sharedPreferences.getString(key, "20"));
		}
		// commit writes synchronously. The listener only runs between onResume and onPause.
		editor.commit();
	}

	/** {@inheritDoc} */
	@Override
	protected void onStart() {
		// Parent
		super.onStart();
		// Report screen to analytics tracker
		com.google.android.gms.analytics.Tracker tracker = ((HUDMobileInspectionsApp) getApplication())
			.getTracker();
		tracker.setScreenName(getString(R.string.hudmonitor_inspectionsettings_key));
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
	}
}
