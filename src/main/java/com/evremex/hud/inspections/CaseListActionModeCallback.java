/*
 * Drives the multi-select action mode of the quick inspection list. It checks the login when the
 * mode starts and deletes each checked inspection together with its attachments. It saves the
 * quick list through FileCabinet whenever the mode ends.
 */
package com.evremex.hud.inspections;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;

import com.evremex.hud.inspections.attachments.FileCabinet;

final class CaseListActionModeCallback implements AbsListView.MultiChoiceModeListener
{
    private CaseListFragment2 fragment;
        
    CaseListActionModeCallback(CaseListFragment2 aFragment)
    {
        fragment = aFragment;
    }
    
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu)
    {
        // Returning true still starts the mode, but without the delete menu; ensureLoggedIn has
        // already brought up the login dialog.
        if (!fragment.ensureLoggedIn())
            return true;
        
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_case_list_context, menu);

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu)
    {
        // Returning false tells the framework that the menu was not changed.
        return false;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked)
    {
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item)
    {
        switch(item.getItemId())
        {
        case R.id.menuDeleteInspection:
            CaseListAdapter3 adapter = (CaseListAdapter3)fragment.getListAdapter();
            FileCabinet fc = FileCabinet.getInstance(fragment.getActivity());
            
            // Walking the indices from the top down means a removal never shifts the position of
            // an item not yet visited.
            for(int i = adapter.getCount(); i>=0; i--)
                if (fragment.getListView().isItemChecked(i))
                {
                    Inspection insp = (Inspection)adapter.getItem(i);
                    // delete the attachments
                    insp.deleteAttachments();
                    // delete inspection from quick inspection list
                    fc.removeQuick(insp);
                }
            // Finishing the mode triggers onDestroyActionMode, which saves the deletions.
            mode.finish();
            adapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode)
    {
        // save the case list
        FileCabinet fc = FileCabinet.getInstance(fragment.getActivity());
        fc.saveQuick();
    }
}
