/*
 * Parcelable creator for SavedState. Both createFromParcel forms use the same constructor, and the
 * one-argument form passes a null class loader. newArray returns a typed array of the requested
 * size.
 */
package com.huawei.uikit.hwviewpager.widget;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.ClassLoaderCreator<HwViewPager.SavedState> {
    @Override
    public HwViewPager.SavedState createFromParcel(Parcel parcelSource, ClassLoader loader) {
        return new HwViewPager.SavedState(parcelSource, loader);
    }

    @Override
    public HwViewPager.SavedState[] newArray(int size) {
        return new HwViewPager.SavedState[size];
    }

    @Override
    public HwViewPager.SavedState createFromParcel(Parcel parcelSource) {
        return new HwViewPager.SavedState(parcelSource, null);
    }
}
