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

/** A fragment hosted by FragmentActivity's own manager. */
public class Fragment implements View.OnCreateContextMenuListener {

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

    public Fragment() {
    }

    public final FragmentActivity getActivity() {
        return activity;
    }

    public void setArguments(Bundle args) {
        arguments = args;
    }

    public final Bundle getArguments() {
        return arguments;
    }

    public final Resources getResources() {
        // Throws NullPointerException when the fragment is not attached; the library's Fragment
        // throws IllegalStateException instead.
        return activity.getResources();
    }

    public final boolean isAdded() {
        return activity != null && added && !detached;
    }

    public final View getView() {
        return view;
    }

    public void setTargetFragment(Fragment fragment, int requestCode) {
        target = fragment;
        targetRequestCode = requestCode;
    }

    public final Fragment getTargetFragment() {
        return target;
    }

    public final int getTargetRequestCode() {
        return targetRequestCode;
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        this.hasMenu = hasMenu;
    }

    /**
     * This host keeps no fragment across the re-creation of its activity, so there is nothing to
     * retain.
     */
    public void setRetainInstance(boolean retain) {
    }

    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    /** The result comes back to onActivityResult of this fragment. */
    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityFromFragment(this, intent, requestCode);
    }

    public void onAttach(Activity activity) {
    }

    public void onDetach() {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public void onPrepareOptionsMenu(Menu menu) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public boolean onContextItemSelected(MenuItem item) {
        return false;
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
}
