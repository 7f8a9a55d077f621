// Stand-in for the Android support library class android.support.v4.app.FragmentActivity as this app calls it.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;

/**
 * An activity that hosts support fragments: it drives their lifecycle and options menus, and hands
 * the result of an activity a fragment started back to that fragment.
 */
public class FragmentActivity extends Activity {

    private final FragmentManager fragments = new FragmentManager(this);
    /** Fragments waiting for a result, by the upper 16 bits of the request code sent. */
    private final SparseArray<Fragment> resultFragments = new SparseArray<Fragment>();
    private int lastResultIndex;

    public FragmentManager getSupportFragmentManager() {
        return fragments;
    }

    public void supportInvalidateOptionsMenu() {
        invalidateOptionsMenu();
    }

    void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        lastResultIndex++;
        resultFragments.put(lastResultIndex, fragment);
        // A request code wider than 16 bits is cut to its low 16 bits without a check; the
        // library's FragmentActivity throws IllegalArgumentException for such a code.
        startActivityForResult(intent, (lastResultIndex << 16) | (requestCode & 0xffff));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragments.restore(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragments.resume();
    }

    @Override
    protected void onPause() {
        fragments.pause();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        fragments.save(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        fragments.destroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment fragment = resultFragments.get(requestCode >>> 16);
        if (fragment == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        resultFragments.remove(requestCode >>> 16);
        fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean show = super.onCreateOptionsMenu(menu);
        fragments.createOptionsMenu(menu, getMenuInflater());
        return show;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean show = super.onPrepareOptionsMenu(menu);
        fragments.prepareOptionsMenu(menu);
        return show;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item) || fragments.optionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item) || fragments.contextItemSelected(item);
    }
}
