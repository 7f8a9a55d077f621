/*
 * Hosts the case screen: a navigation drawer whose items come from a string array, plus a
 * CaseScreenFragment in the content frame, built from a source value and five saved search form
 * strings copied out of the intent. A drawer toggle is kept in sync with lifecycle and
 * configuration events and consumes Home taps. The action bar title is swapped depending on
 * whether the drawer is open, and the last title is carried across recreation. Logout resets
 * FileCabinet and the server session, then returns to login.
 */
package com.evremex.hud.inspections;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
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

public class CaseScreenActivity extends android.support.v7.app.ActionBarActivity implements LogoutListener {

    DrawerLayout drawerLayout;
    ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;

    private String[] menuTitles;
    /**
     * Title shown as subtitle while the drawer is closed; if nothing has set it by save time,
     * onSaveInstanceState takes the current action bar title.
     */
    String previousOpenTitle;
    String defaultTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_casescreen);

        defaultTitle = getString(R.string.inspection_screen);

        menuTitles = getResources().getStringArray(R.array.menu_titles);

        drawerLayout = (DrawerLayout) findViewById(R.id.case_drawer_layout);
        drawerToggle = new CaseDrawerToggle(
                this,                       /* host Activity */
                this,                       /* host Activity */
                drawerLayout,               /* DrawerLayout object */
                R.drawable.ic_drawer,       /* nav drawer icon to replace 'Up' caret */
                R.string.drawer_open,       /* "open drawer" description */
                R.string.drawer_close       /* "close drawer" description */
                );
        // The toggle must be the drawer listener to react to open and close.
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
                new CaseDrawerItemClickListener(this)
        );

        // When the drawer starts open, the general title replaces the case title.
        if (drawerLayout.isDrawerOpen(drawerList)) {
            getSupportActionBar().setTitle(defaultTitle);
        }
        android.support.v4.app.FragmentManager   mgr = getSupportFragmentManager();

        // Defaults to 0 when the intent carries no source.
        int source = getIntent().getIntExtra("source_property", 0);

        Bundle searchData = new Bundle();
        // Each missing extra is stored as null, so the fragment sees the same five keys every
        // time.
        searchData.putString(
                "com.evremex.hud.inspections.saved_form_type",
                getIntent().getStringExtra("com.evremex.hud.inspections.saved_form_type")
        );
        searchData.putString(
                "com.evremex.hud.inspections.saved_form_category",
                getIntent().getStringExtra("com.evremex.hud.inspections.saved_form_category")
        );
        searchData.putString(
                "com.evremex.hud.inspections.saved_form_inspstatus",
                getIntent().getStringExtra("com.evremex.hud.inspections.saved_form_inspstatus")
        );
        searchData.putString(
                "com.evremex.hud.inspections.saved_form_createdfrom",
                getIntent().getStringExtra("com.evremex.hud.inspections.saved_form_createdfrom")
        );
        searchData.putString(
                "com.evremex.hud.inspections.saved_form_createdto",
                getIntent().getStringExtra("com.evremex.hud.inspections.saved_form_createdto")
        );

        // After recreation the manager restores the earlier fragment into the frame, so adding
        // only when empty avoids a duplicate.
        if (mgr.findFragmentById(R.id.content_frame) == null) {
            CaseScreenFragment csFragment = CaseScreenFragment.newInstance(source, searchData);
            mgr
                    .beginTransaction()
                    .add(R.id.content_frame, csFragment)
                    .commit();
        }

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after restore so the drawer indicator matches whether the drawer ended up open.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes Home taps that open or close the drawer; other items go to the
        // default handling.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (previousOpenTitle == null) {
            previousOpenTitle = getSupportActionBar().getTitle().toString();
        }
        outState.putString("previousopentitle", previousOpenTitle);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        previousOpenTitle = savedInstanceState.getString("previousopentitle");
        // An open drawer shows the general title; otherwise the title is blanked and the saved
        // title moves to the subtitle.
        if (drawerLayout.isDrawerOpen(drawerList)) {
            getSupportActionBar().setTitle(defaultTitle);
        } else {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setSubtitle(previousOpenTitle);
        }
    }

    @Override
    public final void onLogoutConfirmed() {
        Toast.makeText(this, "Successfully logged out", Toast.LENGTH_SHORT).show();
        // Obtains the instance with the application context before the static reset.
        FileCabinet.getInstance(this.getApplicationContext());
        FileCabinet.reset();
        ServerApi.getInstance(this.getApplicationContext()).clearSession();
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TOP removes activities above an existing login screen in the task, so back does
        // not return here after logout.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        HUDMobileInspectionsApp app = (HUDMobileInspectionsApp) getApplication();
        Tracker t = app.getTracker();
        t.setScreenName(getString(R.string.case_screen));
        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

}
