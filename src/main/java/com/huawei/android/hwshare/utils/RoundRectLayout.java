/*
 * A LinearLayout that clips its own drawing and its children's to a rectangle with some or all
 * corners rounded. draw() clips to a Path that updatePath() builds from the current size, radius
 * and mode, and the path is reused until one of these changes. The radius defaults to 15 px and
 * the mode to all corners. Neither setter invalidates the view, so a change shows on the next
 * draw.
 */
package com.huawei.android.hwshare.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RoundRectLayout extends LinearLayout {
    /**
     * no bound
     */
    private static final int ROUND_MODE_NONE = 0;
    /**
     * bound all angles
     */
    private static final int ROUND_MODE_ALL = 1;
    /**
     * bound two left angles
     */
    private static final int ROUND_MODE_LEFT = 2;
    /**
     * bound two top angles
     */
    private static final int ROUND_MODE_TOP = 3;
    /**
     * bound two right angles
     */
    private static final int ROUND_MODE_RIGHT = 4;
    /**
     * bound two bottom angles
     */
    private static final int ROUND_MODE_BOTTOM = 5;

    /**
     * In pixels, applied to the path as given.
     */
    private int cornerRadius;
    private Path path;
    /**
     * Expected to be one of the ROUND_MODE constants; since they are private, callers pass the raw
     * values 0 to 5.
     */
    private int roundMode = ROUND_MODE_ALL;
    /**
     * These four fields hold the size, radius and mode the path was last built for.
     */
    private int lastWidth;
    private int lastHeight;
    private int lastRadius;
    private int lastRoundMode;

    public RoundRectLayout(Context context) {
        super(context);
        initPath();
    }

    public RoundRectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPath();
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        if (roundMode != ROUND_MODE_NONE) {
            // Saved and restored so the clip does not carry over to whatever the parent draws
            // after this view.
            int save = canvas.save();
            updatePath();
            canvas.clipPath(path);
            super.draw(canvas);
            canvas.restoreToCount(save);
        } else {
            super.draw(canvas);
        }
    }

    private void updatePath() {
        // The path is rebuilt only when size, radius or round mode changes. A new radius therefore takes
        // effect on the next draw.
        if (getWidth() == lastWidth && getHeight() == lastHeight && lastRadius == cornerRadius
                && lastRoundMode == roundMode) {
            return;
        }
        lastRoundMode = roundMode;
        lastWidth = getWidth();
        lastHeight = getHeight();
        lastRadius = cornerRadius;
        path.reset();
        RectF r;
        float[] radii;
        // The radii array holds x and y radii for the corners in the order top-left, top-right,
        // bottom-right, bottom-left, so ROUND_MODE_LEFT fills the first and last pairs.
        switch (roundMode) {
            case ROUND_MODE_TOP:
                r = new RectF(0, 0, lastWidth, lastHeight);
                radii = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0};
                path.addRoundRect(r, radii, Path.Direction.CW);
                break;
            case ROUND_MODE_BOTTOM:
                r = new RectF(0, 0, lastWidth, lastHeight);
                radii = new float[]{0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
                path.addRoundRect(r, radii, Path.Direction.CW);
                break;
            case ROUND_MODE_RIGHT:
                r = new RectF(0, 0, lastWidth, lastHeight);
                radii = new float[]{0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0};
                path.addRoundRect(r, radii, Path.Direction.CW);
                break;
            case ROUND_MODE_LEFT:
                r = new RectF(0, 0, lastWidth, lastHeight);
                radii = new float[]{cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius};
                path.addRoundRect(r, radii, Path.Direction.CW);
                break;
            case ROUND_MODE_ALL:
                r = new RectF(0, 0, lastWidth, lastHeight);
                path.addRoundRect(r, cornerRadius, cornerRadius, Path.Direction.CW);
                break;
            // A mode outside 1 to 5 leaves the path empty; draw() clips to the path for every mode
            // except 0, so such a layout draws nothing.
            case ROUND_MODE_NONE:
            default:
                break;
        }
    }

    private void initPath() {
        path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);

        setCornerRadius(15);
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setRoundMode(int roundMode) {
        this.roundMode = roundMode;
    }
}
