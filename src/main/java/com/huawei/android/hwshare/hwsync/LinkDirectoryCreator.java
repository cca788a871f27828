/*
 * Rebuilds a LinkDirectory from a Parcel by passing the parcel to its constructor, and allocates
 * LinkDirectory arrays of the requested size.
 */
package com.huawei.android.hwshare.hwsync;

import android.os.Parcel;
import android.os.Parcelable;

final class LinkDirectoryCreator implements Parcelable.Creator<LinkDirectory> {
    @Override
    public LinkDirectory createFromParcel(Parcel p) {
        return new LinkDirectory(p);
    }

    @Override
    public LinkDirectory[] newArray(int size) {
        return new LinkDirectory[size];
    }
}
