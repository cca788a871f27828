/*
 * Carries the data of one shared FA: sender package, app and user names, FA type, ability name,
 * content info, extra info, preview picture bytes and sender icon bytes. It can cross process
 * boundaries as a Parcelable (read back through CREATOR) and is also Serializable. writeToParcel
 * and the Parcel constructor must keep the same field order: type, five strings, picture length
 * and bytes, icon length and bytes, then sender name. Byte arrays pass through Util.getBytes on
 * the way in and out. clearInfo resets every field so the object can be refilled.
 */
package com.huawei.android.hwshare.file;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.nearbysdk.util.Util;

import java.io.Serializable;

/**
 * Fa传输信息定义
 */
public class ShareFaInfo implements Parcelable, Serializable {
    /**
     * CREATOR obj
     */
    public static final Creator<ShareFaInfo> CREATOR = new ShareFaInfoCreator();

    /**
     * Fixed serialization id, so a serialized form is read back as this class only while the id
     * matches.
     */
    private static final long serialVersionUID = -380803394473821486L;

    private static final int DEFAULT_SIZE = 16;

    // 发送的Fa包名
    private String mSenderPkgName;

    // 发送的Fa的应用名
    private String mSenderAppName;

    // 发送FA的类型
    private int mSendFaType = 0;

    // 发送Fa对应ability名称
    private String mSharingAbilityName;

    // 发送方特征值
    private String mSharingContentInfo;

    // 发送方自定义信息，需要接收方FA和发送方FA通信
    private String mSharingExtraInfo;

    // 携带的预览图像，读取时限制在150k以下
    private byte[] mSharingPicture;

    // 发送方icon图标
    private byte[] mSenderAppIcon;

    // 发送方用户名
    private String mSenderName;

    private static final String TAG = "ShareFaInfo";

    /**
     * 初始化ShareFaInfo
     * @param senderPkgName 传递FA包名
     * @param sendFaType 传递FA类型
     * @param sharingAbilityName 传递Ability名称
     * @param sharingContractInfo 传递消息体
     * @param sharingPicture 传递预览图片
     */
    public ShareFaInfo(String senderPkgName, int sendFaType, String sharingAbilityName, String sharingContractInfo,
        byte[] sharingPicture) {
        // Sets the base fields that FaUtils.parseShareFaInfo requires. App name, extra info, icon
        // and user name stay null until their setters run.
        this.mSenderPkgName = senderPkgName;
        this.mSendFaType = sendFaType;
        this.mSharingAbilityName = sharingAbilityName;
        this.mSharingContentInfo = sharingContractInfo;
        this.mSharingPicture = Util.getBytes(sharingPicture);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. Changing one side without the
     * other shifts every later value.
     */
    protected ShareFaInfo(Parcel dest) {
        if (dest == null) {
            return;
        }
        this.mSendFaType = dest.readInt();
        this.mSenderPkgName = dest.readString();
        this.mSenderAppName = dest.readString();
        this.mSharingAbilityName = dest.readString();
        this.mSharingContentInfo = dest.readString();
        this.mSharingExtraInfo = dest.readString();
        // A picture count above 153600 stops reading. The icon and sender name then stay null and
        // the rest of the parcel is left unread. A count of 0 or less leaves the picture null.
        int picByteLen = dest.readInt();
        if (picByteLen > 153600) {
            HwShareLog.logError(TAG, "picByteLen error.");
            return;
        } else if (picByteLen > 0) {
            // The array is sized from the count just read, so readByteArray fills exactly that
            // many bytes. For example, a count of 2048 allocates and fills 2048 bytes.
            this.mSharingPicture = new byte[picByteLen];
            dest.readByteArray(this.mSharingPicture);
        }
        // The icon follows the same rule with a 32768-byte limit. Exceeding it skips the sender
        // name.
        int iconByteLen = dest.readInt();
        if (iconByteLen > 32768) {
            HwShareLog.logError(TAG, "iconByteLen error.");
            return;
        } else if (iconByteLen > 0) {
            this.mSenderAppIcon = new byte[iconByteLen];
            dest.readByteArray(this.mSenderAppIcon);
        }
        this.mSenderName = dest.readString();
    }

    /**
     * Resets every field to null, or 0 for the type. FaUtils calls this before reusing the shared
     * instance.
     */
    public void clearInfo() {
        this.mSenderPkgName = null;
        this.mSenderAppName = null;
        this.mSendFaType = 0;
        this.mSharingAbilityName = null;
        this.mSharingContentInfo = null;
        this.mSharingExtraInfo = null;
        this.mSharingPicture = null;
        this.mSenderAppIcon = null;
        this.mSenderName = null;
    }

    /**
     * 获取发送fa的类型
     *
     * @return 发送fa的类型
     */
    public int getSendFaType() {
        return mSendFaType;
    }

    /**
     * 获取发送方icon
     *
     * @return 发送方icon
     */
    public byte[] getSenderAppIcon() {
        return Util.getBytes(mSenderAppIcon);
    }

    /**
     * 获取发送方应用名称
     * @return 发送方应用名称
     */
    public String getSenderAppName() {
        return mSenderAppName;
    }

    /**
     * 获得发送方用户名
     * @return 发送方用户名
     */
    public String getSenderName() {
        return mSenderName;
    }

    /**
     * 获取发送fa的包名
     *
     * @return fa的包名
     */
    public String getSenderPkgName() {
        return mSenderPkgName;
    }

    /**
     * 获取发送fa对应ability的名称
     *
     * @return ability名称
     */
    public String getSharingAbilityName() {
        return mSharingAbilityName;
    }

    /**
     * 获取fa传输信息
     *
     * @return fa传输信息
     */
    public String getSharingContentInfo() {
        return mSharingContentInfo;
    }

    /**
     * 获取发送方自定义信息，需要接收方FA和发送方FA通信
     *
     * @return 发送方自定义信息
     */
    public String getSharingExtraInfo() {
        return mSharingExtraInfo;
    }

    /**
     * 获取预览信息
     *
     * @return 预览信息
     */
    public byte[] getSharingPicture() {
        return Util.getBytes(this.mSharingPicture);
    }

    /**
     * @param sendFaType 发送fa的类型
     */
    public void setSendFaType(int sendFaType) {
        this.mSendFaType = sendFaType;
    }

    /**
     * 设置发送方icon
     *
     * @param senderAppIcon 发送方icon
     */
    public void setSenderAppIcon(byte[] senderAppIcon) {
        mSenderAppIcon = Util.getBytes(senderAppIcon);
    }

    /**
     * 设置发送方应用名称
     *
     * @param senderAppName 应用名称
     */
    public void setSenderAppName(String senderAppName) {
        mSenderAppName = senderAppName;
    }

    /**
     * 设置发送方用户名
     *
     * @param senderName 发送方用户名
     */
    public void setSenderName(String senderName) {
        mSenderName = senderName;
    }

    /**
     * @param senderPkgName 发送fa的包名
     */
    public void setSenderPkgName(String senderPkgName) {
        this.mSenderPkgName = senderPkgName;
    }

    /**
     * 设置分享fa的基础信息
     * @param senderPkgName 发送fa的包名
     * @param sendFaType 发送fa的类型
     * @param sharingAbilityName 发送fa对应ability的名称
     * @param sharingContentInfo fa传输信息
     * @param sharingPicture 预览信息
     */
    public void setShareFaBaseInfo(String senderPkgName, int sendFaType, String sharingAbilityName,
        String sharingContentInfo, byte[] sharingPicture) {
        this.mSenderPkgName = senderPkgName;
        this.mSendFaType = sendFaType;
        this.mSharingAbilityName = sharingAbilityName;
        this.mSharingContentInfo = sharingContentInfo;
        this.mSharingPicture = Util.getBytes(sharingPicture);
    }

    /**
     * @param sharingAbilityName 发送fa对应ability的名称
     */
    public void setSharingAbilityName(String sharingAbilityName) {
        this.mSharingAbilityName = sharingAbilityName;
    }

    /**
     * 设置fa传输信息
     *
     * @param sharingContractInfo fa传输信息
     */
    public void setSharingContentInfo(String sharingContractInfo) {
        this.mSharingContentInfo = sharingContractInfo;
    }

    /**
     * 设置发送方自定义信息
     *
     * @param sharingExtraInfo 需要接收方FA和发送方FA通信的信息
     */
    public void setSharingExtraInfo(String sharingExtraInfo) {
        this.mSharingExtraInfo = sharingExtraInfo;
    }

    /**
     * 设置预览信息
     *
     * @param sharingPicture 预览图片
     */
    public void setSharingPicture(byte[] sharingPicture) {
        this.mSharingPicture = Util.getBytes(sharingPicture);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Only type, package name and app name appear. Content, extra info and the byte arrays are
        // left out.
        String builder = "ShareFaInfo"
            + " sendFaType :" + this.mSendFaType
            + " senderPkgName :" + this.mSenderPkgName
            + " senderAppName: " + this.mSenderAppName;
        return builder;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null parcel is logged and nothing is written.
        if (dest == null) {
            HwShareLog.logError(TAG, "Input param dest is null.");
            return;
        }
        dest.writeInt(this.mSendFaType);
        // Null strings are written as "", so after a round trip through a Parcel these fields read
        // back as "" rather than null.
        dest.writeString(this.mSenderPkgName == null ? "" : this.mSenderPkgName);
        dest.writeString(this.mSenderAppName == null ? "" : this.mSenderAppName);
        dest.writeString(this.mSharingAbilityName == null ? "" : this.mSharingAbilityName);
        dest.writeString(this.mSharingContentInfo == null ? "" : this.mSharingContentInfo);
        dest.writeString(this.mSharingExtraInfo == null ? "" : this.mSharingExtraInfo);
        // A length is always written, 0 for a null or empty array, so the reader knows whether
        // bytes follow. The array itself is written only when the length is positive.
        int picByteLen = this.mSharingPicture != null ? this.mSharingPicture.length : 0;
        dest.writeInt(picByteLen);
        if (picByteLen > 0) {
            dest.writeByteArray(this.mSharingPicture);
        }
        int iconByteLen = this.mSenderAppIcon != null ? this.mSenderAppIcon.length : 0;
        dest.writeInt(iconByteLen);
        if (iconByteLen > 0) {
            dest.writeByteArray(this.mSenderAppIcon);
        }
        // The sender name goes last, matching the final read in the Parcel constructor.
        dest.writeString(this.mSenderName == null ? "" : this.mSenderName);
    }
}
