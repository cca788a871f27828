/*
 * Rebuilds DirectArrivalUriInfo objects from a Parcel for Android's Parcelable mechanism. A null
 * source is logged and gives null. newArray returns an empty typed array of the requested size.
 */
package com.huawei.android.hwshare.file;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.android.hwshare.utils.HwShareLog;

/**
 * DirectArrivalUriInfo 反序列创建器
 */
final class DirectArrivalUriInfoCreator implements Parcelable.Creator<DirectArrivalUriInfo> {
    @Override
    public DirectArrivalUriInfo createFromParcel(Parcel source) {
        if (source == null) {
            HwShareLog.logError("DirectArrivalUriInfo", "Input param source is null.");
            return null;
        }
        return new DirectArrivalUriInfo(source);
    }

    @Override
    public DirectArrivalUriInfo[] newArray(int size) {
        return new DirectArrivalUriInfo[size];
    }
}
