// Stand-in for the nearby-devices SDK's description of a gallery ("massive") share: the share
// type, its total size and count, and the provider query that lists its items.
package com.huawei.nearbysdk;

import android.os.Parcel;
import android.os.Parcelable;

public class NearbySendBean implements Parcelable {
    public static final Parcelable.Creator<NearbySendBean> CREATOR = new Parcelable.Creator<NearbySendBean>() {
        @Override
        public NearbySendBean createFromParcel(Parcel in) {
            NearbySendBean bean = new NearbySendBean(in.readInt(), in.readLong(), in.readLong(), in.readString(),
                in.readString());
            bean.albumCountUri = in.readString();
            bean.albumItemsUri = in.readString();
            return bean;
        }

        @Override
        public NearbySendBean[] newArray(int size) {
            return new NearbySendBean[size];
        }
    };

    private final int sendType;
    private final long totalSize;
    private final long totalNum;
    private final String queryUri;
    private final String queryId;
    private String albumCountUri;
    private String albumItemsUri;

    public NearbySendBean(int sendType, long totalSize, long totalNum, String queryUri, String queryId) {
        this.sendType = sendType;
        this.totalSize = totalSize;
        this.totalNum = totalNum;
        this.queryUri = queryUri;
        this.queryId = queryId;
    }

    public int getSendType() {
        return sendType;
    }

    public String getQueryUri() {
        return queryUri;
    }

    public String getQueryId() {
        return queryId;
    }

    public void setAlbumCountUri(String albumCountUri) {
        this.albumCountUri = albumCountUri;
    }

    public void setAlbumItemsUri(String albumItemsUri) {
        this.albumItemsUri = albumItemsUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sendType);
        dest.writeLong(totalSize);
        dest.writeLong(totalNum);
        dest.writeString(queryUri);
        dest.writeString(queryId);
        dest.writeString(albumCountUri);
        dest.writeString(albumItemsUri);
    }
}
