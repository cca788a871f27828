// Stand-in for the account service's user info: nickname, unique nickname, head picture URL.
package com.huawei.hwid.core.datatype;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements Parcelable {
    private final String loginUserName;
    private final String uniqueNickName;
    private final String headPictureUrl;

    public UserInfo(String loginUserName, String uniqueNickName, String headPictureUrl) {
        this.loginUserName = loginUserName;
        this.uniqueNickName = uniqueNickName;
        this.headPictureUrl = headPictureUrl;
    }

    public String getLoginUserName() {
        return loginUserName;
    }

    public String getUniqueNickName() {
        return uniqueNickName;
    }

    public String getHeadPictureURL() {
        return headPictureUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(loginUserName);
        dest.writeString(uniqueNickName);
        dest.writeString(headPictureUrl);
    }
}
