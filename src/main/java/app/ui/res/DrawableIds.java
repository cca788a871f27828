/*
 * Lists named int identifiers as public static final fields in name order with rising values, with
 * no methods and no mutable state. Most fields get a literal at their declaration and are
 * compile-time constants copied into reading classes. Eighteen fields are declared without a value
 * and assigned in the static initializer. Those are read from this class at run time, once it is
 * initialized, and cannot be used where a constant expression is required.
 */
package app.ui.res;

public final class DrawableIds {
    /**
     * The divider entries pair a base name with a _dark variant on consecutive values, such as
     * 2131165195 and 2131165196.
     */
    public static final int emui_horizontal_bolded_divider = 2131165195;
    public static final int emui_horizontal_bolded_divider_dark = 2131165196;
    public static final int emui_horizontal_bolded_divider_no_padding = 2131165197;
    public static final int emui_horizontal_bolded_divider_no_padding_dark = 2131165198;
    public static final int emui_horizontal_divider = 2131165199;
    public static final int emui_horizontal_divider_dark = 2131165200;
    public static final int emui_horizontal_divider_nopadding = 2131165201;
    public static final int emui_horizontal_divider_nopadding_dark = 2131165202;
    public static final int hwbottomsheet_background = 2131165228;
    public static final int hwbottomsheet_close_button = 2131165229;
    public static final int hwbottomsheet_close_button_dark = 2131165230;
    /**
     * Blank final, assigned in the static block below. That block assigns the blank fields in the
     * same order they are declared here, and each must be assigned exactly once.
     */
    public static final int hwbottomsheet_dowm_middle_anim;
    public static final int hwbottomsheet_down_up_anim;
    public static final int hwbottomsheet_indicate_background = 2131165233;
    public static final int hwbottomsheet_indicate_background_focused = 2131165234;
    public static final int hwbottomsheet_indicate_background_hovered = 2131165235;
    public static final int hwbottomsheet_indicate_down;
    /**
     * This field stays an inline constant (2131165237) between neighbours that are assigned later,
     * 2131165236 and 2131165238. Only fields like this one can be used as case labels.
     */
    public static final int hwbottomsheet_indicate_down_big_with_anim = 2131165237;
    public static final int hwbottomsheet_indicate_down_scale_big;
    public static final int hwbottomsheet_indicate_down_scale_normal;
    public static final int hwbottomsheet_indicate_down_with_anim;
    public static final int hwbottomsheet_indicate_middle;
    public static final int hwbottomsheet_indicate_middle_big_with_anim = 2131165242;
    public static final int hwbottomsheet_indicate_middle_scale_big;
    public static final int hwbottomsheet_indicate_middle_scale_normal;
    public static final int hwbottomsheet_indicate_middle_with_anim;
    public static final int hwbottomsheet_indicate_up;
    public static final int hwbottomsheet_indicate_up_big_with_anim = 2131165247;
    public static final int hwbottomsheet_indicate_up_scale_big;
    public static final int hwbottomsheet_indicate_up_scale_normal;
    public static final int hwbottomsheet_indicate_up_with_anim;
    public static final int hwbottomsheet_middle_down_anim;
    public static final int hwbottomsheet_middle_up_anim;
    public static final int hwbottomsheet_up_down_anim;
    public static final int hwbottomsheet_up_middle_anim;
    /**
     * The notification entries jump from 2131165254 to 2131165404, and 2131165412 is skipped
     * between 2131165411 and 2131165413.
     */
    public static final int notification_action_background = 2131165404;
    public static final int notification_bg = 2131165405;
    public static final int notification_bg_low = 2131165406;
    public static final int notification_bg_low_normal = 2131165407;
    public static final int notification_bg_low_pressed = 2131165408;
    public static final int notification_bg_normal = 2131165409;
    public static final int notification_bg_normal_pressed = 2131165410;
    public static final int notification_icon_background = 2131165411;
    public static final int notification_template_icon_bg = 2131165413;
    public static final int notification_template_icon_low_bg = 2131165414;
    public static final int notification_tile_bg = 2131165415;
    public static final int notify_panel_notification_icon_bg = 2131165416;

    static {
        // Assigns the eighteen blank fields in declaration order. Their values fill the gaps left
        // by the inline constants, so 2131165231 to 2131165254 end up as one ascending run.
        hwbottomsheet_dowm_middle_anim = 2131165231;
        hwbottomsheet_down_up_anim = 2131165232;
        hwbottomsheet_indicate_down = 2131165236;
        hwbottomsheet_indicate_down_scale_big = 2131165238;
        hwbottomsheet_indicate_down_scale_normal = 2131165239;
        hwbottomsheet_indicate_down_with_anim = 2131165240;
        hwbottomsheet_indicate_middle = 2131165241;
        hwbottomsheet_indicate_middle_scale_big = 2131165243;
        hwbottomsheet_indicate_middle_scale_normal = 2131165244;
        hwbottomsheet_indicate_middle_with_anim = 2131165245;
        hwbottomsheet_indicate_up = 2131165246;
        hwbottomsheet_indicate_up_scale_big = 2131165248;
        hwbottomsheet_indicate_up_scale_normal = 2131165249;
        hwbottomsheet_indicate_up_with_anim = 2131165250;
        hwbottomsheet_middle_down_anim = 2131165251;
        hwbottomsheet_middle_up_anim = 2131165252;
        hwbottomsheet_up_down_anim = 2131165253;
        hwbottomsheet_up_middle_anim = 2131165254;
    }
}
