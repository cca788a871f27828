// Stand-in for the nearby-devices SDK's preview of an offer of images, videos and apps: the file
// preview plus a thumbnail (JPEG bytes of the first image) and the count of each kind.
package com.huawei.nearbysdk.DTCP.fileinfo;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaPreviewInfo extends BaseFilePreviewInfo {
    public static final Parcelable.Creator<MediaPreviewInfo> CREATOR = new Parcelable.Creator<MediaPreviewInfo>() {
        @Override
        public MediaPreviewInfo createFromParcel(Parcel in) {
            return new MediaPreviewInfo(in);
        }

        @Override
        public MediaPreviewInfo[] newArray(int size) {
            return new MediaPreviewInfo[size];
        }
    };

    private final byte[] thumbnail;
    private final int apkNum;
    private final int imageNum;
    private final int videoNum;

    public MediaPreviewInfo(BaseFilePreviewInfo file, byte[] thumbnail, int apkNum, int imageNum, int videoNum) {
        super(file.getPeerDtcpVersion(), file.getType(), file.getFileNum(), file.getFileSize(), file.getFileName(),
            file.getSender(), file.getSource());
        this.thumbnail = thumbnail;
        this.apkNum = apkNum;
        this.imageNum = imageNum;
        this.videoNum = videoNum;
    }

    private MediaPreviewInfo(Parcel in) {
        super(in);
        thumbnail = in.createByteArray();
        apkNum = in.readInt();
        imageNum = in.readInt();
        videoNum = in.readInt();
    }

    public byte[] getThumbnail() {
        return thumbnail;
    }

    public int getApkNum() {
        return apkNum;
    }

    public int getImageNum() {
        return imageNum;
    }

    public int getVideoNum() {
        return videoNum;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByteArray(thumbnail);
        dest.writeInt(apkNum);
        dest.writeInt(imageNum);
        dest.writeInt(videoNum);
    }
}
