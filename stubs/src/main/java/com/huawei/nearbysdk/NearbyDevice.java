// Stand-in for the nearby-devices SDK's device record: a device found nearby, told apart by its
// summary (its stable id). Equal and hashed by the summary alone.
package com.huawei.nearbysdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.BitSet;
import java.util.Objects;

public class NearbyDevice implements Parcelable {
    public static final Parcelable.Creator<NearbyDevice> CREATOR = new Parcelable.Creator<NearbyDevice>() {
        @Override
        public NearbyDevice createFromParcel(Parcel in) {
            return new NearbyDevice(in.readString(), in.readString(), in.readString(), in.readString(),
                in.readInt(), BitSet.valueOf(in.createLongArray()), in.readString(), in.readInt());
        }

        @Override
        public NearbyDevice[] newArray(int size) {
            return new NearbyDevice[size];
        }
    };

    private final String summary;
    private final String btName;
    private final String huaweiIdName;
    private final String accountId;
    private final int deviceType;
    private final BitSet discoveryType;
    private final String bluetoothMac;
    private final int nearbyVersion;

    public NearbyDevice(String summary, String btName, String huaweiIdName, String accountId, int deviceType,
            BitSet discoveryType, String bluetoothMac, int nearbyVersion) {
        this.summary = summary;
        this.btName = btName;
        this.huaweiIdName = huaweiIdName;
        this.accountId = accountId;
        this.deviceType = deviceType;
        this.discoveryType = discoveryType;
        this.bluetoothMac = bluetoothMac;
        this.nearbyVersion = nearbyVersion;
    }

    public String getSummary() {
        return summary;
    }

    public String getBtName() {
        return btName;
    }

    public String getHuaweiIdName() {
        return huaweiIdName;
    }

    public String getAccountId() {
        return accountId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    /** Bit 1: found over COAP (Wi-Fi), bit 2: found over BLE. */
    public BitSet getDiscoveryType() {
        return (BitSet) discoveryType.clone();
    }

    public String getBluetoothMac() {
        return bluetoothMac;
    }

    public int getNearbyVersion() {
        return nearbyVersion;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NearbyDevice && Objects.equals(summary, ((NearbyDevice) other).summary);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(summary);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(summary);
        dest.writeString(btName);
        dest.writeString(huaweiIdName);
        dest.writeString(accountId);
        dest.writeInt(deviceType);
        dest.writeLongArray(discoveryType.toLongArray());
        dest.writeString(bluetoothMac);
        dest.writeInt(nearbyVersion);
    }
}
