/*
 * Parcelable record of a shared directory: a type string, a name, a path and four byte flags meant
 * as 0 or 1. Three constructors fill it: from raw bytes, from booleans, or as a writable plain
 * folder with default flags. The parcel constructor reads fields in exactly the order
 * writeToParcel writes them.
 */
package com.huawei.android.hwshare.hwsync;

import android.os.Parcel;
import android.os.Parcelable;

class Directory implements Parcelable {

    public static final Parcelable.Creator<Directory> CREATOR = new DirectoryCreator();

    String      mType           = null;
    String      mName           = null;
    String      mPath           = null;
    byte        mReadyOnly      = 0;
    byte        mWritable       = 0;
    byte        mCreateNeeded   = 0;
    byte        mNonIterableReadOnly = 0;

    /**
     * Reads three strings and then four bytes. Any change here must mirror writeToParcel, or every
     * later field is read from the wrong position.
     */
    Directory(Parcel in) {
        mType = in.readString();
        mName = in.readString();
        mPath = in.readString();
        mReadyOnly = in.readByte();
        mWritable = in.readByte();
        mCreateNeeded = in.readByte();
        mNonIterableReadOnly = in.readByte();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A null parcel is skipped without writing anything.
        if (out == null) {
            return;
        }
        out.writeString(mType);
        out.writeString(mName);
        out.writeString(mPath);
        out.writeByte(mReadyOnly);
        out.writeByte(mWritable);
        out.writeByte(mCreateNeeded);
        out.writeByte(mNonIterableReadOnly);
    }

    Directory() {
    }

    /**
     * Bytes are stored as given, so values other than 0 and 1 pass through unchanged.
     */
    Directory(String type, String name, String path, byte readOnly, byte writable, byte createNeeded, byte nonIterableReadOnly) { // NOSONAR
        this.mType = type;
        this.mName = name;
        this.mPath = path;
        this.mReadyOnly = readOnly;
        this.mWritable = writable;
        this.mCreateNeeded = createNeeded;
        this.mNonIterableReadOnly = nonIterableReadOnly;
    }

    /**
     * Each boolean becomes 1 for true and 0 for false. For example, readOnly=true with
     * writable=false stores mReadyOnly=1 and mWritable=0.
     */
    Directory(String type, String name, String path, boolean readOnly, boolean writable, boolean createNeeded, boolean nonIterableReadOnly) {
        this.mType = type;
        this.mName = name;
        this.mPath = path;
        this.mReadyOnly = readOnly == true ? (byte) 1 : (byte) 0;
        this.mWritable = writable == true ? (byte) 1 : (byte) 0;
        this.mCreateNeeded = createNeeded == true ? (byte) 1 : (byte) 0;
        this.mNonIterableReadOnly = nonIterableReadOnly == true ? (byte) 1 : (byte) 0;
    }

    /**
     * Shortcut for an ordinary folder: type "folder", writable set to 1, and the other three flags
     * cleared.
     */
    Directory(String name, String path) { // NOSONAR
        this.mType = "folder";
        this.mName = name;
        this.mPath = path;
        this.mReadyOnly = 0;
        this.mWritable = 1;
        this.mCreateNeeded = 0;
        this.mNonIterableReadOnly = 0;
    }
}
