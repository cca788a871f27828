/*
 * Holds the bubble layout's attribute id array and each attribute's index into it, as used when
 * reading styled attribute values by position.
 */
package app.bubble.res;

/**
 * Bubble attributes
 *
 */
public final class BubbleAttrs {
    public static final int HwBubbleLayout_hwArrowDirection = 0;
    public static final int HwBubbleLayout_hwArrowPosition = 1;
    public static final int HwBubbleLayout_hwArrowPositionCenter = 2;
    public static final int HwBubbleLayout_hwArrowStartLocation = 3;
    public static final int HwBubbleLayout_hwBubbleColor = 4;
    public static final int HwBubbleLayout_hwBubbleRadius = 5;
    public static final int HwBubbleLayout_hwColumnEnabled = 6;
    public static final int HwBubbleLayout_hwShadowEnabled = 7;
    public static final int HwBubbleLayout_hwShadowSize = 8;
    public static final int HwBubbleLayout_hwWidgetStyle = 9;
    /**
     * Order must match the index constants above; index 4, for example, picks the fifth id.
     */
    public static final int[] HwBubbleLayout = new int[]{2130903071, 2130903072, 2130903073, 2130903074, 2130903093, 2130903095, 2130903108, 2130903200, 2130903201, 2130903218};
}
