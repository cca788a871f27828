/*
 * Re-exports four instantshare string ids: a label for the indicator button, and one for each
 * sheet state, anchored, collapsed and expanded.
 */
package app.ui.res;

import com.huawei.android.instantshare.R;

/**
 * Strings of the bottom sheet's drag indicator.
 */
public final class StringIds {
    public static final int indicate_button = R.string.indicate_button;
    public static final int indicate_anchored = R.string.indicate_anchored;
    public static final int indicate_collapsed = R.string.indicate_collapsed;
    public static final int indicate_expanded = R.string.indicate_expanded;

    private StringIds() {
    }
}
