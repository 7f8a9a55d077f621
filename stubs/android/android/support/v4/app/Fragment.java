// Stand-in for the Android support library class android.support.v4.app.Fragment as this app calls it.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment hosted by FragmentActivity's own manager. Each lifecycle callback has two names, the
 * obfuscated one and the real one; the base of either calls the other, and a running flag per
 * callback stops the pair from calling each other again when a subclass override calls super.
 */
public class Fragment implements View.OnCreateContextMenuListener {

    private static final int CREATE = 1, VIEW = 2, MENU = 4, PREPARE = 8, ITEM = 16, CONTEXT = 32,
            RESULT = 64, RESUME = 128, PAUSE = 256;

    FragmentActivity activity;
    FragmentManager manager;
    boolean added;
    boolean detached;
    boolean resumed;
    boolean hasMenu;
    int containerId;
    ViewGroup container;
    String tag;
    View view;
    private Bundle arguments;
    private Fragment target;
    private int targetRequestCode;
    private int running;

    public Fragment() {
    }

    /** getActivity */
    public final FragmentActivity l() {
        return activity;
    }

    public final FragmentActivity getActivity() {
        return activity;
    }

    /** setArguments */
    public void f(Bundle args) {
        arguments = args;
    }

    public void setArguments(Bundle args) {
        arguments = args;
    }

    /** getArguments */
    public final Bundle i() {
        return arguments;
    }

    public final Bundle getArguments() {
        return arguments;
    }

    /** getResources */
    public final Resources m() {
        return activity.getResources();
    }

    public final Resources getResources() {
        return activity.getResources();
    }

    /** isAdded */
    public final boolean n() {
        return activity != null && added && !detached;
    }

    /** getView */
    public final View r() {
        return view;
    }

    /** setTargetFragment */
    public void a(Fragment fragment, int requestCode) {
        target = fragment;
        targetRequestCode = requestCode;
    }

    public void setTargetFragment(Fragment fragment, int requestCode) {
        a(fragment, requestCode);
    }

    /** getTargetFragment */
    public final Fragment j() {
        return target;
    }

    /** getTargetRequestCode */
    public final int k() {
        return targetRequestCode;
    }

    /** setHasOptionsMenu */
    public void c(boolean hasMenu) {
        this.hasMenu = hasMenu;
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        this.hasMenu = hasMenu;
    }

    /**
     * setRetainInstance. This host keeps no fragment across the re-creation of its activity, so
     * there is nothing to retain.
     */
    public void b(boolean retain) {
    }

    /** startActivity */
    public void a(Intent intent) {
        activity.startActivity(intent);
    }

    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    /** startActivityForResult; the result comes back to onActivityResult of this fragment. */
    public void a(Intent intent, int requestCode) {
        activity.startActivityFromFragment(this, intent, requestCode);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityFromFragment(this, intent, requestCode);
    }

    public void onAttach(Activity activity) {
    }

    /** onDetach */
    public void c() {
    }

    /** onCreate */
    public void a(Bundle savedInstanceState) {
        if (enter(CREATE)) try { onCreate(savedInstanceState); } finally { leave(CREATE); }
    }

    public void onCreate(Bundle savedInstanceState) {
        if (enter(CREATE)) try { a(savedInstanceState); } finally { leave(CREATE); }
    }

    /** onCreateView */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!enter(VIEW)) return null;
        try { return onCreateView(inflater, container, savedInstanceState); } finally { leave(VIEW); }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!enter(VIEW)) return null;
        try { return a(inflater, container, savedInstanceState); } finally { leave(VIEW); }
    }

    /** onResume */
    public void s() {
        if (enter(RESUME)) try { onResume(); } finally { leave(RESUME); }
    }

    public void onResume() {
        if (enter(RESUME)) try { s(); } finally { leave(RESUME); }
    }

    /** onPause */
    public void t() {
        if (enter(PAUSE)) try { onPause(); } finally { leave(PAUSE); }
    }

    public void onPause() {
        if (enter(PAUSE)) try { t(); } finally { leave(PAUSE); }
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** onActivityResult */
    public void a(int requestCode, int resultCode, Intent data) {
        if (enter(RESULT)) try { onActivityResult(requestCode, resultCode, data); } finally { leave(RESULT); }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (enter(RESULT)) try { a(requestCode, resultCode, data); } finally { leave(RESULT); }
    }

    /** onCreateOptionsMenu */
    public void a(Menu menu, MenuInflater inflater) {
        if (enter(MENU)) try { onCreateOptionsMenu(menu, inflater); } finally { leave(MENU); }
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (enter(MENU)) try { a(menu, inflater); } finally { leave(MENU); }
    }

    /** onPrepareOptionsMenu */
    public void a(Menu menu) {
        if (enter(PREPARE)) try { onPrepareOptionsMenu(menu); } finally { leave(PREPARE); }
    }

    public void onPrepareOptionsMenu(Menu menu) {
        if (enter(PREPARE)) try { a(menu); } finally { leave(PREPARE); }
    }

    /** onOptionsItemSelected */
    public boolean a(MenuItem item) {
        if (!enter(ITEM)) return false;
        try { return onOptionsItemSelected(item); } finally { leave(ITEM); }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (!enter(ITEM)) return false;
        try { return a(item); } finally { leave(ITEM); }
    }

    /** onContextItemSelected */
    public boolean b(MenuItem item) {
        if (!enter(CONTEXT)) return false;
        try { return onContextItemSelected(item); } finally { leave(CONTEXT); }
    }

    public boolean onContextItemSelected(MenuItem item) {
        if (!enter(CONTEXT)) return false;
        try { return b(item); } finally { leave(CONTEXT); }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        activity.onCreateContextMenu(menu, v, menuInfo);
    }

    /** Makes the view from onCreateView and puts it into the container, if there is one. */
    void performCreateView(LayoutInflater inflater, Bundle savedInstanceState) {
        view = onCreateView(inflater, container, savedInstanceState);
        if (view != null && container != null) {
            container.addView(view);
        }
    }

    void performDestroyView() {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }

    private boolean enter(int callback) {
        if ((running & callback) != 0) {
            return false;
        }
        running |= callback;
        return true;
    }

    private void leave(int callback) {
        running &= ~callback;
    }
}
