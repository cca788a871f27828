/*
 * Parcelable pair of a user name and password, built from two strings, from a UserCredentials
 * object or from a parcel. writeToParcel and both readers use the order name then password, and
 * all three must change together.
 */
package com.huawei.android.hwshare.hwsync;

import android.os.Parcel;
import android.os.Parcelable;

class UserInfo implements Parcelable {

    private String mUserName;

    private String mPassWord;

    UserInfo(String userName, String passWord) {
        mUserName = userName;
        mPassWord = passWord;
    }

    public String getPassWord() {
        return mPassWord;
    }

    public String getUserName() {
        return mUserName;
    }

    /**
     * Replaces both fields; a null parcel leaves them unchanged.
     */
    public void readFromParcel(Parcel inParcel) {
        if (inParcel == null) {
            return;
        }
        mUserName = inParcel.readString();
        mPassWord = inParcel.readString();
    }

    public void setPassWord(String psw) {
        mPassWord = psw;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel outParcel, int flags) {
        if (outParcel == null) {
            return;
        }
        outParcel.writeString(mUserName);
        outParcel.writeString(mPassWord);
    }

    public static final Parcelable.Creator<UserInfo> CREATOR = new UserInfoCreator();

    /**
     * Copies the name and password at construction and keeps no reference to accountInfo.
     */
    UserInfo(UserCredentials accountInfo) {
        mUserName = accountInfo.getName();
        mPassWord = accountInfo.getPassword();
    }

    /**
     * Unlike readFromParcel, this constructor does not check the parcel for null.
     */
    UserInfo(Parcel inParcel) {
        mUserName = inParcel.readString();
        mPassWord = inParcel.readString();
    }
}
