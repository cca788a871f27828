package huawei.android.widget.columnsystem;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Stand-in for the vendor OS column grid: the screen width, less two margins, is split into 4, 8
 * or 12 columns (below 600 dp, below 840 dp, wider) with gutters between them.
 */
public class HwColumnSystem {
    private static final int MARGIN_DP = 24;

    private static final int GUTTER_DP = 24;

    private final Context context;

    private int columnType;

    public HwColumnSystem(Context context) {
        this.context = context;
    }

    /** Only the default type 0 is known; it is kept as given. */
    public void setColumnType(int columnType) {
        this.columnType = columnType;
    }

    public int getTotalColumnCount() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float widthDp = metrics.widthPixels / metrics.density;
        return widthDp < 600 ? 4 : (widthDp < 840 ? 8 : 12);
    }

    public int getGutter() {
        return Math.round(GUTTER_DP * context.getResources().getDisplayMetrics().density);
    }

    /** Width in px of the given number of columns and the gutters between them. */
    public float getColumnWidth(int count) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int total = getTotalColumnCount();
        float column = (metrics.widthPixels - 2 * MARGIN_DP * metrics.density - (total - 1) * getGutter()) / total;
        return count * column + Math.max(0, count - 1) * getGutter();
    }
}
