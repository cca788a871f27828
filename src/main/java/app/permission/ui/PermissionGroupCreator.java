/*
 * Rebuilds PermissionGroup objects from a Parcel through PermissionGroup's Parcel constructor, and
 * allocates typed arrays, returning null instead of throwing for a negative size.
 */
package app.permission.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * {@link Parcelable.Creator} for {@link PermissionGroup}
 */
public final class PermissionGroupCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel in) {
        return new PermissionGroup(in);
    }

    @Override
    public Object[] newArray(int size) {
        return size >= 0 ? new PermissionGroup[size] : null;
    }

}
