package app.permission.ui;

import android.os.Parcel;

/** A permission detail that stands for a group of permissions. */
public class PermissionGroup extends PermissionDetail {
    public static final PermissionGroupCreator CREATOR = new PermissionGroupCreator();

    public PermissionGroup(Parcel in) {
    }
}
