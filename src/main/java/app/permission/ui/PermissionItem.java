/*
 * Parcelable record of a permission's detail, title, summary and category. writeToParcel and the
 * Parcel constructor must agree on order: a presence flag with the optional detail, a second flag,
 * the two strings, then the category as an ordinal or -1.
 */
package app.permission.ui;

import android.os.Parcel;
import android.os.Parcelable;

/** Permission item. */
public class PermissionItem implements Parcelable {

    public static final Creator<PermissionItem> CREATOR = new PermissionItemCreator();

    /** The permission detail. */
    public PermissionDetail detail;
    /** The permission title. */
    public String title = "";
    /** The permission summary. */
    public String summary = "";
    /** The category. */
    public Category category = Category.UNKNOWN;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (detail == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            detail.writeToParcel(dest, flags);
        }

        // This flag is always 1, so the reader always reads the title, summary and category; a 0
        // here would leave the reader's defaults in place.
        dest.writeInt(1);
        dest.writeString(title);
        dest.writeString(summary);

        // UNKNOWN is written as -1 and any other category as its ordinal, for example DATA as 3.
        // The reader maps -1 or any out-of-range value back to UNKNOWN.
        if (category == Category.UNKNOWN) {
            dest.writeInt(-1);
        } else {
            for (int index = 0, count = Category.values().length; index < count; index++) {
                if (category == Category.values()[index]) {
                    dest.writeInt(Category.values()[index].ordinal());
                }
            }
        }

    }

    public PermissionItem() {

    }

    public PermissionItem(final Parcel in) {
        if (in.readInt() != 0) {
            // BuildSupport.isNewerSdk() decides whether PermissionDetail.CREATOR or
            // PermissionGroup.CREATOR reads the detail. Either result is cast to PermissionDetail.
            detail = (PermissionDetail) (BuildSupport.isNewerSdk() ? PermissionDetail.CREATOR.createFromParcel(in) :
                    PermissionGroup.CREATOR.createFromParcel(in));
        }

        if (in.readInt() != 0) {
            title = in.readString();
            summary = in.readString();
            final int categoryInt = in.readInt();
            category = (-1 < categoryInt && categoryInt < Category.values().length ?
                    Category.values()[categoryInt] : Category.UNKNOWN
            );
        }
    }

    public enum Category {
        UNKNOWN,
        PAGE,
        SERVICE,
        DATA,
        WEB
    }

}
