/*
 * Parcelable creator that rebuilds a FileOperationInfo through its Parcel constructor and
 * allocates FileOperationInfo arrays for unparceling.
 */
package com.huawei.android.hwshare.hwsync;

import android.os.Parcel;
import android.os.Parcelable;

final class FileOperationInfoCreator implements Parcelable.Creator<FileOperationInfo> {

    @Override
    public FileOperationInfo createFromParcel(Parcel source) {
        return new FileOperationInfo(source);
    }

    @Override
    public FileOperationInfo[] newArray(int size) {
        return new FileOperationInfo[size];
    }
}
