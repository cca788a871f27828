// Stand-in for the nearby-devices SDK's preview of a file offer: the sender's DTCP version, the
// MIME type, count and total size of the files, the first file's name, the sender's name and the
// source app (JSON with packageName and mineType).
package com.huawei.nearbysdk.DTCP.fileinfo;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseFilePreviewInfo extends BasePreviewInfo {
    public static final Parcelable.Creator<BaseFilePreviewInfo> CREATOR =
        new Parcelable.Creator<BaseFilePreviewInfo>() {
            @Override
            public BaseFilePreviewInfo createFromParcel(Parcel in) {
                return new BaseFilePreviewInfo(in);
            }

            @Override
            public BaseFilePreviewInfo[] newArray(int size) {
                return new BaseFilePreviewInfo[size];
            }
        };

    private final int peerDtcpVersion;
    private final String type;
    private final int fileNum;
    private final long fileSize;
    private final String fileName;
    private final String sender;
    private final String source;

    public BaseFilePreviewInfo(int peerDtcpVersion, String type, int fileNum, long fileSize, String fileName,
            String sender, String source) {
        this.peerDtcpVersion = peerDtcpVersion;
        this.type = type;
        this.fileNum = fileNum;
        this.fileSize = fileSize;
        this.fileName = fileName;
        this.sender = sender;
        this.source = source;
    }

    protected BaseFilePreviewInfo(Parcel in) {
        this(in.readInt(), in.readString(), in.readInt(), in.readLong(), in.readString(), in.readString(),
            in.readString());
    }

    public int getPeerDtcpVersion() {
        return peerDtcpVersion;
    }

    public String getType() {
        return type;
    }

    public int getFileNum() {
        return fileNum;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileName() {
        return fileName;
    }

    public String getSender() {
        return sender;
    }

    public String getSource() {
        return source;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(peerDtcpVersion);
        dest.writeString(type);
        dest.writeInt(fileNum);
        dest.writeLong(fileSize);
        dest.writeString(fileName);
        dest.writeString(sender);
        dest.writeString(source);
    }
}
