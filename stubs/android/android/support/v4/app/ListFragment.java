// Stand-in for the Android support library class android.support.v4.app.ListFragment as this app calls it.
package android.support.v4.app;

import android.widget.ListAdapter;

/** The real-named list fragment; its other members are those of J. */
public class ListFragment extends J {

    public ListFragment() {
    }

    public void setListAdapter(ListAdapter adapter) {
        a(adapter);
    }
}
