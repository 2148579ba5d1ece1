// Stand-in for the Android support library's ViewPager: pages laid side by side, one pager width apart; the pager
// scrolls to the current page, follows a horizontal drag and on release settles one page on in the drag's direction
// (or on the page nearest where it was dragged), keeps offscreenPageLimit pages on each side, passes every page's
// position (0 = current, -1 one page left, 1 one page right) to the PageTransformer and tells OnPageChangeListeners.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0, SCROLL_STATE_DRAGGING = 1;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public interface PageTransformer {
        void transformPage(View page, float position);
    }

    private PagerAdapter adapter;
    private final SparseArray<Object> items = new SparseArray<>();
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private PageTransformer transformer;
    private int current;
    private int offscreenPageLimit = 1;
    private final int touchSlop;
    private float downX, lastX;
    private boolean dragging;
    private int dragStartItem, dragScrollX;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null)
            for (int i = items.size() - 1; i >= 0; i--)
                this.adapter.destroyItem(this, items.keyAt(i), items.valueAt(i));
        items.clear();
        this.adapter = adapter;
        current = 0;
        scrollTo(0, 0);
        populate();
        requestLayout();
    }

    public void setOffscreenPageLimit(int limit) {
        offscreenPageLimit = Math.max(limit, 1);
        populate();
    }

    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        // reverseDrawingOrder is ignored and children draw in the order they were added. The
        // support ViewPager draws them in reverse when it is true.
        this.transformer = transformer;
        transformPages();
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    /** Goes to the page at once (no animation). */
    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() == 0)
            return;
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != current;
        current = item;
        populate();
        scrollTo(current * pageWidth(), 0);
        if (changed)
            for (OnPageChangeListener l : new ArrayList<>(listeners))
                l.onPageSelected(item);
    }

    /** Keeps the pages from current - offscreenPageLimit to current + offscreenPageLimit, and no others. */
    private void populate() {
        if (adapter == null)
            return;
        int first = current - offscreenPageLimit, last = current + offscreenPageLimit;
        for (int i = items.size() - 1; i >= 0; i--) {
            int position = items.keyAt(i);
            if (position < first || position > last) {
                adapter.destroyItem(this, position, items.valueAt(i));
                items.removeAt(i);
            }
        }
        for (int position = Math.max(first, 0); position <= Math.min(last, adapter.getCount() - 1); position++)
            if (items.get(position) == null)
                items.put(position, adapter.instantiateItem(this, position));
    }

    private int pageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int positionOf(View child) {
        for (int i = 0; i < items.size(); i++)
            if (adapter.isViewFromObject(child, items.valueAt(i)))
                return items.keyAt(i);
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = pageWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = getPaddingLeft() + Math.max(positionOf(child), 0) * w;
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        if (!dragging)
            scrollTo(current * w, 0);
        transformPages();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int w = pageWidth();
        if (w <= 0)
            return;
        transformPages();
        for (OnPageChangeListener listener : new ArrayList<>(listeners))
            listener.onPageScrolled(l / w, (l % w) / (float) w, l % w);
    }

    private void transformPages() {
        int w = pageWidth();
        if (transformer == null || w <= 0)
            return;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            transformer.transformPage(child, (child.getLeft() - getPaddingLeft() - getScrollX()) / (float) w);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the horizontal distance is checked. The support ViewPager starts a drag
                // only when the horizontal move is more than twice the vertical one, and it gives
                // the gesture up once a vertical move passes the slop first.
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop)
                    startDrag(ev.getX());
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0)
            return false;
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(x - downX) > touchSlop)
                    startDrag(x);
                if (dragging) {
                    int max = (adapter.getCount() - 1) * pageWidth();
                    dragScrollX = Math.max(0, Math.min(max, Math.round(dragScrollX + lastX - x)));
                    lastX = x;
                    scrollTo(dragScrollX, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    int target = dragStartItem;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && pageWidth() > 0) {
                        target = Math.round(dragScrollX / (float) pageWidth());
                        // Velocity plays no part here. A release that rounds back to the start
                        // page still moves one page in the drag's direction, so any drag past the
                        // slop turns the page. For example, with a 100 px page and dragScrollX 30
                        // from page 0, the target rounds to 0, and since x < downX it becomes 1.
                        if (target == dragStartItem)
                            target += x < downX ? 1 : -1;
                    }
                    setCurrentItem(target);
                    // The pager jumps straight to the target and reports IDLE, after
                    // onPageSelected and onPageScrolled from setCurrentItem. The support ViewPager
                    // reports SETTLING while it animates before it reports IDLE.
                    for (OnPageChangeListener l : new ArrayList<>(listeners))
                        l.onPageScrollStateChanged(SCROLL_STATE_IDLE);
                }
                break;
        }
        return true;
    }

    private void startDrag(float x) {
        dragging = true;
        lastX = x;
        dragStartItem = current;
        dragScrollX = getScrollX();
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
        for (OnPageChangeListener l : new ArrayList<>(listeners))
            l.onPageScrollStateChanged(SCROLL_STATE_DRAGGING);
    }
}
