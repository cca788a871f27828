/*
 * Holds the geometry of a row of items and precomputes, per item, edge and center coordinates in
 * four tables so positions can be looked up by index. Callers set count, spans and spacings first,
 * then call buildLayout for the tables read when vertical is false and buildAlternateLayout for
 * those read when it is true. Every table getter goes through mirrorIndex, so a reversed layout is
 * read back to front, and returns 0 when a table is missing or the index falls outside it. Visible
 * bounds live in a RectF whose left and right roles swap with the reversed flag. Per-index
 * override values sit in a lazily created concurrent map, and copy builds a new instance that
 * shares the arrays.
 */
package app.widget.paging;

import android.graphics.RectF;

import java.util.concurrent.ConcurrentHashMap;

class PageLayout {
    private float startX;
    private float tailSpace;
    private float cellHeight;
    private float cellWidth;
    private float itemSpan;
    /**
     * x coordinates compared against touch points by AnimUtils.findNearestIndex; the array is
     * stored by reference.
     */
    private float[] weights;
    private float sizeScale;
    /**
     * Each table has count rows of three values: firstLayout and secondLayout hold start, end and
     * center of a slot, while rowLayout and columnLayout hold the center, the value used when the
     * slot precedes the origin and the value used when it follows it (swapped when reversed).
     */
    private float[][] firstLayout;
    private float[][] secondLayout;
    private float[][] rowLayout;
    private float[][] columnLayout;
    private RectF fullRect;
    private RectF visibleRect;
    private int index;
    private int paddingStart;
    private int paddingEnd;
    private int gap;
    private int rowSpacing;
    private int columnSpacing;
    private int count;
    /**
     * -1 means no focused item; findNearestIndex then relies on maxRadius alone.
     */
    private int focusIndex = -1;
    private boolean reversed;
    private boolean enabled;
    /**
     * Null until the first setOverride.
     */
    private ConcurrentHashMap<Integer, Float> overrideValues;

    PageLayout() {
        fullRect = new RectF();
        visibleRect = new RectF();
    }

    public float getStartX() {
        return startX;
    }

    public float getCellWidth() {
        return cellWidth;
    }

    public float getCellHeight() {
        return cellHeight;
    }

    public float[] getWeights() {
        return weights;
    }

    public float getSizeScale() {
        return sizeScale;
    }

    public RectF getFullRect() {
        return fullRect;
    }

    public int getRowSpacing() {
        return rowSpacing;
    }

    public int getColumnSpacing() {
        return columnSpacing;
    }

    public float[][] getFirstLayout() {
        return firstLayout;
    }

    public float[][] getSecondLayout() {
        return secondLayout;
    }

    public float[][] getRowLayout() {
        return rowLayout;
    }

    public float[][] getColumnLayout() {
        return columnLayout;
    }

    public boolean isReversed() {
        return reversed;
    }

    public int getCount() {
        return count;
    }

    public float getTailSpace() {
        return tailSpace;
    }

    public int getFocusIndex() {
        return focusIndex;
    }

    public float getItemSpan() {
        return itemSpan;
    }

    public float getVisibleStart() {
        return reversed ? visibleRect.left : visibleRect.right;
    }

    public float getVisibleEnd() {
        return reversed ? visibleRect.right : visibleRect.left;
    }

    public float getVisibleTop() {
        return visibleRect.top;
    }

    public float getVisibleBottom() {
        return visibleRect.bottom;
    }

    public RectF getVisibleRect() {
        return visibleRect;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Copies the four edges instead of keeping rect, so later edits to rect do not affect this
     * layout.
     */
    public void setFullRect(RectF rect) {
        if (fullRect == null) {
            fullRect = new RectF();
        }
        fullRect.left = rect.left;
        fullRect.top = rect.top;
        fullRect.right = rect.right;
        fullRect.bottom = rect.bottom;
    }

    /**
     * Requires count of at least 1, since row 0 is written unconditionally and count starts at 0.
     * Slots step by columnSpacing + cellHeight. Example: widgetStart 0, itemSpan 100, cellHeight
     * 80, columnSpacing 10 give firstLayout[0] = {0, 100, 50}, firstLayout[1] = {90, 190, 140} and
     * columnLayout[0] = {50, 40, 50}.
     */
    public void buildLayout(float widgetStart) {
        columnLayout = new float[count][3];
        firstLayout = new float[count][3];

        firstLayout[0][0] = widgetStart;
        firstLayout[0][1] = widgetStart + itemSpan;
        firstLayout[0][2] = firstLayout[0][0] + itemSpan / 2;

        columnLayout[0][0] = itemSpan / 2 + widgetStart;
        columnLayout[0][1] = cellHeight / 2 + widgetStart;
        columnLayout[0][2] = columnLayout[0][0];

        for (int i = 1; i < count; ++i) {
            firstLayout[i][0] = firstLayout[i - 1][0] + columnSpacing + cellHeight;
            firstLayout[i][1] = firstLayout[i - 1][1] + columnSpacing + cellHeight;
            firstLayout[i][2] = firstLayout[i - 1][2] + columnSpacing + cellHeight;
            columnLayout[i][1] = columnLayout[i - 1][1] + columnSpacing + cellHeight;
            // Continuing the example: columnLayout[1][2] = 10 + 0 + 100 + 40 + 0 = 150,
            // columnLayout[1][0] = 10 + 80 + 50 = 140, and columnLayout[1][1] was 40 + 90 = 130.
            columnLayout[i][2] = columnSpacing * i + widgetStart
                    + itemSpan
                    + cellHeight / 2 + cellHeight * (i - 1);
            columnLayout[i][0] = columnSpacing * i + widgetStart
                    + cellHeight * i + itemSpan / 2;

            // The last slot's preceding-side value collapses to its center; with count 2 above,
            // columnLayout[1][1] becomes 140.
            if (i == count - 1) {
                columnLayout[i][1] = columnLayout[i][0];
            }
        }
    }

    /**
     * Same count precondition as buildLayout; slots step by rowSpacing + 2 * cellWidth. Example:
     * anchor 0, tailSpace 60, cellWidth 40, rowSpacing 10 give secondLayout[0] = {0, 60, 30},
     * secondLayout[1] = {90, 150, 120} and rowLayout[0] = {30, 40, 30}.
     */
    public void buildAlternateLayout(float anchor) {
        rowLayout = new float[count][3];
        secondLayout = new float[count][3];

        secondLayout[0][0] = anchor;
        secondLayout[0][1] = anchor + tailSpace;
        secondLayout[0][2] = (secondLayout[0][0] + secondLayout[0][1]) / 2;

        rowLayout[0][0] = tailSpace / 2 + anchor;
        rowLayout[0][1] = anchor + cellWidth;
        rowLayout[0][2] = rowLayout[0][0];

        for (int idx = 1; idx < count; idx++) {
            secondLayout[idx][0] = secondLayout[idx - 1][0] + rowSpacing + cellWidth * 2;
            secondLayout[idx][1] = secondLayout[idx - 1][1] + rowSpacing + cellWidth * 2;
            secondLayout[idx][2] = secondLayout[idx - 1][2] + rowSpacing + cellWidth * 2;

            // Continuing: rowLayout[1][0] = 10 + 80 + 30 = 120, rowLayout[1][1] = 40 + 90 = 130,
            // and rowLayout[1][2] = 0 + 10 + 60 + 40 + 0 = 110.
            rowLayout[idx][0] = rowSpacing * idx + anchor
                    + cellWidth * idx * 2 + tailSpace / 2;
            rowLayout[idx][1] = rowLayout[idx - 1][1] + rowSpacing + cellWidth * 2;
            rowLayout[idx][2] = anchor + rowSpacing * idx
                    + tailSpace + cellWidth + cellWidth * 2 * (idx - 1);
            // With count 2 above, the last slot's rowLayout[1][1] is reset to its center, 120.
            if (idx == count - 1) {
                rowLayout[idx][1] = rowLayout[idx][0];
            }
        }
    }

    /**
     * Guards every table read, so tables not built yet or built under a different count yield 0
     * instead of throwing.
     */
    private boolean isOutOfRange(float[][] layout, int i) {
        return layout == null || i < 0 || i >= layout.length;
    }

    /**
     * After the origin reads column 2, before it column 1, the two swapped when reversed; target
     * equal to origin reads the center. Example: count 3, reversed, target 0 and origin 1 read
     * rowLayout[2][2].
     */
    public float getRowCoord(int target, int origin) {
        int idx = mirrorIndex(target);
        if (isOutOfRange(rowLayout, idx)) {
            return 0f;
        }
        if (target > origin) {
            return rowLayout[idx][reversed ? 1 : 2];
        }
        if (target < origin) {
            return rowLayout[idx][reversed ? 2 : 1];
        }
        return rowLayout[idx][0];
    }

    /**
     * Same selection as getRowCoord, applied to columnLayout.
     */
    public float getColumnCoord(int target, int origin) {
        int idx = mirrorIndex(target);
        if (isOutOfRange(columnLayout, idx)) {
            return 0f;
        }
        if (target > origin) {
            return columnLayout[idx][reversed ? 1 : 2];
        }
        if (target < origin) {
            return columnLayout[idx][reversed ? 2 : 1];
        }
        return columnLayout[idx][0];
    }

    /**
     * Example: tailSpace 60 and cellWidth 40 give -10 when vertical; itemSpan 100 and cellHeight
     * 80 give 10 otherwise.
     */
    public float getOffset(boolean vertical) {
        return vertical ? tailSpace / 2 - cellWidth : (itemSpan - cellHeight) / 2;
    }

    /**
     * Reads the start edge, column 0, unless reversed, where it reads the end edge, column 1;
     * getFirstLeft takes the opposite column.
     */
    public float getFirstRight(int index) {
        int i = mirrorIndex(index);
        return isOutOfRange(firstLayout, i) ? 0f : firstLayout[i][reversed ? 1 : 0];
    }

    public float getFirstLeft(int index) {
        int i = mirrorIndex(index);
        return isOutOfRange(firstLayout, i) ? 0f : firstLayout[i][reversed ? 0 : 1];
    }

    public float getFirstEnd(int index) {
        int i = mirrorIndex(index);
        return isOutOfRange(firstLayout, i) ? 0f : firstLayout[i][2];
    }

    /**
     * Same start and end swap as getFirstRight and getFirstLeft, applied to secondLayout.
     */
    public float getSecondStart(int index) {
        int i = mirrorIndex(index);
        return isOutOfRange(secondLayout, i) ? 0f : secondLayout[i][reversed ? 1 : 0];
    }

    public float getSecondEnd(int index) {
        int i = mirrorIndex(index);
        return isOutOfRange(secondLayout, i) ? 0f : secondLayout[i][2];
    }

    public float getSecondRight(int index) {
        int i = mirrorIndex(index);
        return isOutOfRange(secondLayout, i) ? 0f : secondLayout[i][reversed ? 0 : 1];
    }

    /**
     * getColumnStart and getColumnEnd read the following-side and preceding-side values of
     * columnLayout, swapped when reversed.
     */
    public float getColumnStart(int index) {
        int i = mirrorIndex(index);
        return isOutOfRange(columnLayout, i) ? 0f : columnLayout[i][reversed ? 1 : 2];
    }

    public float getColumnEnd(int index) {
        int i = mirrorIndex(index);
        return isOutOfRange(columnLayout, i) ? 0f : columnLayout[i][reversed ? 2 : 1];
    }

    public float getColumnCenter(int index) {
        int i = mirrorIndex(index);
        return isOutOfRange(columnLayout, i) ? 0f : columnLayout[i][0];
    }

    /**
     * Always returns count entries; slots missing from the table read as 0.
     */
    public float[] getRowCoords(int focused) {
        float[] coords = new float[count];
        for (int t = 0; t < count; t++) {
            coords[t] = getRowCoord(t, focused);
        }
        return coords;
    }

    public float[] getColumnCoords(int focused) {
        float[] coords = new float[count];
        for (int t = 0; t < count; t++) {
            coords[t] = getColumnCoord(t, focused);
        }
        return coords;
    }

    /**
     * getPositions below returns the same values.
     */
    public float[] getCoords(boolean vertical, int focused) {
        return vertical ? getRowCoords(focused) : getColumnCoords(focused);
    }

    public float getStartAt(boolean vertical, int index) {
        return vertical ? getSecondStart(index) : getFirstRight(index);
    }

    public float getEndAt(boolean vertical, int index) {
        return vertical ? getSecondRight(index) : getFirstLeft(index);
    }

    public float getEnd(boolean vertical, int index) {
        return vertical ? getSecondEnd(index) : getFirstEnd(index);
    }

    public float[] getPositions(boolean vertical, int focused) {
        float[] positions = new float[count];
        for (int t = 0; t < count; t++) {
            positions[t] = vertical ? getRowCoord(t, focused) : getColumnCoord(t, focused);
        }
        return positions;
    }

    // Maps a logical index to its slot in the layout arrays, mirrored when reversed.
    private int mirrorIndex(int index) {
        // Example: count 5 and index 1 give slot 3 when reversed; unreversed indices pass through
        // unchanged, so bad ones are left for isOutOfRange to reject.
        return reversed ? count - 1 - index : index;
    }


    /**
     * Returns true, not false, when either table is missing or positions is null or the wrong
     * length. The focused slot is skipped, and every other slot may differ by up to 1 unit.
     */
    public boolean matchesPositions(boolean vertical, int focused, float[] positions) {
        if (rowLayout == null || columnLayout == null
                || positions == null || positions.length != count) {
            return true;
        }
        for (int t = 0; t < count; t++) {
            if (focused == t) {
                continue;
            }
            float cur = vertical ? getRowCoord(t, focused) : getColumnCoord(t, focused);
            if (Math.abs(cur - positions[t]) > 1f) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares x with the slot's start edge and y with its end edge, each within an eighth of the
     * slot's width. Example: horizontal, not reversed, firstLayout[0] = {0, 100, 50} gives
     * threshold 12.5, so x 5 and y 95 are near while x 20 is not; a zero-width slot is never near.
     */
    public boolean isNear(boolean vertical, int index, float x, float y) {
        float start = getStartAt(vertical, index);
        float end = getEndAt(vertical, index);
        float dx = Math.abs(start - x);
        float dy = Math.abs(end - y);
        float threshold = Math.abs(end - start) / 8;
        boolean nearX = Float.compare(dx, threshold) < 0;
        boolean nearY = Float.compare(dy, threshold) < 0;
        return nearX && nearY;
    }

    public void setStartX(float startX) {
        this.startX = startX;
    }

    public void setCellWidth(float cellWidth) {
        this.cellWidth = cellWidth;
    }

    public void setCellHeight(float cellHeight) {
        this.cellHeight = cellHeight;
    }

    public void setWeights(float[] weights) {
        this.weights = weights;
    }

    public void setSizeScale(float sizeScale) {
        this.sizeScale = sizeScale;
    }

    public void setFullBounds(float l, float t, float r, float b) {
        if (fullRect == null) {
            fullRect = new RectF();
        }
        fullRect.left = l;
        fullRect.top = t;
        fullRect.right = r;
        fullRect.bottom = b;
    }

    public void setRowSpacing(int rowSpacing) {
        this.rowSpacing = rowSpacing;
    }

    public void setColumnSpacing(int columnSpacing) {
        this.columnSpacing = columnSpacing;
    }

    public void setFirstLayout(float[][] layout) {
        this.firstLayout = layout;
    }

    public void setSecondLayout(float[][] layout) {
        this.secondLayout = layout;
    }

    public void setRowLayout(float[][] rowLayout) {
        this.rowLayout = rowLayout;
    }

    public void setColumnLayout(float[][] layout) {
        this.columnLayout = layout;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    /**
     * Non-positive counts are ignored, keeping the previous value, which starts at 0.
     */
    public void setCount(int count) {
        if (count > 0) {
            this.count = count;
        }
    }

    public void setTailSpace(float tailSpace) {
        this.tailSpace = tailSpace;
    }

    public void setFocusIndex(int index) {
        this.focusIndex = index;
    }

    public void setItemSpan(float itemSpan) {
        this.itemSpan = itemSpan;
    }

    /**
     * Writes into the stored weights array itself; null arrays and out-of-range indices are
     * ignored.
     */
    public void setWeight(int index, float value) {
        if (weights != null && index >= 0 && index < weights.length) {
            weights[index] = value;
        }
    }

    /**
     * Non-reversed layouts store this in visibleRect.right and reversed ones in left;
     * getVisibleStart reads the same field, so it returns the last value passed here.
     */
    public void setVisibleLeft(float left) {
        if (reversed) {
            visibleRect.left = left;
        } else {
            visibleRect.right = left;
        }
    }

    /**
     * Counterpart of setVisibleLeft; getVisibleEnd returns the last value passed here.
     */
    public void setVisibleRight(float right) {
        if (reversed) {
            visibleRect.right = right;
        } else {
            visibleRect.left = right;
        }
    }

    public void setVisibleTop(float top) {
        visibleRect.top = top;
    }

    public void setVisibleBottom(float bottom) {
        visibleRect.bottom = bottom;
    }

    /**
     * Keeps the caller's object, so the caller's later edits move the visible bounds, and a null
     * rect makes the visible getters throw.
     */
    public void setVisibleRect(RectF rect) {
        visibleRect = rect;
    }

    /**
     * l goes through setVisibleRight and r through setVisibleLeft, so a non-reversed layout keeps
     * l in visibleRect.left and r in right, while a reversed one stores them swapped.
     */
    public void setVisibleBounds(float l, float t, float r, float b) {
        setVisibleRight(l);
        setVisibleTop(t);
        setVisibleLeft(r);
        setVisibleBottom(b);
    }

    public void setPaddingStart(int padding) {
        paddingStart = padding;
    }

    public void setPaddingEnd(int padding) {
        paddingEnd = padding;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getIndex() {
        return index;
    }

    public int getGap() {
        return gap;
    }

    /**
     * Setting an index again replaces its value.
     */
    public void setOverride(int index, float value) {
        if (overrideValues == null) {
            overrideValues = new ConcurrentHashMap<>();
        }
        overrideValues.put(index, value);
    }

    public void removeOverride(int index) {
        if (overrideValues != null) {
            overrideValues.remove(index);
        }
    }

    public void clearOverrides() {
        if (overrideValues != null) {
            overrideValues.clear();
        }
    }

    public ConcurrentHashMap<Integer, Float> getOverrideValues() {
        return overrideValues;
    }

    /**
     * A map never created counts the same as an empty one.
     */
    public boolean hasNoOverrides() {
        return overrideValues == null || overrideValues.size() == 0;
    }

    /**
     * Scalars and both rectangles are copied by value, but weights and the four tables are the
     * same arrays, so setWeight on either instance changes both. Padding, gap-independent flags
     * such as enabled, and overrides are not copied and keep their defaults.
     */
    public PageLayout copy() {
        PageLayout copy = new PageLayout();
        copy.setIndex(getIndex());
        copy.setGap(getGap());
        copy.setWeights(getWeights());
        copy.setStartX(getStartX());
        copy.setCellWidth(getCellWidth());
        copy.setSizeScale(getSizeScale());
        copy.setFocusIndex(getFocusIndex());
        copy.setReversed(isReversed());
        copy.setCount(getCount());
        copy.setTailSpace(getTailSpace());
        copy.setCellHeight(getCellHeight());
        copy.setColumnSpacing(getColumnSpacing());
        copy.setRowSpacing(getRowSpacing());
        copy.setRowLayout(getRowLayout());
        copy.setColumnLayout(getColumnLayout());
        copy.setSecondLayout(getSecondLayout());
        copy.setFirstLayout(getFirstLayout());
        copy.setItemSpan(getItemSpan());
        if (getFullRect() != null && copy.getFullRect() != null) {
            copy.getFullRect().left = getFullRect().left;
            copy.getFullRect().top = getFullRect().top;
            copy.getFullRect().right = getFullRect().right;
            copy.getFullRect().bottom = getFullRect().bottom;
        }
        if (getVisibleRect() != null && copy.getVisibleRect() != null) {
            copy.getVisibleRect().left = getVisibleRect().left;
            copy.getVisibleRect().top = getVisibleRect().top;
            copy.getVisibleRect().right = getVisibleRect().right;
            copy.getVisibleRect().bottom = getVisibleRect().bottom;
        }
        return copy;
    }
}
