package com.evremex.hud.inspections;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.z;

/** Host activity for the {@link LoginFragment}
 *
 */
public class LoginActivity extends android.support.v7.a.f {	

	/** {@inheritDoc}
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		// This applies only below API level 11.
		if (Build.VERSION.SDK_INT < 11) {
			f().g();
		}

		z fm = e();
		// An existing fragment is reused so that recreation does not add a second LoginFragment.
		Fragment loginFragment = fm.a(R.id.homefragmentcontainer);
		if (loginFragment == null) {
			loginFragment = new LoginFragment();
			fm.a()
				.a(R.id.homefragmentcontainer, loginFragment)
				.b();
		}
	}
	
	/** Associates activity with Google Analytics
	 * @see android.app.Activity#onStart()
	 */
	@Override
    protected void onStart() {
		super.onStart();
		
		//check that google play services is available
		if (com.google.android.gms.common.c.a(this) 
				!= 0) {
			 com.google.android.gms.b.c.a(this).b(true); 
		} else {
			// Get tracker.
	        com.google.android.gms.b.k t = ((HUDMobileInspectionsApp) getApplication()).getTracker();
	        t.a(getString(R.string.name_login_activity));
	        t.a(new com.google.android.gms.b.e().a());
		}
    }
}
