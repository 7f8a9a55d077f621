package com.evremex.hud.inspections.attachments;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.evremex.hud.inspections.Inspection;
import com.evremex.hud.inspections.InspectionCase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public final class FileCabinet {
    
    /* This class handles access to the app's data storage: this is where "In Progress" and
     * "Recent" cases are, along with standalone inspections. It also holds the current
     * inspection.
     */
    
    private static FileCabinet instance = null; // singleton instance
    
    private ArrayList recent;
    private ArrayList inProgress;
    private ArrayList quick;
    
    private Inspection current; // holds the current inspection open for editing
    
    private Context context; // The application context.
    private JSONSerializer recentFile;
    private JSONSerializer inProgressFile;
    private JSONSerializer quickFile;
    
    // The high-water mark of inspection ids we've stored for all cases.
    private static int lastId;
    
    private FileCabinet(Context context) {
        
        this.context = context;
        // lastId is static but zeroed on every construction, so after reset() the next instance
        // rebuilds the mark from the loaded recents.
        lastId = 0;
        
        // Load inspection files.
        String usr = PreferenceManager.getDefaultSharedPreferences(context)
            .getString("com.evremex.hud.mobinsp.activeuser","");
        recentFile = new JSONSerializer(this.context, usr + "recent.json");
        inProgressFile = new JSONSerializer(this.context, usr + "inprogress.json");
        quickFile = new JSONSerializer(this.context, usr + "quick.json");
        // This is a placeholder with id -1, so getCurrent does not return null before setCurrent
        // is called.
        current = new Inspection(-1, null);
        
        // Each file loads on its own. A failure is logged and leaves only that list empty.
        try {
            recent = recentFile.loadInspections();
        } catch (Exception e) {
            recent = new ArrayList();
            Log.e("FileCabinet", "Error loading recent inspections: ", e);
        }
        
        try {
            inProgress = inProgressFile.loadInspections();
        } catch (Exception e) {
            inProgress = new ArrayList();
            Log.e("FileCabinet", "Error loading in progress inspections: ", e);
        }
        
        try {
            quick = quickFile.loadStandaloneInspections();
        } catch (Exception e) {
            quick = new ArrayList();
            Log.e("FileCabinet", "Error loading quick inspections: ", e);
        }
        
    }
    
    public static FileCabinet getInstance(Context context) {
        
        if (instance == null) {
            // The application context is kept instead of the caller's, so the singleton does not
            // hold an Activity. Context arguments on later calls are ignored.
            instance = new FileCabinet(context.getApplicationContext());
        }
        
        return instance;
        
    }
    
    // Drops the singleton instance so the next call reloads the data.
    public static void reset() {

        instance = null;
        
    }
    
    // Recent cases
        
    public final ArrayList getRecent() {
        
        // The live list is returned, so changes made by callers are what the save methods write.
        return recent;
        
    }
        
    /**
     * This is a linear scan by id and returns null when no case matches.
     */
    public final InspectionCase findRecent(int id) {
        
        for (InspectionCase r: (ArrayList<InspectionCase>) recent) {
            if (r.getId() == id) {
                return r;
            }
        }
        
        return null;
        
    }
    
    // In Progress cases
    
    public final ArrayList getInProgress() {
        
        return inProgress;
        
    }
    
    public final InspectionCase findInProgress(int id) {
        
        for (InspectionCase p: (ArrayList<InspectionCase>) inProgress) {
            if (p.getId() == id) {
                return p;
            }
        }
        
        return null;
        
    }
    
    // Standalone inspections
    
    public final ArrayList getQuick() {
        
        return quick;
        
    }
    
    public final Inspection findQuick(int id) {
        
        for (Inspection q: (ArrayList<Inspection>) quick) {
            if (q.getInspectionId() == id) {
                return q;
            }
        }
        
        return null;
        
    }
    
    // Adds an inspection case to the recent cases list and returns its id.
    public final int addRecent(InspectionCase c) {
        
        // If the case is already there, it isn't duplicated: its timestamp is
        // refreshed and the collection re-sorted instead.
        if (!recent.contains(c)) {
            // New cases go to the front. contains and indexOf use equals, so an equal case that is
            // already stored is the one refreshed, and its id is returned.
            recent.add(0,c);
        }
        else {
            final int x = recent.indexOf(c);
            c = (InspectionCase) recent.get(x);
            c.setTimestamp(Calendar.getInstance().getTime());
            // Sorting with no comparator requires every element to be Comparable.
            Collections.sort(recent);
        }
        
        return c.getId();
        
    }
    
    // Adds a standalone inspection.
    public final void addQuick(Inspection i) {
        
        quick.add(i);
        
    }
    
    // Removes a case from the recent cases list.
    public final void removeRecent(InspectionCase c) {
        
        recent.remove(c);
        
    }
    
    // Removes a standalone inspection.
    public final void removeQuick(Inspection i) {
        
        quick.remove(i);
        
    }
    
    // This method scans the loaded recents and gets the highest
    // id we've seen, plus one. That becomes the id for a new case!
    public final int nextInspectionId() {
    
        // lastId only grows between constructions, so ids keep rising even after cases are
        // removed. For example, recents 3 and 7 with lastId 0 give 8, and a second call with no
        // new case gives 9.
        for (int i = 0; i < recent.size(); i++) {
            if (((InspectionCase) recent.get(i)).getId() > lastId) {
                lastId = ((InspectionCase) recent.get(i)).getId();
            }
        }
        
        return ++lastId;
        
    }
    
    // Analogous method for standalone inspections.
    public final int nextQuickId() {
        
        // This one starts from 0 on each call, so removing the highest quick inspection frees its
        // id for reuse. For example, ids 2 and 5 give 6, and an empty list gives 1.
        int id = 0;
        
        for (int i = 0; i < quick.size(); i++) {
            if (((Inspection) quick.get(i)).getInspectionId() > id) {
                id = ((Inspection) quick.get(i)).getInspectionId();
            }
        }
        
        return ++id;
        
    }
    
    public final void setCurrent(Inspection i) {
        
        current = i;
        
    }
    
    public final Inspection getCurrent() {
        
        return current;
        
    }
    
    public final void pruneInProgress() {
        
        /* This method checks all in-progress cases to see if they still have
         * local data in them. If not, it removes them.
         */
        
        int c = 0;
        // The index advances only when nothing is removed, because remove shifts the later entries
        // down.
        while (c < inProgress.size()) {
            if (!((InspectionCase) inProgress.get(c)).hasLocal()) {
                inProgress.remove(c);
            }
            else {
                c++;
            }
        }
        
    }
    
    public final void sortAll() {
        
        /* This method does two things: first, adds recent cases that have
         * local data to the In Progress collection, or refreshes the entries
         * already there. Then it sorts the In Progress collection with
         * InProgressComparator and the recent collection by its natural order.
         */
        
        // 1. Update the in progress collection with anything we have locally.
        for (InspectionCase c: (ArrayList<InspectionCase>) recent) {
            // A case that is already in progress replaces its stored entry in place, so there is
            // one entry per equal case. Cases without local data are never added here; removing
            // them is left to pruneInProgress.
            if (!c.hasLocal() || inProgress.contains(c)) {
                if (inProgress.contains(c)) {
                    inProgress.set(inProgress.indexOf(c), c);
                }
                continue;
            }
            inProgress.add(c);
        }
        
        // 2. Comparator to pick between two inProgress collections.
        InProgressComparator comp = new InProgressComparator(this);
        
        // 3. Execute Sort
        if (inProgress.size() > 1) {
            Collections.sort(inProgress,comp);
        }
        
        if (recent.size() > 1) {
            Collections.sort(recent);
        }
        
    }
    
    // Saves the recent and in progress collections.
    public final boolean saveRecentAndInProgress() {
        
        boolean success = true;
        
        // Both writes share one try block. If the recent write throws, the in-progress file is not
        // written and false is returned.
        try {
            recentFile.saveInspections(recent);
            inProgressFile.saveInspections(inProgress);
        } catch (Exception e) {
            success = false;
            Log.e("FileCabinet", "Error saving inspections: ", e);
        }
        
        return success;
        
    }
    
    /**
     * Returns false and logs the error when the write throws.
     */
    public final boolean saveQuick() {
        
        boolean success = true;
        
        try {
            quickFile.saveStandaloneInspections(quick);
        } catch (Exception e) {
            success = false;
            Log.e("FileCabinet", "Error saving inspections: ", e);
        }
        
        return success;
        
    }
    
}
