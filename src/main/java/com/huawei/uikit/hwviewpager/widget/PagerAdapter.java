/*
 * Base adapter the pager uses to create, destroy and match pages. Subclasses must supply the
 * count, creation, destruction and view matching. Width, weight, item position, state and update
 * hooks have neutral defaults. Changes notify one package-private observer, guarded by the
 * adapter's lock, and any observers registered on the internal DataSetObservable.
 */
package com.huawei.uikit.hwviewpager.widget;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base class for adapters that supply the pages of a HwViewPager.
 */
public abstract class PagerAdapter {
    private final DataSetObservable observable = new DataSetObservable();

    /**
     * Single slot: each setDataSetObserver call replaces the previous observer.
     */
    private DataSetObserver observer;

    void setDataSetObserver(DataSetObserver observer) {
        synchronized (this) {
            this.observer = observer;
        }
    }

    /**
     * The private observer runs first, inside the lock; registered observers are notified after
     * the lock is released.
     */
    public void notifyDataSetChanged() {
        synchronized (this) {
            if (observer != null) {
                observer.onChanged();
            }
        }
        observable.notifyChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public float getPageWeight(int position) {
        return 1.f;
    }

    public abstract int getCount();

    public int getItemPosition(Object instance) {
        return -1;
    }

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container,
                                     int position, Object instance);

    public abstract boolean isViewFromObject(View view, Object instance);

    public float getPageWidth(int position) {
        return 1.f;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    public void startUpdate(ViewGroup container) {
    }

    public void setPrimaryItem(ViewGroup container, int position, Object instance) {
    }

    public void finishUpdate(ViewGroup container) {
    }

    /**
     * Null reports no state; InfiniteAdapter passes the delegate's value through.
     */
    public Parcelable saveState() {
        return null;
    }
}
