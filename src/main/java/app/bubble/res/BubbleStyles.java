/*
 * Holds integer style resource ids for the bubble layout widget: a base widget style, a theme, and
 * default, dark, light and translucent variants.
 */
package app.bubble.res;

public final class BubbleStyles {
    public static final int Widget_Emui = 2131755039;
    public static final int Theme_Emui_HwBubbleLayout = 2131755029;
    public static final int Widget_Emui_HwBubbleLayout = 2131755044;
    public static final int Widget_Emui_HwBubbleLayout_Dark = 2131755045;
    public static final int Widget_Emui_HwBubbleLayout_Light = 2131755046;
    public static final int Widget_Emui_HwBubbleLayout_Translucent = 2131755047;
}
