// Stand-in for the support library's android.support.v4.widget.DrawerLayout, as this app calls it.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the content view full size and one drawer panel (the child with layout_gravity start or
 * left) at the left edge. The drawer is drawn over the content when open and is gone when closed.
 */
public class DrawerLayout extends ViewGroup {

    /** Told when the drawer has opened or closed. */
    public interface DrawerListener {
        /**
         * The library's versions of these take the drawer view, and its listener also has slide
         * and state callbacks.
         */
        void onDrawerOpened();

        void onDrawerClosed();
    }

    private DrawerListener listener;
    private boolean open;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View drawer = findDrawer();
        if (drawer != null) {
            drawer.setVisibility(GONE);
        }
    }

    public void setDrawerListener(DrawerListener l) {
        listener = l;
    }

    /** The child whose layout_gravity is start or left, or null. */
    public View findDrawer() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int gravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity;
            // Only a left drawer counts here; the library also takes one with gravity right or
            // end.
            if (gravity != FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY
                    && (Gravity.getAbsoluteGravity(gravity, getLayoutDirection())
                            & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
                return child;
            }
        }
        return null;
    }

    public void openDrawer(View drawerView) {
        checkDrawer(drawerView);
        if (open) {
            return;
        }
        open = true;
        // The drawer appears at once here; the library slides it in with an animation.
        drawerView.setVisibility(VISIBLE);
        drawerView.bringToFront();
        if (listener != null) {
            // Told once the drawer has settled, after the caller's code has run, as on a device.
            post(() -> listener.onDrawerOpened());
        }
    }

    public void closeDrawer(View drawerView) {
        checkDrawer(drawerView);
        if (!open) {
            return;
        }
        open = false;
        drawerView.setVisibility(GONE);
        if (listener != null) {
            post(() -> listener.onDrawerClosed());
        }
    }

    public boolean isDrawerOpen(View drawerView) {
        checkDrawer(drawerView);
        return open;
    }

    private void checkDrawer(View view) {
        if (view == null || view != findDrawer()) {
            throw new IllegalArgumentException("View " + view + " is not a sliding drawer");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Any measure spec is taken here; the library throws unless both are EXACTLY.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        View drawer = findDrawer();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = width;
            if (child == drawer) {
                int lpWidth = child.getLayoutParams().width;
                // A drawer without a fixed width gets 240dp here; the library gives it up to the
                // parent's width less 64dp.
                childWidth = Math.min(width, lpWidth >= 0 ? lpWidth
                        : (int) (240 * getResources().getDisplayMetrics().density));
            }
            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
            }
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof FrameLayout.LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FrameLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new FrameLayout.LayoutParams(p);
    }
}
