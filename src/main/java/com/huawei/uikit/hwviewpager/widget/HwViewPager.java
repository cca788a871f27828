/*
 * Lays out the adapter's pages side by side, one client width apart, and moves between them by
 * scrolling the whole view horizontally. The items list records which adapter positions have
 * pages. populate keeps that list to the window of curItem plus or minus offscreenPageLimit, and
 * setAdapter, page changes, data changes and completeScroll all go through it. During a drag,
 * touch moves the scroll directly; on release a target page is picked and handed to a(item, true),
 * which starts a Scroller animation that ScrollStep advances once per frame. Drags, jumps and
 * animation frames report their scroll through pageScrolled, and state changes go through
 * setScrollState.
 */
package com.huawei.uikit.hwviewpager.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Pager of full-width pages. The adapter makes and drops the pages around the current one (up to
 * the offscreen limit on each side) and adds them to this view itself. A page is swiped by drag
 * or fling, or set by setCurrentItem; listeners hear of the scroll, the selected page and the
 * scroll state (0 idle, 1 dragging, 2 settling).
 */
public class HwViewPager extends ViewGroup {
    private static final int SCROLL_STATE_IDLE = 0;

    private static final int SCROLL_STATE_DRAGGING = 1;

    private static final int SCROLL_STATE_SETTLING = 2;

    /**
     * Longest smooth scroll in ms; a(int, boolean) caps its duration here.
     */
    private static final int MAX_SETTLE_DURATION = 600;

    /** A fling faster than this, in dp per second, turns the page. */
    private static final int MIN_FLING_VELOCITY = 400;

    /** getItemPosition's answer for a page that is gone. */
    private static final int POSITION_NONE = -2;

    /**
     * Pages the adapter made; after each populate it holds at most 2 * offscreenPageLimit + 1 of
     * them.
     */
    private final ArrayList<ItemInfo> items = new ArrayList<>();

    private final ArrayList<e> listeners = new ArrayList<>();

    private final ItemInfoComparator comparator = new ItemInfoComparator();

    private final Runnable endScrollRunnable = new CompleteScrollRunnable(this);

    private final Runnable scrollStepRunnable = new ScrollStep();

    private final DataSetObserver observer = new PagerObserver();

    private Scroller scroller;

    /**
     * Pixels the pointer must move from where it went down before a drag starts; a fling must also
     * cover more than this in total.
     */
    private final int touchSlop;

    /**
     * MIN_FLING_VELOCITY in px per second for this screen, e.g. 400 dp at density 2.5 is 1000 px.
     */
    private final int minFlingVelocity;

    private PagerAdapter adapter;

    /**
     * Selected adapter position; a(int, boolean) and dataSetChanged clamp it to 0..count - 1.
     */
    private int curItem;

    private int offscreenPageLimit = 1;

    private boolean dragging;

    /**
     * X where the current gesture went down; the slop test and a fling's total distance are
     * measured from it.
     */
    private float initialMotionX;

    /**
     * X of the last handled move; performDrag scrolls by the change since then.
     */
    private float lastMotionX;

    private VelocityTracker velocityTracker;

    /**
     * onLayout snaps the scroll to curItem only while this is idle.
     */
    int scrollState = SCROLL_STATE_IDLE;

    EdgeShadowDrawable edgeShadow;

    /**
     * Listener of the pager: a(position, offset, offsetPixels) while it scrolls, b(position) when
     * a page is selected, a(state) when the scroll state changes.
     */
    public interface e {
        void a(int position, float positionOffset, int positionOffsetPixels);

        void b(int position);

        void a(int state);
    }

    /** A page the adapter made: its object and its position. */
    static class ItemInfo {
        Object object;

        int position;
    }

    public HwViewPager(Context context) {
        this(context, null);
    }

    public HwViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context, new QuinticEaseOutInterpolator());
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledPagingTouchSlop();
        minFlingVelocity = (int) (MIN_FLING_VELOCITY * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(PagerAdapter newAdapter) {
        if (adapter != null) {
            // The old adapter is detached from the observer before its pages are destroyed, so its
            // change notices stop reaching this pager.
            adapter.setDataSetObserver(null);
            adapter.startUpdate(this);
            for (ItemInfo ii : items) {
                adapter.destroyItem(this, ii.position, ii.object);
            }
            adapter.finishUpdate(this);
            items.clear();
            scrollTo(0, 0);
        }
        adapter = newAdapter;
        curItem = 0;
        if (adapter != null) {
            adapter.setDataSetObserver(observer);
            populate();
        }
        requestLayout();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    /** Adds a listener; the pager keeps each one once. */
    public void a(e listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setCurrentItem(int item) {
        // Animates only once the view has been laid out; before that there is no width to scroll
        // across, so the pager jumps.
        a(item, isLaidOut());
    }

    /** Selects the page, scrolling to it smoothly or jumping there. */
    public void a(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        // Requests out of range are clamped: with 5 pages, item 7 selects 4 and -1 selects 0.
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != curItem;
        curItem = item;
        // populate runs before the scroll, so the target page exists when it comes into view.
        populate();
        int destX = getClientWidth() * item;
        if (smoothScroll && destX != getScrollX()) {
            int distance = Math.abs(destX - getScrollX());
            // Duration is 100 ms plus 600 ms per page width, capped at 600; half a page on a 1000
            // px pager gives 100 + 500 * 600 / 1000 = 400 ms. max(1, ...) avoids a division by
            // zero.
            int duration = Math.min(MAX_SETTLE_DURATION, 100 + distance * MAX_SETTLE_DURATION / Math.max(1, getClientWidth()));
            scroller.startScroll(getScrollX(), 0, destX - getScrollX(), 0, duration);
            setScrollState(SCROLL_STATE_SETTLING);
            postOnAnimation(scrollStepRunnable);
        } else {
            // Aborting makes any ScrollStep still queued find the scroller finished, so it cannot
            // move the view away from destX.
            scroller.abortAnimation();
            scrollTo(destX, 0);
            pageScrolled(destX);
        }
        // Listeners hear of a selection only when the position changed, but the scroll is reported
        // either way.
        if (changed) {
            for (e listener : new ArrayList<>(listeners)) {
                listener.b(item);
            }
        }
    }

    public int getCurrentItem() {
        return curItem;
    }

    /** Pages kept on each side of the current one; at least 1. */
    public void setOffscreenPageLimit(int limit) {
        // Values below 1 become 1, and populate runs only when the value changed.
        int newLimit = Math.max(1, limit);
        if (newLimit != offscreenPageLimit) {
            offscreenPageLimit = newLimit;
            populate();
        }
    }

    @Override
    public boolean isLayoutRtl() {
        return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /** An infinite pager wraps its adapter in an InfiniteAdapter. */
    boolean isInfinite() {
        return adapter instanceof InfiniteAdapter;
    }

    /** Pages draw in adapter order: no page transformer here reverses it. */
    boolean getReverseDrawingOrder() {
        return false;
    }

    void setScrollState(int state) {
        // A state equal to the current one is not sent to listeners again.
        if (scrollState == state) {
            return;
        }
        scrollState = state;
        for (e listener : new ArrayList<>(listeners)) {
            listener.a(state);
        }
    }

    /** Ends a running scroll at its destination and makes the pages around the current one. */
    void completeScroll() {
        // Jumps to the animation's end, so that the final position is reported before the pages
        // are rebuilt.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            scrollTo(scroller.getFinalX(), 0);
            pageScrolled(getScrollX());
        }
        populate();
    }

    void goToPreviousPage() {
        if (curItem > 0) {
            a(curItem - 1, true);
        }
    }

    void goToNextPage() {
        if (adapter != null && curItem < adapter.getCount() - 1) {
            a(curItem + 1, true);
        }
    }

    /**
     * Drags the pages to follow the pointer at x; the scroll stops at the first and last page.
     * Returns true when the drag ran into one of those edges.
     */
    boolean performDrag(float x, float y) {
        // A finger moving left gives a positive delta, which scrolls toward later pages.
        float deltaX = lastMotionX - x;
        lastMotionX = x;
        int width = getClientWidth();
        // The farthest scroll is the last page's left edge, count - 1 widths: 2000 for 3 pages of
        // 1000 px.
        int lastX = adapter == null ? 0 : Math.max(0, adapter.getCount() - 1) * width;
        float wanted = getScrollX() + deltaX;
        float scrollX = Math.max(0, Math.min(wanted, lastX));
        scrollTo((int) scrollX, getScrollY());
        pageScrolled((int) scrollX);
        // The clamp reveals an edge: at scroll 1990 of 2000 with a delta of 30, wanted is 2020 and
        // scrollX is 2000, so the method returns true.
        return scrollX != wanted;
    }

    private int getClientWidth() {
        // Width of one page; pages are laid out and scrolled in steps of this.
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    private void pageScrolled(int xpos) {
        int width = getClientWidth();
        // With no width yet there is nothing to report, and this also avoids dividing by zero.
        if (width <= 0) {
            return;
        }
        // Splits the scroll into a page and the pixels past its left edge: xpos 2500 at width 1000
        // gives page 2, 500 px, offset 0.5.
        int position = xpos / width;
        int offsetPixels = xpos - position * width;
        for (e listener : new ArrayList<>(listeners)) {
            listener.a(position, offsetPixels / (float) width, offsetPixels);
        }
    }

    /** Makes the pages within the offscreen limit of the current one and drops the others. */
    void populate() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        // With curItem 5, limit 1 and 10 pages, the window is 4..6; near the ends it is clipped,
        // so curItem 0 gives 0..1.
        int start = Math.max(0, curItem - offscreenPageLimit);
        int end = Math.min(count - 1, curItem + offscreenPageLimit);
        adapter.startUpdate(this);
        // Walks backwards so that removals do not shift the entries still to visit.
        for (int i = items.size() - 1; i >= 0; i--) {
            ItemInfo ii = items.get(i);
            if (ii.position < start || ii.position > end) {
                items.remove(i);
                adapter.destroyItem(this, ii.position, ii.object);
            }
        }
        for (int pos = start; pos <= end; pos++) {
            // Only positions without a page are instantiated; existing pages are kept.
            if (infoForPosition(pos) == null) {
                ItemInfo ii = new ItemInfo();
                ii.position = pos;
                ii.object = adapter.instantiateItem(this, pos);
                items.add(ii);
            }
        }
        Collections.sort(items, comparator);
        ItemInfo current = infoForPosition(curItem);
        // The primary item is null when the current position has no page, as with an empty
        // adapter.
        adapter.setPrimaryItem(this, curItem, current == null ? null : current.object);
        adapter.finishUpdate(this);
        requestLayout();
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : items) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : items) {
            // A child view is matched to its page by asking the adapter, since the stored object
            // need not be the view itself.
            if (adapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    private void dataSetChanged() {
        for (int i = items.size() - 1; i >= 0; i--) {
            ItemInfo ii = items.get(i);
            // A page is dropped when the adapter reports it gone or its position is past the new
            // count; the others keep their old positions.
            if (adapter.getItemPosition(ii.object) == POSITION_NONE || ii.position >= adapter.getCount()) {
                items.remove(i);
                adapter.destroyItem(this, ii.position, ii.object);
            }
        }
        // curItem is clamped to the new count before populate rebuilds the window, so 6 becomes 2
        // when only 3 pages remain.
        curItem = Math.max(0, Math.min(curItem, adapter.getCount() - 1));
        populate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The pager fills what its parent offers, and each child gets exactly the space inside the
        // padding.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidth = MeasureSpec.makeMeasureSpec(getClientWidth(), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(
                getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getClientWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo ii = adapter == null ? null : infoForChild(child);
            if (ii != null) {
                // Page n starts n client widths right of the left padding, so a scroll of curItem
                // widths brings it into view; children that match no page are not placed.
                int left = getPaddingLeft() + ii.position * width;
                child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
                        getPaddingTop() + child.getMeasuredHeight());
            }
        }
        // While idle, the scroll snaps back to the current page, for instance after a size change;
        // during a drag or a settle it is left alone.
        if (scrollState == SCROLL_STATE_IDLE && getScrollX() != curItem * width) {
            scrollTo(curItem * width, 0);
            pageScrolled(getScrollX());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            initialMotionX = ev.getX();
            lastMotionX = initialMotionX;
            dragging = false;
            if (scrollState == SCROLL_STATE_SETTLING) {
                // Catching a settling page starts a drag at once.
                scroller.abortAnimation();
                startDrag();
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging
                && Math.abs(ev.getX() - initialMotionX) > touchSlop) {
            // The drag starts from here rather than from the down point, so the pages do not jump
            // by the slop.
            lastMotionX = ev.getX();
            startDrag();
        }
        trackVelocity(ev);
        // Returning true takes the rest of the gesture away from the children.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no pages, the pager takes no touches, so they pass on.
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialMotionX = ev.getX();
                lastMotionX = initialMotionX;
                scroller.abortAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - initialMotionX) > touchSlop) {
                    startDrag();
                }
                if (dragging) {
                    performDrag(ev.getX(), ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Velocity is in px per second, the same unit as minFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000);
                    // initialMotionX - x is positive for a swipe to the left, toward later pages.
                    endDrag(determineTargetPage((int) velocityTracker.getXVelocity(), initialMotionX - ev.getX()));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // A cancelled drag settles back on the current page.
                    endDrag(curItem);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void startDrag() {
        dragging = true;
        if (getParent() != null) {
            // Keeps ancestors from taking over the gesture while pages are dragged.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        setScrollState(SCROLL_STATE_DRAGGING);
    }

    private void endDrag(int target) {
        dragging = false;
        if (velocityTracker != null) {
            // The tracker is recycled here; trackVelocity obtains a fresh one for the next
            // gesture.
            velocityTracker.recycle();
            velocityTracker = null;
        }
        // Settles on the target with a smooth scroll, which sets SETTLING when there is still
        // distance to cover.
        a(target, true);
        // A drag that ends exactly on its page has nothing to settle.
        if (scrollState != SCROLL_STATE_SETTLING) {
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    /**
     * A fast fling turns one page in its direction; a slow drag settles on the page that shows
     * most.
     */
    private int determineTargetPage(int velocity, float totalDelta) {
        int width = Math.max(1, getClientWidth());
        // page is the one whose left edge is at or before the scroll; offset is how much of the
        // next page shows, from 0 to 1.
        int page = getScrollX() / width;
        float offset = (getScrollX() - page * width) / (float) width;
        int target;
        if (Math.abs(velocity) > minFlingVelocity && Math.abs(totalDelta) > touchSlop) {
            // A positive velocity is a swipe right, back to page; a negative one goes to page + 1.
            // At scroll 1300 and width 1000, a fling left gives 2 and a fling right gives 1.
            target = velocity > 0 ? page : page + 1;
        } else {
            // Rounding settles on the page that shows more: scroll 1600 gives 1.6, so page 2; 1400
            // gives page 1.
            target = Math.round(page + offset);
        }
        // The clamp keeps a fling on the last page from passing count - 1.
        return Math.max(0, Math.min(target, adapter.getCount() - 1));
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Keeps a queued smooth-scroll frame from running after the view leaves the window.
        removeCallbacks(scrollStepRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.position = curItem;
        state.adapterState = adapter == null ? null : adapter.saveState();
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState saved = (SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        if (adapter != null) {
            // The adapter's state is restored first, and then the pager jumps to the saved page
            // without animation; with no adapter set, the saved page is not applied.
            adapter.restoreState(saved.adapterState, saved.loader);
            a(saved.position, false);
        }
    }

    /** One frame of a smooth scroll; the last one ends the scroll. */
    private class ScrollStep implements Runnable {
        @Override
        public void run() {
            // computeScrollOffset returns true while the animation runs, and moves the scroller's
            // current x to this frame.
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), 0);
                pageScrolled(getScrollX());
                postOnAnimation(this);
            } else if (scrollState == SCROLL_STATE_SETTLING) {
                // Only a step that finds the scroller finished while still settling ends the
                // scroll; a leftover step after a drag took over does nothing.
                endScrollRunnable.run();
            }
        }
    }

    private class PagerObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            // Any change notice from the adapter re-checks the pages and the current position.
            dataSetChanged();
        }
    }

    /** The pager's saved state: the current page and the adapter's own state. */
    static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();

        int position;

        Parcelable adapterState;

        ClassLoader loader;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in, ClassLoader loader) {
            super(in, loader);
            // Falls back to this class's loader when none is given, and keeps it for restoring the
            // adapter's state later.
            ClassLoader classLoader = loader == null ? getClass().getClassLoader() : loader;
            position = in.readInt();
            adapterState = in.readParcelable(classLoader);
            this.loader = classLoader;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(position);
            // Fields are written in the order the Parcel constructor reads them: superclass state,
            // position, then adapter state.
            out.writeParcelable(adapterState, flags);
        }
    }

    /** Saved state of one page: its position and the state its view saved. */
    static class PageState extends BaseSavedState {
        public static final Parcelable.Creator<PageState> CREATOR = new PageStateCreator();

        int position;

        PageState(Parcel in, ClassLoader loader) {
            super(in, loader);
            position = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // position follows the superclass state, the order the Parcel constructor reads.
            out.writeInt(position);
        }
    }
}
