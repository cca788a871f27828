/*
 * Parcelable whose parcel carries no data: writing adds nothing, and reading builds a new default
 * instance without touching the parcel.
 */
package app.permission.ui;

import android.os.Parcel;
import android.os.Parcelable;

/** Detail of a permission item, carried in its parcel. */
public class PermissionDetail implements Parcelable {
    public static final Creator<PermissionDetail> CREATOR = new Creator<PermissionDetail>() {
        @Override
        public PermissionDetail createFromParcel(Parcel in) {
            return new PermissionDetail();
        }

        @Override
        public PermissionDetail[] newArray(int size) {
            return new PermissionDetail[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
