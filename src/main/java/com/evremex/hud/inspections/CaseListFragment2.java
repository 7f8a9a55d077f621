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

public final class CaseListFragment2 extends android.support.v4.app.J
{
    private ArrayList                        cases;
    
    public static CaseListFragment2 newInstance()
    {
        Bundle args = new Bundle();
        CaseListFragment2 fragInst = new CaseListFragment2();
        fragInst.f(args);
        return fragInst;
    }
    
    @Override
    public void a(Bundle savedInstanceState)
    {
        super.a(savedInstanceState);
        
        c(true);

        cases = FileCabinet.getInstance(l()).getQuick();
        // The adapter is built on the quick list returned above. Deletes through
        // FileCabinet.removeQuick are followed by notifyDataSetChanged to redraw it.
        a(new CaseListAdapter3(this,cases));
        
        b(true);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstance)
    {
        View v = inflater.inflate(R.layout.fragment_inspection_case_list,container,false);
        
        ListView lvCaseList = (ListView)v.findViewById(android.R.id.list);
        // Multi-choice action mode needs API 11. Older versions fall back to a long-press context
        // menu built from the same menu resource.
        if (Build.VERSION.SDK_INT < 11)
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
        title.setText(R.string.label_title_quick_inspection);
        Button addBtn = (Button)v.findViewById(R.id.buttonHeaderNewInspection);
        // Hidden so that no new inspection is started from this list.
        addBtn.setVisibility(View.GONE);

        return v;
    }

    @Override
    public void a(Menu menu, MenuInflater inflater)
    {
        super.a(menu, inflater);
        inflater.inflate(R.menu.menu_case_list, menu);
    }
    
    @Override
    public void a(Menu menu)
    {
        super.a(menu);
        // Checked each time the menu is prepared, which brings up the login dialog once the
        // session has lapsed.
        ensureLoggedIn();
    }
    
    @Override
    public boolean a(MenuItem item)
    {
        // ensure user is logged in before letting any action continue
        if (!ensureLoggedIn())
            return true;
            
        switch(item.getItemId())
        {
        case R.id.menuHelp:
            Intent ihelp = new Intent(l(),HelpActivity.class);
            ihelp.putExtra("com.evremex.hud.inspections.helpitem", 3);
            a(ihelp);
            return true;
            
        case R.id.menuSettingsOption:
            a(new Intent(l(),SettingsActivity.class));
            return true;
            
        case R.id.menuLogout:
            android.support.v4.app.z fm = l().e();
            final LogoutConfirmFragment lcf = new LogoutConfirmFragment();
            lcf.a(fm, "LogoutConfirmation");
            return true;

        }
    
        return super.a(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        if (!ensureLoggedIn())
            return;
        
        MenuInflater mInflater = l().getMenuInflater();
        mInflater.inflate(R.menu.menu_case_list_context, menu);

    }

    @Override
    public boolean b(MenuItem item)
    {
        boolean processed = true;
        AdapterView.AdapterContextMenuInfo ainfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        final int index = ainfo.position;
        
        CaseListAdapter3 adapter = (CaseListAdapter3)b();
        final Inspection insp = (Inspection)adapter.getItem(index);

        switch(item.getItemId())
        {
        case R.id.menuDeleteInspection:
            // delete inspection from quick inspection list
            FileCabinet.getInstance(l()).removeQuick(insp);
            ((CaseListAdapter3)b()).notifyDataSetChanged();
            break;
            
        default:
            processed = super.b(item);
            break;
        }
        return processed;
    }

    @Override
    public void a(int requestCode, int resultCode, Intent data)
    {
        switch(requestCode)
        {
        // LoginDialogFragment
        case 99:
            if (resultCode == Activity.RESULT_OK)
            {
                // The first dialog from ensureLoggedIn starts at 0. A name mismatch retries while
                // attempt + 1 is below 3, so 0, 1, 2 are allowed and the third mismatch logs out.
                int attempt = data.getIntExtra("com.evremex.hud.inspections.login.attempt",1);
                String username = data.getStringExtra("com.evremex.hud.inspections.login.username");
                String password = data.getStringExtra("com.evremex.hud.inspections.login.password");
                
                // Missing extras become empty strings so the comparison and the login task never
                // see null.
                if (username == null)
                    username = "";
                if (password == null)
                    password = "";
                
                // The name must match the stored active user, ignoring case. A different user
                // cannot log in here.
                if (!username.equalsIgnoreCase(PreferenceManager.getDefaultSharedPreferences(l()).getString("com.evremex.hud.mobinsp.activeuser", "")))
                {
                    Toast.makeText(CaseListFragment2.this.l(),"Username does not match current user\nPlease try again.",Toast.LENGTH_LONG).show();
                    // redisplay login dialog
                    if (attempt + 1 < 3)
                    {
                        LoginDialogFragment dialog = LoginDialogFragment.newInstance(attempt + 1);
                        dialog.a(CaseListFragment2.this, 99);
                        dialog.a(l().e(), "logindialog");
                    }
                    else
                        logout();
                }
                else
                {
                    // try logging in to server with credentials supplied by user
                    LoginTask6 task = new LoginTask6(this,this,attempt);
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
        // super runs for every request code, including 99.
        super.a(requestCode, resultCode, data);
    }
    
    @Override
    public void s()
    {
        super.s();
        ((CaseListAdapter3)b()).notifyDataSetChanged();
        // Checked on every resume, so coming back after the session lapsed prompts for login.
        ensureLoggedIn();
    }

    @Override
    public void a(int index)
    {
        if (!ensureLoggedIn())
            return;
            
        CaseListAdapter3 adapter = (CaseListAdapter3)b();
        final Inspection inspection = (Inspection)adapter.getItem(index);
        
        Intent iinspect = new Intent(l(), InspectionActivity.class);
        iinspect.putExtra("source_property", -1);
        iinspect.putExtra("com.evremex.hud.inspections.inspection_id", inspection.getInspectionId());
        iinspect.putExtra("com.evremex.hud.inspections.editable", true);
        iinspect.putExtra("com.evremex.hud.inspections.access_mode",2);
        a(iinspect);
    }
    
    /**
     * Returns false while login is pending, and callers must stop. The dialog is shown only when
     * none tagged "logindialog" exists, so repeated calls do not stack dialogs. Request code 99
     * must match the case in the result handler.
     */
    final boolean ensureLoggedIn()
    {
        boolean result = false;
        
        ServerApi api = ServerApi.getInstance(l());
        // check if user is still logged in
        if (api.isLoggedIn())
            result = true;
        else
        {
            // user is no longer logged in so we need to re-authenticate
            android.support.v4.app.z fm = l().e();
            if (fm.a("logindialog") == null)
            {
                LoginDialogFragment dialog = LoginDialogFragment.newInstance(0);
                dialog.a(this, 99);
                dialog.a(fm, "logindialog");
            }
        }
        
        return result;
    }
    
    final void logout()
    {
        // clear file cabinet
        FileCabinet.getInstance(l()).reset();
        // clear server api for current user
        ServerApi.getInstance(l()).logout();
        // notify user that logout was successful
        Toast.makeText(l(),"Successfully logged out",Toast.LENGTH_SHORT).show();
        Intent i = new Intent(l(),LoginActivity.class);
        // CLEAR_TOP with NEW_TASK brings up the login screen and clears the activities above it in
        // the stack.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        a(i);
    }
}
