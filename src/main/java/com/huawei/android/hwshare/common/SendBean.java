/*
 * A Parcelable value object describing what to send: a list of content URIs, optional text, a send
 * type, total item count and size, gallery query and album strings, and a distributed-gallery
 * flag. It is built either from the send contents or from a single module value, then filled
 * through setters. writeToParcel flattens it, with null strings written as "", and the protected
 * Parcel constructor rebuilds it. Unmarshalling is exposed through CREATOR.
 */
package com.huawei.android.hwshare.common;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.android.hwshare.utils.HwShareLog;

import java.util.List;

public class SendBean implements Parcelable {
    private static final String TAG = "SendBean";

    /**
     * Initial StringBuilder capacity for toString. The builder grows past it as needed.
     */
    private static final int DEFAULT_SIZE = 48;

    /**
     * Label prefixes that toString places before each field value.
     */
    private static final String SEND_TYPE = "|sendType:";

    private static final String TEXT_TYPE = "|strText:";

    private static final String URI_TYPE = "|uriList:";

    private static final String TOTAL_NUM = "|totalNum:";

    private static final String TOTAL_SIZE = "|totalSize:";

    private static final String DISTRIBUTED_GALLERY = "|DistributedGallery:";

    /**
     * Set to 0 by the content constructor and to the given value by the int constructor. Only
     * writeToParcel, not the Parcel constructor, touches it during parceling.
     */
    protected int mModule;

    private List<Uri> mUriList;

    private CharSequence mStringText;

    private int mSendType;

    private long mTotalSize;

    private long mTotalNum;

    private String mSelectedQueryUri;

    private String mSelectedQueryId;

    private String mAlbumCountUri;

    private String mAlbumItemsUri;

    private boolean mIsDistributedGallery;

    /**
     * Leaves the query, album and distributed-gallery fields at null or false until their setters
     * are called.
     */
    public SendBean(List<Uri> uriList, CharSequence text, int sendType,
                    long totalSize, long totalNum) {
        mModule = 0;
        mUriList = uriList;
        mStringText = text;
        mSendType = sendType;
        mTotalSize = totalSize;
        mTotalNum = totalNum;
    }

    public String getAlbumCountUri() {
        return mAlbumCountUri;
    }

    public String getAlbumItemsUri() {
        return mAlbumItemsUri;
    }

    public int getModule() {
        return mModule;
    }

    public String getSelectedQueryId() {
        return mSelectedQueryId;
    }

    public String getSelectedQueryUri() {
        return mSelectedQueryUri;
    }

    public int getSendType() {
        return mSendType;
    }

    public CharSequence getStrText() {
        return mStringText;
    }

    public long getTotalNum() {
        return mTotalNum;
    }

    public long getTotalSize() {
        return mTotalSize;
    }

    public List<Uri> getUriList() {
        return mUriList;
    }

    public boolean isInDistributedGallery() {
        return mIsDistributedGallery;
    }

    public void setAlbumCountUri(String albumCountUri) {
        mAlbumCountUri = albumCountUri;
    }

    public void setAlbumItemsUri(String albumItemsUri) {
        mAlbumItemsUri = albumItemsUri;
    }

    public void setDistributedGalleryState(boolean isInDistributedGallery) {
        mIsDistributedGallery = isInDistributedGallery;
    }

    public void setModule(int module) {
        mModule = module;
    }

    public void setSelectedQueryId(String selectedQueryId) {
        mSelectedQueryId = selectedQueryId;
    }

    public void setSelectedQueryUri(String selectedQueryUri) {
        mSelectedQueryUri = selectedQueryUri;
    }

    public void setTotalNum(long totalNum) {
        mTotalNum = totalNum;
    }

    public void setTotalSize(long totalSize) {
        mTotalSize = totalSize;
    }

    public void setUriList(List<Uri> uriList) {
        mUriList = uriList;
    }

    @Override
    public String toString() {
        // Produces, for example,
        // "SendBean|sendType:1|strText:hi|uriList:[...]|totalNum:2|totalSize:10|DistributedGallery:false".
        // getSimpleName reports a subclass's name when called on one.
        return new StringBuilder(DEFAULT_SIZE).append(getClass().getSimpleName()).append(SEND_TYPE)
                .append(mSendType).append(TEXT_TYPE).append(mStringText)
                .append(URI_TYPE).append(mUriList).append(TOTAL_NUM).append(mTotalNum)
                .append(TOTAL_SIZE).append(mTotalSize).append(DISTRIBUTED_GALLERY)
                .append(mIsDistributedGallery).toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // With a null destination, nothing is written and no exception is thrown.
        if (dest == null) {
            HwShareLog.logError(TAG, "writeToParcel， dest is null");
            return;
        }
        dest.writeInt(mModule);
        dest.writeList(mUriList);
        // Mutates the field, so after the first write getStrText returns "" instead of null.
        if (mStringText == null) {
            mStringText = "";
        }
        dest.writeString(mStringText.toString());
        dest.writeInt(mSendType);
        dest.writeLong(mTotalSize);
        dest.writeLong(mTotalNum);
        // Nulls are written as "", so a rebuilt object holds "" where the sender held null.
        dest.writeString(mSelectedQueryUri == null ? "" : mSelectedQueryUri);
        dest.writeString(mSelectedQueryId == null ? "" : mSelectedQueryId);
        dest.writeString(mAlbumCountUri == null ? "" : mAlbumCountUri);
        dest.writeString(mAlbumItemsUri == null ? "" : mAlbumItemsUri);
        // The boolean is sent as one byte, 1 or 0, and the reader treats any nonzero byte as true.
        dest.writeByte((byte) (mIsDistributedGallery ? 1 : 0));
    }

    public static final Parcelable.Creator<SendBean> CREATOR
            = new SendBeanCreator();

    /**
     * Only the module is set. Every other field keeps its default of null, 0 or false.
     */
    public SendBean(int mQueryType) {
        this.mModule = mQueryType;
    }

    protected SendBean(Parcel in) {
        // A null parcel yields an object with all default fields.
        if (in == null) {
            return;
        }
        // Passes Uri's class loader so that the list's Uri elements can be instantiated.
        mUriList = in.readArrayList(Uri.class.getClassLoader());
        mStringText = in.readString();
        mSendType = in.readInt();
        mTotalSize = in.readLong();
        mTotalNum = in.readLong();
        mSelectedQueryUri = in.readString();
        mSelectedQueryId = in.readString();
        mAlbumCountUri = in.readString();
        mAlbumItemsUri = in.readString();
        mIsDistributedGallery = in.readByte() != 0;
    }
}
