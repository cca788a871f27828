/*
 * Parcelable creator that rebuilds a Directory through its Parcel constructor and allocates
 * Directory arrays for unparceling.
 */
package com.huawei.android.hwshare.hwsync;

import android.os.Parcel;
import android.os.Parcelable;

final class DirectoryCreator implements Parcelable.Creator<Directory> {

    @Override
    public Directory createFromParcel(Parcel source) {
        return new Directory(source);
    }

    @Override
    public Directory[] newArray(int size) {
        return new Directory[size];
    }
}
