/*
 * Hosts the landing screens in a sliding drawer layout, chooses the first fragment to show, and
 * handles logout. onCreate() builds the drawer toggle and menu list and opens the drawer on a
 * user's first run. It then adds one fragment to homefragmentcontainer only when the container is
 * empty, taking the offline list when the offline preference is set and otherwise the screen named
 * by the fragmenttoload extra. currentTitle is saved and restored across recreation, and homeTitle
 * is shown while the drawer is open. The back key closes the drawer or asks to confirm logout, and
 * onLogoutConfirmed() clears local state and returns to LoginActivity.
 */
package com.evremex.hud.inspections;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.evremex.hud.inspections.attachments.FileCabinet;
import com.evremex.hud.inspections.attachments.ServerApi;

/** Host activity for all landing screen fragments
 *  Manages sliding drawer for main menu
 *
 */
public class LandingActivity extends android.support.v7.app.ActionBarActivity implements LogoutListener {
	
	/** Sliding drawer container **/
	DrawerLayout drawerLayout;
	
	/** Sliding drawer menu list **/
	ListView drawerList;
	
	/** Drawer toggle for opening and closing sliding drawer **/
	private ActionBarDrawerToggle drawerToggle;
	
	/** Current open menu item name **/
	String currentTitle;
	
	/** Title shown while the sliding drawer is open **/
	String homeTitle;
	
	/** Sliding drawer menu string array **/
	private String[] menuTitles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_landing);
		
		currentTitle = getResources().getString(R.string.home_menu_title);
		homeTitle = getString(R.string.open_current_title);
		menuTitles = getResources().getStringArray(R.array.array_menu_array);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		
		drawerToggle = new DrawerToggle2(
				this,
				this,
				drawerLayout,
				R.drawable.ic_drawer,
				R.string.drawer_open,
				R.string.drawer_close);
		// Registering the toggle as the drawer listener lets it follow open and close events for
		// the home indicator.
		drawerLayout.setDrawerListener(drawerToggle);
		
		drawerList = (ListView) findViewById(R.id.left_drawer);
		
		drawerList.setAdapter(new ArrayAdapter<String>(this,
				R.layout.drawer_list_item, menuTitles));
		drawerList.setOnItemClickListener(new DrawerItemClickListener2(this));
		
		//app's first run, open the sliding menu
		SharedPreferences loginsPreferences = getPreferences(MODE_PRIVATE);
		// The first-run flag key is the active user name followed by "has_run", for example
		// "inspector1has_run", so each user on the device sees the drawer open on their first
		// launch.
		String activeUser = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getString("com.evremex.hud.mobinsp.activeuser",
						"");
		
		if (!loginsPreferences.getBoolean(activeUser + "has_run", false)) {
			drawerLayout.openDrawer(drawerList);
			getSupportActionBar().setTitle(homeTitle);
			
			// With readAgain set to true the defaults from R.xml.preferences are applied again,
			// filling any keys that have no value yet without overwriting values already stored.
			PreferenceManager.setDefaultValues(this, R.xml.preferences, true);
		}
		
		//always set the has ran to true
		SharedPreferences.Editor editRuns = loginsPreferences.edit();
		// The flag is written on every launch, so only the first launch for a user opens the
		// drawer.
		editRuns.putBoolean(activeUser+"has_run", true);
		editRuns.commit();
		
		Bundle savedBundle = getIntent().getExtras();
		
		FragmentManager fm = getSupportFragmentManager();
        Fragment homeFragment = fm.findFragmentById(R.id.homefragmentcontainer);
        
        // After recreation the fragment manager restores the previous fragment into the container,
        // and this check keeps a second one from being added on top.
        if (homeFragment == null) {
        	SharedPreferences prefs = PreferenceManager.
		            getDefaultSharedPreferences(getApplicationContext());
        	// The offline preference takes precedence over any fragmenttoload extra.
        	if (prefs.getBoolean("HUDMobileInspections_gone_offline", false)) {
        		getSupportActionBar().setTitle(R.string.view_offline);
        		CaseListFragment2 offlineFragment = CaseListFragment2.newInstance();
        		fm.beginTransaction()
                .add(R.id.homefragmentcontainer, offlineFragment)
                .commit();
        	} else if (savedBundle != null && savedBundle.getInt("fragmenttoload") > 0) {
        		// Only values above 0 reach this switch, so the default case covers 5 and above;
        		// for example 3 opens the search screen in open mode and 4 opens the same fragment
        		// in add mode.
        		switch (savedBundle.getInt("fragmenttoload", 0)) {
	        		case 1:
		        		getSupportActionBar().setTitle(R.string.recent_inspections_title);
		        		CaseListFragment caseListFragment = CaseListFragment.newInstance();
		        		fm.beginTransaction()
		                    .add(R.id.homefragmentcontainer, caseListFragment)
		                    .commit();
		    			break;
		    		case 2:
		    			getSupportActionBar().setTitle(R.string.view_offline);
		    			CaseListFragment2 offlineFragment = CaseListFragment2.newInstance();
		    			fm.beginTransaction()
		                    .add(R.id.homefragmentcontainer, offlineFragment)
		                    .commit();
		    			break;
		    		case 3:
		    			getSupportActionBar().setTitle(R.string.search_cases);
		    			CaseSearchFragment caseSearchFragment = CaseSearchFragment.newInstance(false);
		    			fm.beginTransaction()
		                    .add(R.id.homefragmentcontainer, caseSearchFragment)
		                    .commit();
		    			break;
		    		case 4:
		    			getSupportActionBar().setTitle(R.string.add_inspection);
		    			CaseSearchFragment addCaseSearchFragment = CaseSearchFragment.newInstance(true);
		    			fm.beginTransaction()
		                    .add(R.id.homefragmentcontainer, addCaseSearchFragment)
		                    .commit();
		    			break;
		    		default:
		    			getSupportActionBar().setTitle(R.string.home_menu_title);
                	    RecentInspectionsFragment recentCasesFragment = RecentInspectionsFragment.newInstance();
                	    fm.beginTransaction()
                        	.add(R.id.homefragmentcontainer, recentCasesFragment)
                        	.commit();
        		}
            } else {
                // No extras, or a fragmenttoload of 0 or less, lands on the recent inspections
                // screen.
                getSupportActionBar().setTitle(R.string.home_menu_title);
                RecentInspectionsFragment recentCasesFragment = RecentInspectionsFragment.newInstance();
                fm.beginTransaction()
                    .add(R.id.homefragmentcontainer, recentCasesFragment)
                    .commit();
            }
        }
        
		// Enabling the home button lets drawerToggle receive home taps through
		// onOptionsItemSelected().
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}
	
	/** standard back button event.  closes sliding menu if it's open
	 * otherwise it asks for logout confirmation
	 *  
	 */
	@Override
	public void onBackPressed() {
		// super is never called here, so the back key never finishes this activity directly.
		if(drawerLayout.isDrawerOpen(drawerList)){
			drawerLayout.closeDrawer(drawerList);
		} else {
			FragmentManager fm = getSupportFragmentManager();
			LogoutConfirmFragment logoutConfirm = new LogoutConfirmFragment();
			logoutConfirm.show(fm, "LogoutConfirmation");
		}
	}
	
	/** logs out when hard back and confirmation dialog confirm logout
	 * 
	 */
	@Override
	public final void onLogoutConfirmed() {
		// Follows the same logout steps as CaseSearchFragment.logout(), but with the application
		// context.
		FileCabinet.getInstance(getApplicationContext());
		FileCabinet.reset();
		ServerApi.getInstance(getApplicationContext()).logout();
		Toast.makeText(this, "Successfully logged out", Toast.LENGTH_SHORT).show();
		Intent loginIntent = new Intent(this, LoginActivity.class);
		loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(loginIntent);
	}
	
	/** {@inheritDoc}
	 * @see android.app.Activity#onPostCreate(android.os.Bundle)
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncing after onRestoreInstanceState() makes the indicator match whether the drawer was
		// left open.
		drawerToggle.syncState();
	}

	/** {@inheritDoc}
	 * @see android.app.Activity#onConfigurationChanged(
	 * android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged();
	}
	
	/** Ensures only available menu items are visible
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		//check if the drawer is open
		boolean drawerOpen = drawerLayout.isDrawerOpen(drawerList);
		// This activity inflates no menu itself, so these items exist only when the current
		// fragment inflated a menu holding them, such as CaseSearchFragment's R.menu.main; that is
		// why each one is null-checked.
		if (menu.findItem(R.id.settings_button) != null)
			menu.findItem(R.id.settings_button).setVisible(!drawerOpen);
		if (menu.findItem(R.id.help_button) != null)
			menu.findItem(R.id.help_button).setVisible(!drawerOpen);
		if (menu.findItem(R.id.logout_button) != null) {
			menu.findItem(R.id.logout_button).setVisible(!drawerOpen);
		}
	    return super.onPrepareOptionsMenu(menu);
	}

	/** {@inheritDoc}
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes taps on the home button to open or close the drawer.
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/** Save current open menu selection when entering background
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The title is stored before super so it goes into the same saved state bundle.
		outState.putString("previousopentitle", currentTitle);
		super.onSaveInstanceState(outState);
	}

	/** Restores the saved title and updates the action bar title
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		currentTitle = savedInstanceState.getString(
				"previousopentitle");
		
		// An open drawer keeps homeTitle, and a closed one shows the restored screen title.
		if (drawerLayout.isDrawerOpen(drawerList)) {
			getSupportActionBar().setTitle(homeTitle);
		} else {
			getSupportActionBar().setTitle(currentTitle);
		}
	}
	
	/** Enables Google Analytics
	 * @see android.app.Activity#onStart()
	 */
	@Override
    protected void onStart() {
		super.onStart();
        // Get tracker.
        com.google.android.gms.analytics.Tracker t = ((HUDMobileInspectionsApp) getApplication()).getTracker();
        // Each activity sends a screen view under its own screen name through the application's
        // shared tracker.
        t.setScreenName(getString(R.string.name_landing_activity));
        t.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }
}
