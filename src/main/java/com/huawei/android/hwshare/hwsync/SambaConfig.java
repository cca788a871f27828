/*
 * Parcelable configuration holding a discovery name, an auth byte and an array of Directory
 * entries. The parcel order is name, auth byte, then the typed Directory array. writeToParcel,
 * readFromParcel and the Parcel constructor must keep that order identical.
 */
package com.huawei.android.hwshare.hwsync;

import android.os.Parcel;
import android.os.Parcelable;

class SambaConfig implements Parcelable {

    private String mDiscoveryName;

    private byte mAuth;

    private Directory[] mDirs;

    SambaConfig() {
        mDiscoveryName = null;
        mAuth = 0;
        mDirs = null;
    }

    /**
     * A null parcel leaves all fields unchanged.
     */
    public void readFromParcel(Parcel inParcel) {
        if (inParcel == null) {
            return;
        }
        mDiscoveryName = inParcel.readString();
        mAuth = inParcel.readByte();
        // createTypedArray returns null when a null array was written, so mDirs can be null after
        // reading.
        mDirs = inParcel.createTypedArray(Directory.CREATOR);
    }

    public void setAuth(byte mAuth) {
        this.mAuth = mAuth;
    }

    public void setDirectory(Directory[] dirs) {
        mDirs = dirs;
    }

    public void setDiscoveryName(String name) {
        mDiscoveryName = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel outParcel, int flags) {
        if (outParcel == null) {
            return;
        }
        outParcel.writeString(mDiscoveryName);
        outParcel.writeByte(mAuth);
        // Each Directory entry is written through its own writeToParcel with the same flags.
        outParcel.writeTypedArray(mDirs, flags);
    }

    public static final Parcelable.Creator<SambaConfig> CREATOR = new SambaConfigCreator();

    SambaConfig(String name, byte auth, Directory[] dirs) {
        mDiscoveryName = name;
        mAuth = auth;
        mDirs = dirs;
    }

    SambaConfig(Parcel inParcel) {
        mDiscoveryName = inParcel.readString();
        mAuth = inParcel.readByte();
        mDirs = null;
        mDirs = inParcel.createTypedArray(Directory.CREATOR);
    }
}
