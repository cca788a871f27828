// Stand-in for the nearby-devices SDK's base of all offer previews.
package com.huawei.nearbysdk.DTCP.fileinfo;

import android.os.Parcelable;

public abstract class BasePreviewInfo implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
