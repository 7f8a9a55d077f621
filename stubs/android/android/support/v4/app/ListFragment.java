// Stand-in for the Android support library class android.support.v4.app.ListFragment as this app calls it.
package android.support.v4.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A fragment whose view holds a ListView with the id android.R.id.list. The adapter may be set
 * before the view exists; it is given to the list once the view is made.
 */
public class ListFragment extends Fragment {

    private ListAdapter adapter;
    private ListView list;

    public ListFragment() {
    }

    public ListView getListView() {
        return list;
    }

    public void setListAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        if (list != null) {
            list.setAdapter(adapter);
        }
    }

    public ListAdapter getListAdapter() {
        return adapter;
    }

    /** With the list's own position (header rows counted). */
    public void onListItemClick(int position) {
    }

    @Override
    void performCreateView(LayoutInflater inflater, Bundle savedInstanceState) {
        super.performCreateView(inflater, savedInstanceState);
        // The subclass's view must hold a list with the id android.R.id.list, or this throws
        // NullPointerException; the library's ListFragment builds its own list layout when
        // onCreateView is not overridden.
        list = (ListView) view.findViewById(android.R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, item, position, id) -> onListItemClick(position));
    }

    @Override
    void performDestroyView() {
        list = null;
        super.performDestroyView();
    }
}
