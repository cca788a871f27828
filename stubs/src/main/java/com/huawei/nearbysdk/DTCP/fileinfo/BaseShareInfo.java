// Stand-in for the nearby-devices SDK's incoming-offer record: it carries the offer's preview.
package com.huawei.nearbysdk.DTCP.fileinfo;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseShareInfo implements Parcelable {
    public static final Parcelable.Creator<BaseShareInfo> CREATOR = new Parcelable.Creator<BaseShareInfo>() {
        @Override
        public BaseShareInfo createFromParcel(Parcel in) {
            return new BaseShareInfo(in.readParcelable(BasePreviewInfo.class.getClassLoader(), BasePreviewInfo.class));
        }

        @Override
        public BaseShareInfo[] newArray(int size) {
            return new BaseShareInfo[size];
        }
    };

    private final BasePreviewInfo previewInfo;

    public BaseShareInfo(BasePreviewInfo previewInfo) {
        this.previewInfo = previewInfo;
    }

    public BasePreviewInfo getPreviewInfo() {
        return previewInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(previewInfo, flags);
    }
}
