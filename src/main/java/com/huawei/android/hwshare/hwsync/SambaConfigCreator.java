/*
 * Parcelable creator that rebuilds SambaConfig objects by passing the parcel straight to
 * SambaConfig's parcel constructor, without a null check, and allocates typed arrays on request.
 */
package com.huawei.android.hwshare.hwsync;

import android.os.Parcel;
import android.os.Parcelable;

final class SambaConfigCreator implements Parcelable.Creator<SambaConfig> {
    @Override // android.os.Parcelable.Creator
    public SambaConfig createFromParcel(Parcel in) {
        return new SambaConfig(in);
    }

    @Override // android.os.Parcelable.Creator
    public SambaConfig[] newArray(int size) {
        return new SambaConfig[size];
    }
}
