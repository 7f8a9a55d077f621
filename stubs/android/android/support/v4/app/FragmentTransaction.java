// Stand-in for the Android support library class android.support.v4.app.FragmentTransaction as this app calls it.
package android.support.v4.app;

import java.util.ArrayList;

/** Collects fragment operations and runs them, in order, on commit. */
public class FragmentTransaction {

    private final FragmentManager manager;
    private final ArrayList<Runnable> operations = new ArrayList<Runnable>();

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(int containerId, Fragment fragment) {
        return add(containerId, fragment, null);
    }

    public FragmentTransaction add(final int containerId, final Fragment fragment, final String tag) {
        operations.add(() -> manager.add(containerId, null, fragment, tag));
        return this;
    }

    public FragmentTransaction replace(final int containerId, final Fragment fragment) {
        operations.add(() -> manager.replace(containerId, fragment));
        return this;
    }

    public FragmentTransaction detach(final Fragment fragment) {
        operations.add(() -> manager.detach(fragment));
        return this;
    }

    public FragmentTransaction attach(final Fragment fragment) {
        operations.add(() -> manager.attach(fragment));
        return this;
    }

    /** The operations run now. */
    public void commit() {
        // Unlike the library, where commit only schedules the operations for a later pass of the
        // main thread and returns an id, this runs them at once and returns nothing.
        for (Runnable operation : operations) {
            operation.run();
        }
        operations.clear();
    }
}
