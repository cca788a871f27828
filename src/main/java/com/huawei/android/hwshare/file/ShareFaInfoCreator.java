/*
 * Parcelable creator that rebuilds ShareFaInfo objects from a parcel. A null parcel is logged and
 * yields null instead of an object, and newArray only allocates an empty typed array for the
 * framework.
 */
package com.huawei.android.hwshare.file;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.android.hwshare.utils.HwShareLog;

final class ShareFaInfoCreator implements Parcelable.Creator<ShareFaInfo> {
    @Override // android.os.Parcelable.Creator
    public ShareFaInfo createFromParcel(Parcel in) {
        if (in != null) {
            return new ShareFaInfo(in);
        }
        HwShareLog.logError("ShareFaInfo", "Input param source is null.");
        return null;
    }

    @Override // android.os.Parcelable.Creator
    public ShareFaInfo[] newArray(int size) {
        return new ShareFaInfo[size];
    }
}
