/*
 * Parcelable wrapper that pairs a nearby device with display data: avatar, names, colors, and two
 * status pairs, one for device state and one for UI state. Identity is keyed on the ID that
 * ShareUtils.getDeviceId returns, so equals and hashCode agree. A parcel carries values by
 * position only, so writeToParcel and ParcelCreator must keep the same field order. Address and
 * common ID both come from the wrapped device's summary, with an empty string when there is no
 * device.
 */
package com.huawei.android.hwshare.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.nearbysdk.NearbyDevice;

public class NearByDeviceEx implements Parcelable {
    /**
     * The platform uses this to rebuild instances from a parcel; ParcelCreator fixes the read
     * order.
     */
    public static final Parcelable.Creator<NearByDeviceEx> CREATOR = new ParcelCreator();
    private static final String CURRENT_STATUE = "mStatus:";
    private static final String CURRENT_STATUE_VALUE = "|mStatusValue:";
    private static final int DEFAULT_SIZE = 16;
    private static final String DEFAULT_VALUE = "";
    private static final String END_SYMBOL = "}";
    private static final String START_SYMBOL = "NearByDeviceEx{";
    private static final String TAG = "NearByDeviceEx";
    private String mAvatar;
    private String mBtName;
    private int mColor;
    private String mHuaweiIdName;
    /**
     * Starts false in every constructor and crosses a parcel as 1 or 0.
     */
    private boolean mIsDisappeared;
    private NearbyDevice mNearbyDevice;
    private int mSmallIconColor;
    /**
     * Device-side state code and its value, set as a pair by setStatus.
     */
    private int mStatusCode;
    private int mStatusValue;
    /**
     * UI-side counterpart of the status pair, set by setUiStatus and parcelled as separate ints.
     */
    private int mUiStatus;
    private int mUiStatusValue;

    public NearByDeviceEx() {
        this.mIsDisappeared = false;
    }

    public String getBtName() {
        return this.mBtName;
    }

    public String getHuaweiIdName() {
        return this.mHuaweiIdName;
    }

    public String getAvatar() {
        return this.mAvatar;
    }

    public int getStatus() {
        return this.mStatusCode;
    }

    public void setStatus(int status, int statusValue) {
        this.mStatusCode = status;
        this.mStatusValue = statusValue;
    }

    public int getStatusValue() {
        return this.mStatusValue;
    }

    public boolean isDisappeared() {
        return this.mIsDisappeared;
    }

    public void setDisappeared(boolean disappeared) {
        this.mIsDisappeared = disappeared;
    }

    public NearByDeviceEx(NearbyDevice nearbyDevice) {
        this.mIsDisappeared = false;
        this.mNearbyDevice = nearbyDevice;
    }

    public NearByDeviceEx(String avatar) {
        this.mIsDisappeared = false;
        this.mAvatar = avatar;
    }

    /**
     * Copies the Bluetooth and ID names from the device when it is non-null. With a null device,
     * both names stay null, as they do in the other constructors.
     */
    public NearByDeviceEx(String avatar, NearbyDevice nearbyDevice) {
        this.mIsDisappeared = false;
        this.mAvatar = avatar;
        this.mNearbyDevice = nearbyDevice;
        NearbyDevice nearbyDevice2 = this.mNearbyDevice;
        if (nearbyDevice2 != null) {
            this.mBtName = nearbyDevice2.getBtName();
            this.mHuaweiIdName = this.mNearbyDevice.getHuaweiIdName();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NearByDeviceEx)) {
            return false;
        }
        String deviceId = ShareUtils.getDeviceId(this);
        if (deviceId == null) {
            return false;
        }
        return deviceId.equals(ShareUtils.getDeviceId((NearByDeviceEx) obj));
    }

    @Override
    public int hashCode() {
        String deviceId = ShareUtils.getDeviceId(this);
        if (deviceId == null) {
            return 0;
        }
        return deviceId.hashCode();
    }

    @Override
    public String toString() {
        if (this.mNearbyDevice == null) {
            return super.toString();
        }
        StringBuilder builder = new StringBuilder(16);
        builder.append(START_SYMBOL);
        builder.append(CURRENT_STATUE);
        builder.append(this.mStatusCode);
        builder.append(CURRENT_STATUE_VALUE);
        builder.append(this.mStatusValue);
        builder.append(END_SYMBOL);
        builder.append(this.mUiStatus);
        builder.append(this.mUiStatusValue);
        return builder.toString();
    }

    public int getColor() {
        return this.mColor;
    }

    public void setColor(int color) {
        this.mColor = color;
    }

    public int getSmallIconColor() {
        return this.mSmallIconColor;
    }

    public void setSmallIconColor(int smallIconColor) {
        this.mSmallIconColor = smallIconColor;
    }

    public String getAddress() {
        // Returns the device summary, or an empty string when no device is wrapped.
        NearbyDevice nearbyDevice = this.mNearbyDevice;
        if (nearbyDevice != null) {
            return nearbyDevice.getSummary();
        }
        return "";
    }

    public String getCommonDeviceId() {
        // Yields the same summary as getAddress.
        NearbyDevice nearbyDevice = this.mNearbyDevice;
        if (nearbyDevice != null) {
            return nearbyDevice.getSummary();
        }
        return "";
    }

    public NearbyDevice getNearbyDevice() {
        return this.mNearbyDevice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (dest != null) {
            dest.writeParcelable(this.mNearbyDevice, flags);
            dest.writeString(this.mBtName);
            dest.writeString(this.mHuaweiIdName);
            dest.writeString(this.mAvatar);
            dest.writeInt(this.mStatusCode);
            dest.writeInt(this.mStatusValue);
            // The reader treats only 1 as true.
            dest.writeInt(this.mIsDisappeared ? 1 : 0);
            dest.writeInt(this.mColor);
            dest.writeInt(this.mSmallIconColor);
            dest.writeInt(this.mUiStatus);
            dest.writeInt(this.mUiStatusValue);
        }
    }

    private static class ParcelCreator implements Parcelable.Creator<NearByDeviceEx> {
        private ParcelCreator() {
        }

        @Override // android.os.Parcelable.Creator
        public NearByDeviceEx createFromParcel(Parcel source) {
            // A null source logs an error and yields null rather than throwing.
            if (source == null) {
                HwShareLog.logError(NearByDeviceEx.TAG, "createFromParcel, source is null");
                return null;
            }
            // Uses the single-device constructor, so the names are not copied from the device
            // here; the next reads take them from the parcel instead.
            NearByDeviceEx device = new NearByDeviceEx((NearbyDevice) source.readParcelable(NearbyDevice.class.getClassLoader()));
            device.mBtName = source.readString();
            device.mHuaweiIdName = source.readString();
            device.mAvatar = source.readString();
            device.mStatusCode = source.readInt();
            device.mStatusValue = source.readInt();
            device.mIsDisappeared = source.readInt() == 1;
            device.mColor = source.readInt();
            device.mSmallIconColor = source.readInt();
            device.mUiStatus = source.readInt();
            device.mUiStatusValue = source.readInt();
            return device;
        }

        @Override // android.os.Parcelable.Creator
        public NearByDeviceEx[] newArray(int size) {
            return new NearByDeviceEx[size];
        }
    }

    public int getUiStatus() {
        return this.mUiStatus;
    }

    public void setUiStatus(int status, int statusValue) {
        this.mUiStatus = status;
        this.mUiStatusValue = statusValue;
    }

    public int getUiStatusValue() {
        return this.mUiStatusValue;
    }
}
