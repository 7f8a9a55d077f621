/*
 * Hosts inspection search results: the same drawer layout and list as the case screen, and an
 * InspectionSearchFragment built from all of the intent's extras. The drawer toggle is synced with
 * lifecycle and configuration events and handles Home taps. The title is switched between the
 * general and search titles. Back first cancels an in-flight search, and logout resets FileCabinet
 * and the server session before returning to login.
 */
package com.evremex.hud.inspections;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evremex.hud.inspections.attachments.FileCabinet;
import com.evremex.hud.inspections.attachments.ServerApi;

public class CaseSearchResultsActivity extends android.support.v7.app.ActionBarActivity implements LogoutListener {

    DrawerLayout drawerLayout;
    ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;

    private String[] menuTitles;
    String searchTitle;
    String defaultTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_casescreen);

        // Title used when the drawer is closed after recreation.
        searchTitle = getResources().getString(R.string.search_results_title);
        defaultTitle = getString(R.string.inspection_screen);

        menuTitles = getResources().getStringArray(R.array.menu_titles);

        drawerLayout = (DrawerLayout) findViewById(R.id.case_drawer_layout);
        // Uses DrawerToggle and DrawerItemClickListener, not the case screen's variants.
        drawerToggle = new DrawerToggle(
                this,                       /* host Activity */
                this,                       /* host Activity */
                drawerLayout,               /* DrawerLayout object */
                R.drawable.ic_drawer,       /* nav drawer icon to replace 'Up' caret */
                R.string.drawer_open,       /* "open drawer" description */
                R.string.drawer_close       /* "close drawer" description */
                );
        drawerLayout.setDrawerListener(drawerToggle);

        // Set the list's click listener
        drawerList = (ListView) findViewById(R.id.case_left_drawer);
        drawerList.setAdapter(
                new ArrayAdapter(
                        this,
                        R.layout.case_drawer_list_item,
                        menuTitles)
        );
        drawerList.setOnItemClickListener(
                new DrawerItemClickListener(this)
        );

        if (drawerLayout.isDrawerOpen(drawerList)) {
            getSupportActionBar().setTitle(defaultTitle);
        }
        android.support.v4.app.FragmentManager   mgr = getSupportFragmentManager();

        // Only added when the frame is empty, since the manager restores the fragment after
        // recreation.
        if (mgr.findFragmentById(R.id.content_frame) == null) {
            // Passes every intent extra through; the bundle is null if the intent has none.
            InspectionSearchFragment caseFragment = InspectionSearchFragment.newInstance(getIntent().getExtras());
            mgr
                    .beginTransaction()
                    .add(R.id.content_frame, caseFragment)
                    .commit();
        }

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the indicator after restore so it reflects the drawer's actual state.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Nothing is saved here, so the title is chosen only from whether the drawer is open.
        if (drawerLayout.isDrawerOpen(drawerList)) {
            getSupportActionBar().setTitle(defaultTitle);
        } else {
            getSupportActionBar().setTitle(searchTitle);
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        Fragment searchFrag = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Only an InspectionSearchFragment has a search to cancel; any other fragment goes
        // straight to default back.
        if (searchFrag instanceof InspectionSearchFragment) {
            ((InspectionSearchFragment)searchFrag).cancelSearch();
        }
        super.onBackPressed();
    }

    @Override
    public final void onLogoutConfirmed() {
        Toast.makeText(this, "Successfully logged out", Toast.LENGTH_SHORT).show();
        FileCabinet.getInstance(this.getApplicationContext());
        FileCabinet.reset();
        ServerApi.getInstance(this.getApplicationContext()).clearSession();
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TOP drops activities above an existing login screen, so back cannot return to the
        // results.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        HUDMobileInspectionsApp app = (HUDMobileInspectionsApp) getApplication();
        Tracker t = app.getTracker();
        t.setScreenName(getString(R.string.search_results_screen));
        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

}
