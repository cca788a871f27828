/*
 * Supplies PermissionItem instances by passing the Parcel to PermissionItem's Parcel constructor,
 * and typed arrays, giving null rather than an exception for a negative size.
 */
package app.permission.ui;

import android.os.Parcel;
import android.os.Parcelable;

/** Parcelable Creator for {@link PermissionItem} */
public final class PermissionItemCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel in) {
        return new PermissionItem(in);
    }

    @Override
    public Object[] newArray(int size) {
        return size >= 0 ? new PermissionItem[size] : null;
    }
}
