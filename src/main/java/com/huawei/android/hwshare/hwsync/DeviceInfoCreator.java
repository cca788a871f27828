package com.huawei.android.hwshare.hwsync;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator that rebuilds a DeviceInfo from a parcel and allocates DeviceInfo arrays.
 */
final class DeviceInfoCreator implements Parcelable.Creator<DeviceInfo> {

    @Override
    public DeviceInfo createFromParcel(Parcel source) {
        return new DeviceInfo(source);
    }

    @Override
    public DeviceInfo[] newArray(int size) {
        return new DeviceInfo[size];
    }
}
