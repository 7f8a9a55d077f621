// Stand-in for the Android support library class android.support.v4.app.I (FragmentTransaction) as this app calls it.
package android.support.v4.app;

import java.util.ArrayList;

/** Collects fragment operations and runs them, in order, on commit. */
public class I {

    private final FragmentManager manager;
    private final ArrayList<Runnable> operations = new ArrayList<Runnable>();

    I(FragmentManager manager) {
        this.manager = manager;
    }

    /** add */
    public I a(int containerId, Fragment fragment) {
        return a(containerId, fragment, null);
    }

    /** add with a tag */
    public I a(final int containerId, final Fragment fragment, final String tag) {
        operations.add(() -> manager.add(containerId, null, fragment, tag));
        return this;
    }

    /** replace */
    public I b(final int containerId, final Fragment fragment) {
        operations.add(() -> manager.replace(containerId, fragment));
        return this;
    }

    /** detach */
    public I b(final Fragment fragment) {
        operations.add(() -> manager.detach(fragment));
        return this;
    }

    /** attach */
    public I c(final Fragment fragment) {
        operations.add(() -> manager.attach(fragment));
        return this;
    }

    /** commit; the operations run now. */
    public void b() {
        for (Runnable operation : operations) {
            operation.run();
        }
        operations.clear();
    }
}
