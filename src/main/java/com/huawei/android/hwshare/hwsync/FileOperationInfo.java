/*
 * Parcelable record of a file operation reported for a device: a source IP, an integer operation
 * type, the affected path and a previous path. Fields go through the parcel in the order ip, type,
 * path, old path, and the reading constructor must match that order.
 */
package com.huawei.android.hwshare.hwsync;

import android.os.Parcel;
import android.os.Parcelable;

public class FileOperationInfo implements Parcelable {
    public static final Parcelable.Creator<FileOperationInfo> CREATOR = new FileOperationInfoCreator();
    private String mIp;
    /**
     * The three public fields can be set directly by other code, while mIp is only set through a
     * constructor.
     */
    public String mOldPath;
    public int mOpType;
    public String mPath;

    FileOperationInfo(Parcel in) {
        this.mIp = in.readString();
        this.mOpType = in.readInt();
        this.mPath = in.readString();
        this.mOldPath = in.readString();
    }

    public String getIp() {
        return this.mIp;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * A null parcel is skipped without writing anything.
     */
    public void writeToParcel(Parcel out, int flags) {
        if (out != null) {
            out.writeString(this.mIp);
            out.writeInt(this.mOpType);
            out.writeString(this.mPath);
            out.writeString(this.mOldPath);
        }
    }

    FileOperationInfo() {
        this.mIp = null;
        this.mOpType = 0;
        this.mPath = null;
        this.mOldPath = null;
    }

    FileOperationInfo(String ip, int opType, String path, String oldPath) {
        this.mIp = ip;
        this.mOpType = opType;
        this.mPath = path;
        this.mOldPath = oldPath;
    }
}
