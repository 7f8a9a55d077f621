/*
 * Hosts the login screen, adding a LoginFragment only when the container is empty, and reports the
 * screen to analytics when Google Play services are available.
 */
package com.evremex.hud.inspections;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/** Host activity for the {@link LoginFragment}
 *
 */
public class LoginActivity extends android.support.v7.app.ActionBarActivity {	

	/** {@inheritDoc}
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		// Below Honeycomb the support action bar is hidden on this screen.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			getSupportActionBar().hide();
		}

		FragmentManager fm = getSupportFragmentManager();
		Fragment loginFragment = fm.findFragmentById(R.id.homefragmentcontainer);
		// On recreation the restored fragment is reused instead of adding a second one.
		if (loginFragment == null) {
			loginFragment = new LoginFragment();
			fm.beginTransaction()
				.add(R.id.homefragmentcontainer, loginFragment)
				.commit();
		}
	}
	
	/** Associates activity with Google Analytics
	 * @see android.app.Activity#onStart()
	 */
	@Override
    protected void onStart() {
		super.onStart();
		
		//check that google play services is available
		if (com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) 
				!= 0) {
			 // Any result other than 0, which is ConnectionResult.SUCCESS, opts the app out of
			 // analytics instead of sending a screen view.
			 com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).setAppOptOut(true); 
		} else {
			// Get tracker.
	        com.google.android.gms.analytics.Tracker t = ((HUDMobileInspectionsApp) getApplication()).getTracker();
	        t.setScreenName(getString(R.string.name_login_activity));
	        t.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
		}
    }
}
