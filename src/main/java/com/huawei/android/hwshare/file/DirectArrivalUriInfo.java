/*
 * Holds the details of one direct-arrival share: sender package, app and name, type, description,
 * content, two extra strings, a picture and an app icon. It carries them across processes as a
 * Parcelable. The byte arrays pass through Util.getBytes on every set and get. writeToParcel fixes
 * a field order that the protected Parcel constructor must read back exactly. clear resets every
 * field to null and the type to its default of 1.
 */
package com.huawei.android.hwshare.file;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.nearbysdk.util.Util;

import java.io.Serializable;

/**
 * Direct Arrival uri info
 */
public class DirectArrivalUriInfo implements Parcelable, Serializable {
    /**
     * Declared explicitly because the class is also Serializable; changing it makes earlier
     * serialized instances unreadable.
     */
    private static final long serialVersionUID = 4155957984464590868L;

    private static final String TAG = "DirectArrivalUriInfo";

    private static final int DEFAULT_TYPE = 1;
    /**
     * Sets only the initial capacity of the toString builder, which grows as needed.
     */
    private static final int DEFAULT_SIZE = 16;

    /**
     * Direct sharing type, 1 by default.
     */
    private int mSendDirectArrivalType = DEFAULT_TYPE;

    /**
     * Sender pkg name
     */
    private String mSenderPkgName;

    /**
     * Sender app name
     */
    private String mSenderAppName;

    /**
     * Sharing description
     */
    private String mSharingDescription;

    /**
     * the content info
     */
    private String mSharingContentInfo;

    /**
     * The first group of extra info.
     */
    private String mSharingExtraInfo;

    /**
     * The second group of extra info.
     */
    private String mSharingExtraInfo2;

    /**
     * Sharing content picture bytes
     */
    private byte[] mSharingPicture;

    /**
     * Sender app icon
     */
    private byte[] mSenderAppIcon;

    /**
     * Sender name
     */
    private String mSenderName;

    /**
     * DirectArrivalUriInfo
     *
     * @param senderPkgName sender pkg name
     * @param sendDirectArrivalType direct sharing type
     * @param sharingDescription Sharing description
     * @param sharingContentInfo Sharing content info
     * @param sharingPicture Sharing content picture
     */
    public DirectArrivalUriInfo(String senderPkgName, int sendDirectArrivalType,
                                String sharingDescription, String sharingContentInfo, byte[] sharingPicture) {
        // App name, sender name, icon and both extra strings stay null until set separately.
        this.mSenderPkgName = senderPkgName;
        this.mSendDirectArrivalType = sendDirectArrivalType;
        this.mSharingDescription = sharingDescription;
        this.mSharingContentInfo = sharingContentInfo;
        this.mSharingPicture = Util.getBytes(sharingPicture);
    }

    /**
     * setDirectArrivalBaseInfo
     *
     * @param senderPkgName sender pkg name
     * @param sendDirectArrivalType direct sharing type
     * @param sharingDescription Sharing description
     * @param sharingContentInfo Sharing content info
     * @param sharingPicture Sharing content picture
     */
    public void setDirectArrivalBaseInfo(String senderPkgName, int sendDirectArrivalType,
                                         String sharingDescription, String sharingContentInfo, byte[] sharingPicture) {
        // Overwrites only the five base fields; app name, sender name, icon and the extra strings
        // keep their earlier values.
        this.mSenderPkgName = senderPkgName;
        this.mSendDirectArrivalType = sendDirectArrivalType;
        this.mSharingDescription = sharingDescription;
        this.mSharingContentInfo = sharingContentInfo;
        this.mSharingPicture = Util.getBytes(sharingPicture);
    }

    /**
     * clear
     */
    public void clear() {
        this.mSenderPkgName = null;
        this.mSenderAppName = null;
        this.mSendDirectArrivalType = DEFAULT_TYPE;
        this.mSharingDescription = null;
        this.mSharingContentInfo = null;
        this.mSharingExtraInfo = null;
        this.mSharingExtraInfo2 = null;
        this.mSharingPicture = null;
        this.mSenderAppIcon = null;
        this.mSenderName = null;
    }

    public int getSendDirectArrivalType() {
        return mSendDirectArrivalType;
    }

    public byte[] getSenderAppIcon() {
        return Util.getBytes(mSenderAppIcon);
    }

    public String getSenderAppName() {
        return mSenderAppName;
    }

    public String getSenderName() {
        return mSenderName;
    }

    public String getSenderPkgName() {
        return mSenderPkgName;
    }

    public String getSharingContentInfo() {
        return mSharingContentInfo;
    }

    public String getSharingDescription() {
        return mSharingDescription;
    }

    public String getSharingFirstExtraInfo() {
        return mSharingExtraInfo;
    }

    public byte[] getSharingPicture() {
        return Util.getBytes(mSharingPicture);
    }

    public String getSharingSecondExtraInfo() {
        return mSharingExtraInfo2;
    }

    public void setSendDirectArrivalType(int sendDirectArrivalType) {
        this.mSendDirectArrivalType = sendDirectArrivalType;
    }

    public void setSenderAppIcon(byte[] senderAppIcon) {
        this.mSenderAppIcon = Util.getBytes(senderAppIcon);
    }

    public void setSenderAppName(String senderAppName) {
        this.mSenderAppName = senderAppName;
    }

    public void setSenderName(String senderName) {
        this.mSenderName = senderName;
    }

    public void setSenderPkgName(String senderPkgName) {
        this.mSenderPkgName = senderPkgName;
    }

    public void setSharingContentInfo(String sharingContentInfo) {
        this.mSharingContentInfo = sharingContentInfo;
    }

    public void setSharingDescription(String sharingDescription) {
        this.mSharingDescription = sharingDescription;
    }

    public void setSharingFirstExtraInfo(String sharingExtraInfo) {
        this.mSharingExtraInfo = sharingExtraInfo;
    }

    public void setSharingPicture(byte[] sharingPicture) {
        this.mSharingPicture = Util.getBytes(sharingPicture);
    }

    public void setSharingSecondExtraInfo(String sharingExtraInfo2) {
        this.mSharingExtraInfo2 = sharingExtraInfo2;
    }

    @Override
    public String toString() {
        // Prints only the type, package and app name, leaving out content, extras and both byte
        // arrays.
        StringBuilder builder = new StringBuilder(DEFAULT_SIZE);
        builder.append(TAG)
                .append(" sendDirectArrivalType :")
                .append(mSendDirectArrivalType)
                .append(" senderPkgName :")
                .append(mSenderPkgName)
                .append(" senderAppName: ")
                .append(mSenderAppName);
        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // A null parcel writes nothing and is only logged.
        if (dest == null) {
            HwShareLog.logError(TAG, "Input param dest is null.");
            return;
        }
        dest.writeInt(this.mSendDirectArrivalType);
        // Null strings are written as empty strings, so after a round trip these fields read back
        // as empty, never null.
        dest.writeString(this.mSenderPkgName != null ? this.mSenderPkgName : "");
        dest.writeString(this.mSenderAppName != null ? this.mSenderAppName : "");
        dest.writeString(this.mSharingDescription != null ? this.mSharingDescription : "");
        dest.writeString(this.mSharingContentInfo != null ? this.mSharingContentInfo : "");
        dest.writeString(this.mSharingExtraInfo != null ? this.mSharingExtraInfo : "");
        dest.writeString(this.mSharingExtraInfo2 != null ? this.mSharingExtraInfo2 : "");
        // Each array is written as a length int, followed by the array only when that length is
        // positive. writeByteArray adds its own length prefix, so a 3-byte picture is written as
        // int 3 and then the array with its own length.
        int pictureSize = this.mSharingPicture != null ? this.mSharingPicture.length : 0;
        dest.writeInt(pictureSize);
        if (pictureSize > 0) {
            dest.writeByteArray(this.mSharingPicture);
        }
        int senderAppIconSize = this.mSenderAppIcon != null ? this.mSenderAppIcon.length : 0;
        dest.writeInt(senderAppIconSize);
        if (senderAppIconSize > 0) {
            dest.writeByteArray(this.mSenderAppIcon);
        }
        // Sender name goes last; a new field must be appended at the same position here and in the
        // Parcel constructor.
        dest.writeString(this.mSenderName != null ? this.mSenderName : "");
    }

    protected DirectArrivalUriInfo(Parcel in) {
        // A null parcel leaves every field at its initializer: type 1 and all others null.
        if (in == null) {
            HwShareLog.logError(TAG, "source is null");
            return;
        }
        // Reads in exactly the order writeToParcel writes; any mismatch shifts every later field.
        this.mSendDirectArrivalType = in.readInt();
        this.mSenderPkgName = in.readString();
        this.mSenderAppName = in.readString();
        this.mSharingDescription = in.readString();
        this.mSharingContentInfo = in.readString();
        this.mSharingExtraInfo = in.readString();
        this.mSharingExtraInfo2 = in.readString();
        int pictureSize = in.readInt();
        // A size of 0 means no array follows, so the field stays null; a null or empty array on
        // the writing side therefore comes back as null.
        if (pictureSize > 0) {
            this.mSharingPicture = in.createByteArray();
        }
        int senderAppIconSize = in.readInt();
        if (senderAppIconSize > 0) {
            this.mSenderAppIcon = in.createByteArray();
        }
        this.mSenderName = in.readString();
    }

    /**
     * Parcelable unmarshalling looks up this static field by name to rebuild instances.
     */
    public static final Creator<DirectArrivalUriInfo> CREATOR = new DirectArrivalUriInfoCreator();
}
