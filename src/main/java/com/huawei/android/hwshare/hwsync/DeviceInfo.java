/*
 * Describes a connected device by name, integer pid, IP and MAC, and crosses Binder as a
 * Parcelable. The parcel constructor and writeToParcel must keep the same field order (name, pid,
 * ip, mac), because fields are read back by position. getSpecialIp derives a short label from the
 * IP string.
 */
package com.huawei.android.hwshare.hwsync;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class DeviceInfo implements Parcelable {
    public static final Parcelable.Creator<DeviceInfo> CREATOR = new DeviceInfoCreator();
    private static final int IP_SPLIT_STR_SIZE = 4;
    private String mIp;
    private String mMac;
    private String mName;
    private int mPid;

    DeviceInfo(Parcel in) {
        this.mName = in.readString();
        this.mPid = in.readInt();
        this.mIp = in.readString();
        this.mMac = in.readString();
    }

    public String getIp() {
        return this.mIp;
    }

    public String getMac() {
        return this.mMac;
    }

    public String getName() {
        return this.mName;
    }

    public int getPid() {
        return this.mPid;
    }

    public String getSpecialIp() {
        if (this.mIp == null) {
            return "Local Network Client: error";
        }
        String[] fieldArr = this.mIp.split("\\.");
        if (fieldArr.length < 4) {
            return "Local Network Client: error";
        }
        String str = fieldArr[2] + "_" + fieldArr[3];
        String tmp = "";
        try {
            // Flag 0 is Base64.DEFAULT, so the encoded text ends with a line break that becomes
            // part of the label.
            tmp = Base64.encodeToString(str.getBytes("UTF-8"), 0);
        } catch (UnsupportedEncodingException e) {
        }
        return "Local Network Client: " + tmp;
    }

    public void setIp(String value) {
        this.mIp = value;
    }

    public void setMac(String value) {
        this.mMac = value;
    }

    public void setName(String value) {
        this.mName = value;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * A null parcel is ignored and nothing is written.
     */
    public void writeToParcel(Parcel out, int flags) {
        if (out != null) {
            out.writeString(this.mName);
            out.writeInt(this.mPid);
            out.writeString(this.mIp);
            out.writeString(this.mMac);
        }
    }

    DeviceInfo() {
        this.mName = null;
        this.mPid = 0;
        this.mIp = null;
        this.mMac = null;
    }

    DeviceInfo(String name, int pid, String ip, String mac) {
        this.mName = name;
        this.mPid = pid;
        this.mIp = ip;
        this.mMac = mac;
    }
}
