// Stand-in for the support library's android.support.v4.view.ViewPager, as this app calls it.
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Shows one page at a time, full size. Each page is a container of its own into which the adapter
 * puts the page's fragment view; the current page and its neighbours are created. A horizontal
 * swipe of more than 25dp moves to the next (leftward) or previous (rightward) page.
 */
public class ViewPager extends android.view.ViewGroup {

    public interface PageTransformer {
        void transformPage(View page, float position);
    }

    private FragmentPagerAdapter adapter;
    private PageTransformer transformer;
    private final ArrayList<View> pages = new ArrayList<View>();
    private int current;
    private float downX, downY;
    private boolean dragging;
    private final int touchSlop;
    private final int swipeDistance;

    public ViewPager(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A page changes only when the finger lifts more than this distance away horizontally; the
        // library's ViewPager also scrolls the pages with the finger and changes page on a fast
        // fling.
        swipeDistance = (int) (25 * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(FragmentPagerAdapter adapter) {
        this.adapter = adapter;
        for (View page : pages) {
            if (page != null) {
                removeView(page);
            }
        }
        pages.clear();
        current = 0;
        populate();
    }

    /** The drawing order does not matter with one page shown. */
    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        this.transformer = transformer;
        populate();
    }

    public void setCurrentItem(int item) {
        if (adapter == null) {
            return;
        }
        // The new page is shown at once; the library's setCurrentItem scrolls to it with an
        // animation once the pager has been laid out.
        current = Math.max(0, Math.min(item, adapter.getCount() - 1));
        populate();
    }

    /** Creates the current page and its neighbours, shows the current one, runs the transformer. */
    private void populate() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        while (pages.size() < count) {
            pages.add(null);
        }
        for (int i = Math.max(0, current - 1); i <= current + 1 && i < count; i++) {
            if (pages.get(i) == null) {
                FrameLayout page = new FrameLayout(getContext());
                page.setId(View.generateViewId());
                addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                pages.set(i, page);
                adapter.instantiate(page, i);
            }
        }
        for (int i = 0; i < pages.size(); i++) {
            View page = pages.get(i);
            if (page == null) {
                continue;
            }
            page.setVisibility(i == current ? VISIBLE : INVISIBLE);
            if (transformer != null && Math.abs(i - current) <= 1) {
                // Positions here are only -1, 0 or 1 and are given only when the page set or the
                // current page changes; the library calls the transformer on every scroll step,
                // with fractional positions.
                transformer.transformPage(page, i - current);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > swipeDistance && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    setCurrentItem(dx < 0 ? current + 1 : current - 1);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }
}
