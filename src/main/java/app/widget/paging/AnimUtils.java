/*
 * Static helpers for a paging widget: gesture tests that decide whether a horizontal drag counts
 * as a move in an allowed direction, formulas that scale drag, scroll and distance values by item
 * count or speed, and factories for cubic-Bezier easing curves. Touch timing lives in static
 * fields that updateTiming writes and isRapid and isVeryRapid read, so every caller in the process
 * shares one timing state. Hit-testing and nearest-item search read geometry from a PageLayout,
 * and resolveMeasure turns measure specs into a width and height pair.
 */
package app.widget.paging;

import android.animation.TimeInterpolator;
import android.os.SystemClock;
import android.util.Pair;
import android.view.View;

import com.huawei.uikit.hwcommon.anim.HwCubicBezierInterpolator;

class AnimUtils {
    /**
     * Zero until the first updateTiming call; afterwards it holds the uptime of the last finished
     * call.
     */
    private static long lastTouchTime;
    private static boolean rapid;
    private static boolean veryRapid;

    public static boolean isRapid() {
        return rapid;
    }

    public static boolean isVeryRapid() {
        return veryRapid;
    }

    /**
     * Holds four curve values, a distance threshold and an active flag that starts true; the
     * gesture tests read only x1, as the position dx is measured from, and threshold.
     */
    static class CubicBezier {
        private float x1;
        private float y1;
        private float x2;
        private float y2;
        private float threshold;
        private boolean active = true;

        public float getX1() {
            return x1;
        }

        public float getY1() {
            return y1;
        }

        public float getX2() {
            return x2;
        }

        public float getY2() {
            return y2;
        }

        public float getThreshold() {
            return threshold;
        }

        public boolean isActive() {
            return active;
        }

        public void setX1(float x1) {
            this.x1 = x1;
        }

        public void setY1(float y1) {
            this.y1 = y1;
        }

        public void setX2(float x2) {
            this.x2 = x2;
        }

        public void setY2(float y2) {
            this.y2 = y2;
        }

        public void setThreshold(float threshold) {
            this.threshold = threshold;
        }

        public void setActive(boolean active) {
            this.active = active;
        }
    }

    /**
     * Measures dx from x1 and returns false while |dx| is below threshold; otherwise reversed
     * mirrors the mapping, so positive dx needs rightAllowed normally but leftAllowed when
     * reversed. Example: x1 100 and threshold 20 with touchX 110 give dx 10 and false; touchX 130
     * gives dx 30 and true if rightAllowed and not reversed.
     */
    public static boolean shouldSwipe(
            CubicBezier bezier, float touchX, boolean reversed, boolean leftAllowed, boolean rightAllowed) {
        float dx = touchX - bezier.getX1();
        if (Math.abs(dx) < bezier.getThreshold()) {
            return false;
        }
        boolean swipeRight = dx > 0 && rightAllowed && !reversed;
        boolean swipeLeft = dx < 0 && leftAllowed && !reversed;
        boolean swipeRightRtl = dx < 0 && rightAllowed && reversed;
        boolean swipeLeftRtl = dx > 0 && leftAllowed && reversed;
        return swipeRight || swipeLeft || swipeRightRtl || swipeLeftRtl;
    }

    /**
     * Same direction mapping as shouldSwipe without the threshold, so any nonzero dx in an allowed
     * direction counts; a dx of exactly 0 is never directional.
     */
    public static boolean isDirectionalMove(
            CubicBezier bezier, float touchX, boolean reversed, boolean leftAllowed, boolean rightAllowed) {
        float dx = touchX - bezier.getX1();
        boolean rtlRight = reversed && rightAllowed && dx < 0;
        boolean ltrRight = !reversed && rightAllowed && dx > 0;
        boolean ltrLeft = !reversed && leftAllowed && dx < 0;
        boolean rtlLeft = reversed && leftAllowed && dx > 0;
        return rtlRight || ltrRight || ltrLeft || rtlLeft;
    }

    /**
     * positionX grows dragX by a factor that shrinks as itemCount rises, capped at ten items;
     * positionY scales scrollY between 1.0 when the interpolated value is 0 and 0.8 when it is 1.
     * Example: itemCount 4, direction 0.5 and dragX 100 give 100 + 0.175 * 0.5 * 100 = 108.75.
     */
    public static Pair<Float, Float> computeScrollState(
            TimeInterpolator interpolator, float direction, int itemCount, float dragX, float scrollY) {
        float anim = interpolator.getInterpolation(direction);
        float positionX = dragX + (0.225F - Math.min(itemCount, 10) * 0.0125F) * Math.abs(direction) * dragX;
        float positionY = ((1.0F - anim) * 0.19999999F + 0.8F) * scrollY;
        return new Pair(positionX, positionY);
    }

    /**
     * The multiplier is 1 + 2 * (0.225 - 0.0125 * min(speed, 10)); speed 4 gives 1.35, so scale
     * 100 returns 135, and all speeds of 10 or more give 1.2. The cast truncates toward zero.
     */
    public static int scaleDistance(int speed, float scale) {
        return (int) (scale * (1.0F + 2.0F * (0.225F - Math.min(speed, 10) * 0.0125F)));
    }

    /**
     * Samples t = 0, 0.05, ..., 0.95 (twenty points, 1.0 excluded) and returns the t where the
     * curves differ most, not the difference itself; ties keep the earliest t, and identical
     * curves or a null curve return 0.
     */
    public static float findMaxDivergence(TimeInterpolator a, TimeInterpolator b) {
        if (a != null && b != null) {
            float maxDiff = 0.0F;
            float bestT = 0.0F;

            for (int i = 0; i < 100; i += 5) {
                float t = i / 100.0F;
                float diff = Math.abs(a.getInterpolation(t) - b.getInterpolation(t));
                if (diff > maxDiff) {
                    maxDiff = diff;
                    bestT = t;
                }
            }

            return bestT;
        } else {
            return 0.0F;
        }
    }

    /**
     * Steps by 5% of delta; any result reaching 1.0 is pulled back to 0.95, so the return stays
     * below 1.0. Example: 0.9 with delta 2 gives 1.0, returned as 0.95.
     */
    public static float clampProgress(float progress, float delta) {
        float next = progress + delta * 0.05F;
        return Float.compare(next, 1.0F) >= 0 ? 0.95F : next;
    }

    // Records the call time and flags whether it followed the previous one within 200 ms / 100 ms.
    public static void updateTiming(boolean finished) {
        long now = SystemClock.uptimeMillis();
        // The first call only stores a baseline and leaves both flags false.
        if (lastTouchTime == 0L) {
            lastTouchTime = now;
        } else if (!finished) {
            veryRapid = false;
            rapid = false;
        } else {
            // veryRapid uses the wider 200 ms window and rapid the narrower 100 ms one, so rapid
            // being true implies veryRapid is true.
            veryRapid = now - lastTouchTime < 200L;
            rapid = now - lastTouchTime < 100L;
            lastTouchTime = now;
        }
    }

    /**
     * y must lie in [top, bottom); x must lie in [visibleStart, visibleEnd) when reverse is set
     * and in [visibleEnd, visibleStart) otherwise, and when reverse matches layout.isReversed both
     * resolve to the visible rect's [left, right).
     */
    public static boolean isInsideBounds(PageLayout layout, boolean reverse, float x, float y) {
        float visibleEnd = layout.getVisibleEnd();
        float visibleTop = layout.getVisibleTop();
        float visibleStart = layout.getVisibleStart();
        float visibleBottom = layout.getVisibleBottom();
        if (reverse) {
            return x >= visibleStart && x < visibleEnd && y >= visibleTop && y < visibleBottom;
        } else {
            return x >= visibleEnd && x < visibleStart && y >= visibleTop && y < visibleBottom;
        }
    }

    /**
     * Distance runs from (weights[i], startX) to (x, y); the first index within maxRadius, or that
     * is the focus index and within radius, wins. Null weights or no hit return -1, and with the
     * default focus index of -1 only maxRadius applies.
     */
    public static int findNearestIndex(PageLayout layout, float radius, float maxRadius, float x, float y) {
        float[] weights = layout.getWeights();
        if (weights == null) {
            return -1;
        } else {
            for (int i = 0; i < weights.length; i++) {
                float dx = weights[i] - x;
                float dy = layout.getStartX() - y;
                float distance = (float) Math.sqrt(Math.pow(dx, 2.0) + Math.pow(dy, 2.0));
                if (!(layout.getFocusIndex() != i || Float.compare(distance, radius) > 0) || Float.compare(distance, maxRadius) <= 0) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * Each factory returns a new interpolator; the four arguments are the curve's two control
     * points as x1, y1, x2, y2.
     */
    public static TimeInterpolator createEaseOut() {
        return new HwCubicBezierInterpolator(0.1F, 0.2F, 0.48F, 1.0F);
    }

    public static TimeInterpolator createEaseInOut() {
        return new HwCubicBezierInterpolator(0.33F, 0.0F, 0.67F, 1.0F);
    }

    public static TimeInterpolator createEaseIn() {
        return new HwCubicBezierInterpolator(0.2F, 0.0F, 1.0F, 1.0F);
    }

    public static TimeInterpolator createEaseInStrong() {
        return new HwCubicBezierInterpolator(1.0F, 0.0F, 1.0F, 1.0F);
    }

    /**
     * Integer.MIN_VALUE is MeasureSpec.AT_MOST, 0 is UNSPECIFIED and 1073741824 is EXACTLY. Width
     * uses defaultW under AT_MOST and the spec size otherwise; height is the smaller of spec size
     * and defaultH under AT_MOST or UNSPECIFIED, and the spec size under EXACTLY. Example: height
     * AT_MOST 500 with defaultH 300 gives 300.
     */
    public static Pair<Integer, Integer> resolveMeasure(int widthSpec, int heightSpec, int defaultW, int defaultH) {
        int widthMax = View.MeasureSpec.getSize(widthSpec);
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int width = defaultW;
        if (widthMode != Integer.MIN_VALUE) {
            width = widthMax;
        }

        int heightMax = View.MeasureSpec.getSize(heightSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int height;
        if (heightMode == Integer.MIN_VALUE || heightMode == 0) {
            height = Math.min(heightMax, defaultH);
        } else {
            if (heightMode != 1073741824) {
                height = defaultH;
                return new Pair(width, height);
            }

            height = heightMax;
        }

        return new Pair(width, height);
    }
}
