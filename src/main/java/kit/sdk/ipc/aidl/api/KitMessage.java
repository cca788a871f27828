package kit.sdk.ipc.aidl.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One kit message: a JSON text with a header and an optional body.
 */
public class KitMessage implements Parcelable {
    public static final Creator<KitMessage> CREATOR = new Creator<KitMessage>() {
        @Override
        public KitMessage createFromParcel(Parcel in) {
            return new KitMessage(in.readString());
        }

        @Override
        public KitMessage[] newArray(int size) {
            return new KitMessage[size];
        }
    };

    public String payload;

    public KitMessage(String payload) {
        this.payload = payload;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(payload);
    }
}
