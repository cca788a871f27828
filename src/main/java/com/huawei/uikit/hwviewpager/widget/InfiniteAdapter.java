/*
 * Wraps a PagerAdapter for endless scrolling. When infinite, getCount adds extraCount padding
 * positions, and each position sent to the delegate is mapped by toRealPosition, which subtracts
 * offset and wraps modulo the real count. Observers, updates and saved state pass straight
 * through. With boundary caching on, a page destroyed at either boundary position is parked in
 * cachedPages. The next instantiateItem for that same position returns the parked page instead of
 * asking the delegate, and notifyDataSetChanged empties the cache.
 */
package com.huawei.uikit.hwviewpager.widget;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

class InfiniteAdapter extends PagerAdapter {
    private final PagerAdapter delegate;

    private boolean infinite;

    /**
     * Padding positions added to the delegate count when infinite.
     */
    private int extraCount = 4;

    /**
     * Wrapped position of real page 0; toWrappedPosition adds it.
     */
    private int offset = 2;

    private boolean boundaryCaching;

    /**
     * Keyed by wrapped position, not by real position.
     */
    private SparseArray<CachedPage> cachedPages = new SparseArray<>();

    protected InfiniteAdapter(PagerAdapter adapter, boolean infinite) {
        delegate = adapter;
        this.infinite = infinite;
    }

    private int getBoundaryStart() {
        return offset;
    }

    /**
     * Example: offset 2 and 5 real pages give wrapped position 6.
     */
    private int getBoundaryEnd() {
        return getBoundaryStart() + getRealCount() - 1;
    }

    @Override
    void setDataSetObserver(DataSetObserver observer) {
        delegate.setDataSetObserver(observer);
    }

    @Override
    public float getPageWidth(int position) {
        int realPosition = infinite ? toRealPosition(position) : position;
        return delegate.getPageWidth(realPosition);
    }

    @Override
    public Parcelable saveState() {
        return delegate.saveState();
    }

    int toWrappedPosition(int position) {
        return position + offset;
    }

    /**
     * Count 0 returns 0 before the modulo, avoiding division by zero. Java's % keeps the
     * dividend's sign, hence the correction. With offset 2 and 5 pages: 0 gives -2, corrected to
     * 3, and 7 gives 0.
     */
    int toRealPosition(int position) {
        int count = getRealCount();
        if (count == 0) {
            return 0;
        }
        int realPosition = (position - offset) % count;

        if (realPosition < 0) {
            realPosition += count;
        }
        return realPosition;
    }

    int getRealCount() {
        return delegate.getCount();
    }

    /**
     * The boundary test uses the wrapped position, while the delegate receives the real one.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        int boundaryStart = getBoundaryStart();
        int boundaryEnd = getBoundaryEnd();
        int realPosition = infinite ? toRealPosition(position) : position;
        if (!boundaryCaching || (position != boundaryStart && position != boundaryEnd)) {
            delegate.destroyItem(container, realPosition, object);
        } else {
            cachedPages.put(position, new CachedPage(container, realPosition, object));
        }
    }

    /**
     * The argument sets offset to one less than itself and extraCount to itself plus that offset,
     * so 3 gives offset 2 and extraCount 5.
     */
    protected void setExtraCount(int extraCount) {
        this.offset = extraCount - 1;
        this.extraCount = extraCount + offset;
    }

    protected int getExtraCount() {
        return extraCount;
    }

    /**
     * The cache is replaced before notifying, so later instantiateItem calls reach the delegate.
     */
    @Override
    public void notifyDataSetChanged() {
        cachedPages = new SparseArray<>();
        delegate.notifyDataSetChanged();
    }

    PagerAdapter getDelegate() {
        return delegate;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        delegate.registerDataSetObserver(observer);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        int realPosition = infinite ? toRealPosition(position) : position;
        delegate.setPrimaryItem(container, realPosition, object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        delegate.finishUpdate(container);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        delegate.startUpdate(container);
    }

    @Override
    public int getCount() {
        // Example: 5 real pages with the default extraCount of 4 give 9 positions.
        return infinite ? delegate.getCount() + extraCount : delegate.getCount();
    }

    @Override
    public int getItemPosition(Object instance) {
        return delegate.getItemPosition(instance);
    }

    /**
     * A cached page is handed out once; a hit removes its entry.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int realPosition = infinite ? toRealPosition(position) : position;

        if (boundaryCaching) {
            CachedPage cachedPage = cachedPages.get(position);

            if (cachedPage != null) {
                cachedPages.remove(position);
                return cachedPage.item;
            }
        }
        return delegate.instantiateItem(container, realPosition);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return delegate.isViewFromObject(view, object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        delegate.restoreState(state, loader);
    }

    void setBoundaryCaching(boolean flag) {
        boundaryCaching = flag;
    }

    /**
     * Records the arguments destroyItem received; instantiateItem reads only item.
     */
    private static class CachedPage {
        ViewGroup container;

        int position;

        Object item;

        CachedPage(ViewGroup container, int position, Object item) {
            this.container = container;
            this.position = position;
            this.item = item;
        }
    }
}
