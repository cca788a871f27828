package app.ui.animation;

import app.animation.r;

/**
 * The animated properties of the share panels' sheet.
 */
public final class SheetCurves {
    /** The sheet's visible height. */
    public static final r DEFAULT = r.b;

    private SheetCurves() {
    }
}
