/*
 * Parcelable value object that holds a source directory, a link directory and a link name.
 * writeToParcel, readFromParcel and the Parcel constructor all use the order source, link
 * directory, link name, and any change to that order must be made in all three.
 */
package com.huawei.android.hwshare.hwsync;

import android.os.Parcel;
import android.os.Parcelable;

class LinkDirectory implements Parcelable {

    String mSrcDir;

    String mLinkDir;

    String mLinkName;

    LinkDirectory() {
        mSrcDir = null;
        mLinkDir = null;
        mLinkName = null;
    }

    public String getLinkDir() {
        return mLinkDir;
    }

    public String getLinkName() {
        return mLinkName;
    }

    public String getSourceDir() {
        return mSrcDir;
    }

    /**
     * Overwrites all three fields in place; a null parcel leaves the object unchanged.
     */
    public void readFromParcel(Parcel inParcel) {
        if (inParcel == null) {
            return;
        }
        mSrcDir = inParcel.readString();
        mLinkDir = inParcel.readString();
        mLinkName = inParcel.readString();
    }

    public void setLinkDir(String linkDir) {
        mLinkDir = linkDir;
    }

    public void setLinkName(String linkName) {
        mLinkName = linkName;
    }

    public void setSourceDir(String srcDir) {
        mSrcDir = srcDir;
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
        outParcel.writeString(mSrcDir);
        outParcel.writeString(mLinkDir);
        outParcel.writeString(mLinkName);
    }

    public static final Parcelable.Creator<LinkDirectory> CREATOR = new LinkDirectoryCreator();

    LinkDirectory(String srcDir, String linkDir, String linkName) {
        mSrcDir = srcDir;
        mLinkDir = linkDir;
        mLinkName = linkName;
    }

    /**
     * Unlike readFromParcel, this constructor does not check the parcel for null.
     */
    LinkDirectory(Parcel inParcel) {
        mSrcDir = inParcel.readString();
        mLinkDir = inParcel.readString();
        mLinkName = inParcel.readString();
    }
}
