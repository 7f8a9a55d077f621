/*
 * Shows the quick inspection list and puts each user action behind a login check. Deletion uses a
 * context menu on pre-Honeycomb devices and a multi-select action mode on newer ones. When
 * ServerApi reports no session, ensureLoggedIn shows LoginDialogFragment with request code 99, and
 * its result returns in onActivityResult. That method matches the username against the stored
 * active user, then runs LoginTask6 against the server. Cancelling, or failing until attempt + 1
 * reaches 3, ends in logout, which clears stored data and returns to LoginActivity.
 */
package com.evremex.hud.inspections;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import com.evremex.hud.inspections.attachments.FileCabinet;
import com.evremex.hud.inspections.attachments.ServerApi;

public final class CaseListFragment2 extends android.support.v4.app.ListFragment
{
    /**
     * Holds the quick list read from FileCabinet once in onCreate; the adapter is built on this
     * same list object.
     */
    private ArrayList                        cases;
    
    public static CaseListFragment2 newInstance()
    {
        Bundle args = new Bundle();
        CaseListFragment2 fragInst = new CaseListFragment2();
        fragInst.setArguments(args);
        return fragInst;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setHasOptionsMenu(true);

        cases = FileCabinet.getInstance(getActivity()).getQuick();
        setListAdapter(new CaseListAdapter3(this,cases));
        
        // Retaining the instance keeps the list and adapter across configuration changes, because
        // onCreate then runs only once.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance)
    {
        View v = inflater.inflate(R.layout.fragment_inspection_case_list,container,false);
        
        ListView lvCaseList = (ListView)v.findViewById(android.R.id.list);
        // Before Honeycomb only long-press context menus exist, so deletion goes through
        // onCreateContextMenu. Later versions get multi-select with a contextual action bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
            lvCaseList.setOnCreateContextMenuListener(this);
        }
        else
        {
            lvCaseList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
            lvCaseList.setMultiChoiceModeListener(new CaseListActionModeCallback(this));
        }
        lvCaseList.setEmptyView(v.findViewById(android.R.id.empty));
        
        TextView title = (TextView)v.findViewById(R.id.textCaseListTitle);
        // The shared list layout is reused here: the title becomes the quick inspection label and
        // the new-inspection header button is hidden.
        title.setText(R.string.label_title_quick_inspection);
        Button addBtn = (Button)v.findViewById(R.id.buttonHeaderNewInspection);
        addBtn.setVisibility(View.GONE);

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_case_list, menu);
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // This call is made only for its side effect of showing the login dialog when the session
        // has ended; the menu is left unchanged.
        ensureLoggedIn();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // ensure user is logged in before letting any action continue
        if (!ensureLoggedIn())
            return true;
            
        switch(item.getItemId())
        {
        case R.id.menuHelp:
            Intent ihelp = new Intent(getActivity(),HelpActivity.class);
            ihelp.putExtra("com.evremex.hud.inspections.helpitem", 3);
            startActivity(ihelp);
            return true;
            
        case R.id.menuSettingsOption:
            startActivity(new Intent(getActivity(),SettingsActivity.class));
            return true;
            
        case R.id.menuLogout:
            android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();
            final LogoutConfirmFragment lcf = new LogoutConfirmFragment();
            lcf.show(fm, "LogoutConfirmation");
            return true;

        }
    
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        // Without a session no menu items are added, so no delete can be picked.
        if (!ensureLoggedIn())
            return;
        
        MenuInflater mInflater = getActivity().getMenuInflater();
        mInflater.inflate(R.menu.menu_case_list_context, menu);

    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean processed = true;
        // The position comes from the long-pressed row, so the inspection is read before it is
        // known which item was picked.
        AdapterView.AdapterContextMenuInfo ainfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        final int index = ainfo.position;
        
        CaseListAdapter3 adapter = (CaseListAdapter3)getListAdapter();
        final Inspection insp = (Inspection)adapter.getItem(index);

        switch(item.getItemId())
        {
        case R.id.menuDeleteInspection:
            // delete inspection from quick inspection list
            FileCabinet.getInstance(getActivity()).removeQuick(insp);
            ((CaseListAdapter3)getListAdapter()).notifyDataSetChanged();
            break;
            
        default:
            processed = super.onContextItemSelected(item);
            break;
        }
        return processed;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only request code 99, the login dialog, is handled here; every result still reaches the
        // superclass below.
        switch(requestCode)
        {
        // LoginDialogFragment
        case 99:
            // Any other result, such as cancelling the login dialog, ends in logout.
            if (resultCode == Activity.RESULT_OK)
            {
                // ensureLoggedIn opens the dialog with attempt 0, and each retry passes attempt +
                // 1. The extra defaults to 1 when it is absent.
                int attempt = data.getIntExtra("com.evremex.hud.inspections.login.attempt",1);
                String username = data.getStringExtra("com.evremex.hud.inspections.login.username");
                String password = data.getStringExtra("com.evremex.hud.inspections.login.password");
                
                if (username == null)
                    username = "";
                if (password == null)
                    password = "";
                
                // The entered name must match the stored active user, ignoring case, before any
                // server call is made.
                if (!username.equalsIgnoreCase(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("com.evremex.hud.mobinsp.activeuser", "")))
                {
                    Toast.makeText(CaseListFragment2.this.getActivity(),"Username does not match current user\nPlease try again.",Toast.LENGTH_LONG).show();
                    // redisplay login dialog
                    if (attempt + 1 < 3)
                    {
                        // An extra of 0 or 1 reopens the dialog with 1 or 2. At 2, 2 + 1 is not
                        // below 3, so the user is logged out instead.
                        LoginDialogFragment dialog = LoginDialogFragment.newInstance(attempt + 1);
                        dialog.setTargetFragment(CaseListFragment2.this, 99);
                        dialog.show(getActivity().getSupportFragmentManager(), "logindialog");
                    }
                    else
                        logout();
                }
                else
                {
                    // try logging in to server with credentials supplied by user
                    LoginTask6 task = new LoginTask6(this,this,attempt);
                    // This fragment is both the owner and the progress callback, and LoginTask6
                    // keeps the retry count from here on.
                    task.execute(new String[]{username,password});
                }
            }
            else
            {
                // clear the file cabinet data
                logout();
            }
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        ((CaseListAdapter3)getListAdapter()).notifyDataSetChanged();
        // The check runs on every return to the screen, so an ended session prompts for login at
        // once. The refresh above picks up any change to the list.
        ensureLoggedIn();
    }

    @Override
    public void onListItemClick(int index)
    {
        if (!ensureLoggedIn())
            return;
            
        CaseListAdapter3 adapter = (CaseListAdapter3)getListAdapter();
        final Inspection inspection = (Inspection)adapter.getItem(index);
        
        // Opens the chosen inspection as editable in InspectionActivity, keyed by its inspection
        // id. The other extras are fixed values read by that activity.
        Intent iinspect = new Intent(getActivity(), InspectionActivity.class);
        iinspect.putExtra("source_property", -1);
        iinspect.putExtra("com.evremex.hud.inspections.inspection_id", inspection.getInspectionId());
        iinspect.putExtra("com.evremex.hud.inspections.editable", true);
        iinspect.putExtra("com.evremex.hud.inspections.access_mode",2);
        startActivity(iinspect);
    }
    
    /**
     * Returns true only when ServerApi has a live session. Otherwise it returns false and shows
     * the login dialog, unless one tagged logindialog is already registered with the fragment
     * manager. That tag check stops repeated checks from the menu, resume and clicks from stacking
     * dialogs. Callers abort their action on false, and the login result arrives later in
     * onActivityResult.
     */
    final boolean ensureLoggedIn()
    {
        boolean result = false;
        
        ServerApi api = ServerApi.getInstance(getActivity());
        // check if user is still logged in
        if (api.isLoggedIn())
            result = true;
        else
        {
            // user is no longer logged in so we need to re-authenticate
            android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();
            if (fm.findFragmentByTag("logindialog") == null)
            {
                LoginDialogFragment dialog = LoginDialogFragment.newInstance(0);
                dialog.setTargetFragment(this, 99);
                dialog.show(fm, "logindialog");
            }
        }
        
        return result;
    }
    
    /**
     * Clears the FileCabinet data and the ServerApi session, then starts LoginActivity with
     * CLEAR_TOP and NEW_TASK. This brings an existing LoginActivity in the task forward and closes
     * the activities above it.
     */
    final void logout()
    {
        // clear file cabinet
        FileCabinet.getInstance(getActivity()).reset();
        // clear server api for current user
        ServerApi.getInstance(getActivity()).logout();
        // notify user that logout was successful
        Toast.makeText(getActivity(),"Successfully logged out",Toast.LENGTH_SHORT).show();
        Intent i = new Intent(getActivity(),LoginActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }
}
