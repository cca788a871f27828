/*
 * Parcelable creator for PageState. Both createFromParcel forms use the same constructor, and the
 * one-argument form passes a null class loader. newArray returns a typed array of the requested
 * size.
 */
package com.huawei.uikit.hwviewpager.widget;

import android.os.Parcel;
import android.os.Parcelable;

final class PageStateCreator implements Parcelable.ClassLoaderCreator<HwViewPager.PageState> {
    @Override
    public HwViewPager.PageState createFromParcel(Parcel parcelSource, ClassLoader loader) {
        return new HwViewPager.PageState(parcelSource, loader);
    }

    @Override
    public HwViewPager.PageState[] newArray(int size) {
        return new HwViewPager.PageState[size];
    }

    @Override
    public HwViewPager.PageState createFromParcel(Parcel parcelSource) {
        return new HwViewPager.PageState(parcelSource, null);
    }
}
