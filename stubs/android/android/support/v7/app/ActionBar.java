// Stand-in for the Android support library class android.support.v7.app.ActionBar as this app calls it.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

/** Hands each call on to the framework action bar of the activity's window. */
public class ActionBar {

    public static final int NAVIGATION_MODE_TABS = android.app.ActionBar.NAVIGATION_MODE_TABS;

    /**
     * A framework action-bar tab. Its listener gets a support transaction of the activity's fragment
     * manager, which is committed when the listener returns.
     */
    public static class Tab {

        final android.app.ActionBar.Tab tab;
        private final FragmentActivity activity;

        Tab(FragmentActivity activity, android.app.ActionBar.Tab tab) {
            this.activity = activity;
            this.tab = tab;
        }

        public int getPosition() {
            return tab.getPosition();
        }

        public Tab setText(CharSequence text) {
            tab.setText(text);
            return this;
        }

        public Tab setTabListener(final TabListener listener) {
            tab.setTabListener(new android.app.ActionBar.TabListener() {
                @Override
                public void onTabSelected(android.app.ActionBar.Tab selected, android.app.FragmentTransaction unused) {
                    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                    listener.onTabSelected(Tab.this, transaction);
                    transaction.commit();
                }

                @Override
                public void onTabUnselected(android.app.ActionBar.Tab unselected, android.app.FragmentTransaction unused) {
                    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                    // The tab is not passed here, unlike the library's onTabUnselected(Tab,
                    // FragmentTransaction).
                    listener.onTabUnselected(transaction);
                    transaction.commit();
                }

                // Reselection stops here; the library hands it to the listener's onTabReselected
                // with a transaction.
                @Override
                public void onTabReselected(android.app.ActionBar.Tab reselected, android.app.FragmentTransaction unused) {
                }
            });
            return this;
        }
    }

    /** Told when its tab is selected or unselected; the transaction is committed afterwards. */
    public interface TabListener {

        void onTabSelected(Tab tab, FragmentTransaction transaction);

        void onTabUnselected(FragmentTransaction transaction);
    }

    private final FragmentActivity activity;

    ActionBar(FragmentActivity activity) {
        this.activity = activity;
    }

    private android.app.ActionBar bar() {
        return activity.getActionBar();
    }

    public int getSelectedNavigationIndex() {
        return bar().getSelectedNavigationIndex();
    }

    public void setTitle(CharSequence title) {
        bar().setTitle(title);
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        bar().setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setSelectedNavigationItem(int position) {
        bar().setSelectedNavigationItem(position);
    }

    public void addTab(Tab tab) {
        bar().addTab(tab.tab);
    }

    /** The window's title until one is set, as on a device. */
    public CharSequence getTitle() {
        CharSequence title = bar().getTitle();
        return title != null ? title : activity.getTitle();
    }

    public void setSubtitle(CharSequence subtitle) {
        bar().setSubtitle(subtitle);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        bar().setHomeButtonEnabled(enabled);
    }

    public void setTitle(int titleRes) {
        bar().setTitle(titleRes);
    }

    public CharSequence getSubtitle() {
        return bar().getSubtitle();
    }

    public void setNavigationMode(int mode) {
        bar().setNavigationMode(mode);
    }

    public Tab newTab() {
        return new Tab(activity, bar().newTab());
    }

    public int getTabCount() {
        return bar().getTabCount();
    }

    public void hide() {
        bar().hide();
    }
}
