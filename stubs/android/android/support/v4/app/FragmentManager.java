// Stand-in for the Android support library class android.support.v4.app.FragmentManager as this app calls it.
package android.support.v4.app;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The fragments of one FragmentActivity. Transactions run when committed. A fragment added to a
 * container id gets its view put into the view of that id on the activity; a fragment added without
 * one (a dialog) has no view there. The fragments follow the activity's resume, pause, save and
 * destroy.
 */
public class FragmentManager {

    private static final String STATES = "android:support:fragments";

    final FragmentActivity activity;
    /** Added fragments, the detached ones included, in the order they were added. */
    private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private boolean resumed;
    private Bundle savedStates;

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public Fragment findFragmentById(int id) {
        return find(id, null);
    }

    public Fragment findFragmentByTag(String tag) {
        return find(0, tag);
    }

    /** The last one that is not detached, else the last detached one. */
    private Fragment find(int id, String tag) {
        Fragment found = null;
        for (Fragment fragment : fragments) {
            if (tag != null ? tag.equals(fragment.tag) : fragment.containerId == id) {
                if (found == null || found.detached || !fragment.detached) {
                    found = fragment;
                }
            }
        }
        return found;
    }

    void add(int containerId, ViewGroup container, Fragment fragment, String tag) {
        fragment.containerId = containerId;
        fragment.container = container != null || containerId == 0 ? container
                : (ViewGroup) activity.findViewById(containerId);
        fragment.tag = tag;
        fragment.manager = this;
        fragment.activity = activity;
        fragment.added = true;
        fragment.detached = false;
        // A fragment that is already in the list is added again without a check; the library's
        // manager throws IllegalStateException for a fragment that is already added.
        fragments.add(fragment);
        String key = key(fragment);
        Bundle state = savedStates == null ? null : savedStates.getBundle(key);
        if (state != null) {
            savedStates.remove(key);
        }
        fragment.onAttach(activity);
        fragment.onCreate(state);
        createView(fragment, state);
        menuChanged(fragment);
    }

    void replace(int containerId, Fragment fragment) {
        for (Fragment old : new ArrayList<Fragment>(fragments)) {
            if (old.containerId == containerId && !old.detached) {
                remove(old);
            }
        }
        add(containerId, null, fragment, null);
    }

    void remove(Fragment fragment) {
        if (!fragments.remove(fragment)) {
            return;
        }
        destroyView(fragment);
        fragment.onDetach();
        menuChanged(fragment);
        fragment.added = false;
        fragment.activity = null;
        fragment.manager = null;
    }

    void detach(Fragment fragment) {
        if (!fragment.detached) {
            destroyView(fragment);
            fragment.detached = true;
            menuChanged(fragment);
        }
    }

    void attach(Fragment fragment) {
        if (fragment.detached) {
            fragment.detached = false;
            createView(fragment, null);
            menuChanged(fragment);
        }
    }

    /** The activity's options menu is built again when a fragment that adds to it comes or goes. */
    private void menuChanged(Fragment fragment) {
        if (fragment.hasMenu) {
            activity.invalidateOptionsMenu();
        }
    }

    private void createView(Fragment fragment, Bundle state) {
        fragment.performCreateView(activity.getLayoutInflater(), state);
        if (resumed && fragment.isAdded()) {
            fragment.resumed = true;
            fragment.onResume();
        }
    }

    private void destroyView(Fragment fragment) {
        if (fragment.resumed) {
            fragment.resumed = false;
            fragment.onPause();
        }
        fragment.performDestroyView();
    }

    void restore(Bundle savedInstanceState) {
        // Only the saved state bundles come back, and no fragment is re-created here; the
        // library's manager re-creates and re-adds the saved fragments itself when the activity is
        // re-created.
        savedStates = savedInstanceState == null ? null : savedInstanceState.getBundle(STATES);
    }

    void resume() {
        resumed = true;
        for (Fragment fragment : new ArrayList<Fragment>(fragments)) {
            if (fragment.isAdded() && !fragment.resumed) {
                fragment.resumed = true;
                fragment.onResume();
            }
        }
    }

    void pause() {
        resumed = false;
        for (Fragment fragment : new ArrayList<Fragment>(fragments)) {
            if (fragment.resumed) {
                fragment.resumed = false;
                fragment.onPause();
            }
        }
    }

    /** Each fragment's state is kept for the next fragment of its class added with the same container id and tag. */
    void save(Bundle outState) {
        Bundle states = new Bundle();
        for (Fragment fragment : new ArrayList<Fragment>(fragments)) {
            Bundle state = new Bundle();
            fragment.onSaveInstanceState(state);
            states.putBundle(key(fragment), state);
        }
        outState.putBundle(STATES, states);
    }

    private static String key(Fragment fragment) {
        return fragment.getClass().getName() + ":" + fragment.containerId + ":" + fragment.tag;
    }

    void destroy() {
        for (Fragment fragment : new ArrayList<Fragment>(fragments)) {
            remove(fragment);
        }
    }

    void createOptionsMenu(Menu menu, MenuInflater inflater) {
        for (Fragment fragment : new ArrayList<Fragment>(fragments)) {
            if (fragment.isAdded() && fragment.hasMenu) {
                fragment.onCreateOptionsMenu(menu, inflater);
            }
        }
    }

    void prepareOptionsMenu(Menu menu) {
        for (Fragment fragment : new ArrayList<Fragment>(fragments)) {
            if (fragment.isAdded() && fragment.hasMenu) {
                fragment.onPrepareOptionsMenu(menu);
            }
        }
    }

    boolean optionsItemSelected(MenuItem item) {
        for (Fragment fragment : new ArrayList<Fragment>(fragments)) {
            if (fragment.isAdded() && fragment.hasMenu && fragment.onOptionsItemSelected(item)) {
                return true;
            }
        }
        return false;
    }

    boolean contextItemSelected(MenuItem item) {
        for (Fragment fragment : new ArrayList<Fragment>(fragments)) {
            if (fragment.isAdded() && fragment.onContextItemSelected(item)) {
                return true;
            }
        }
        return false;
    }
}
