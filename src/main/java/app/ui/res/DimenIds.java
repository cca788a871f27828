/*
 * Holds a flat table of named int identifiers, one public static final field per entry, with no
 * methods and no mutable state. Other code reads a field by name and passes its value on wherever
 * an int id is expected; nothing here resolves or checks an id. Almost every field gets a literal
 * at its declaration, which makes it a compile-time constant that the Java compiler copies into
 * each class that reads it. One field is instead assigned in the static initializer, so its value
 * is read from this class at run time, once the class has been initialized.
 */
package app.ui.res;

/**
 * Declared final, so it cannot be subclassed, and every member is static, so callers write
 * DimenIds.name rather than going through an instance. Fields are listed in alphabetical order of
 * name, and their values rise with that order, from 2131099671 on the first field to 2131100166 on
 * the last. Keeping both orders when adding an entry makes a misplaced or duplicated value easy to
 * spot.
 */
public final class DimenIds {
    /**
     * Because this value is a constant expression, changing it reaches only classes compiled
     * afterwards. A class compiled earlier keeps the old number it copied, so every reader must be
     * rebuilt together with this table.
     */
    public static final int compat_button_inset_horizontal_material = 2131099671;
    public static final int compat_button_inset_vertical_material = 2131099672;
    public static final int compat_button_padding_horizontal_material = 2131099673;
    public static final int compat_button_padding_vertical_material = 2131099674;
    public static final int compat_control_corner_material = 2131099675;
    /**
     * The max-height and max-width pair sit on consecutive values, 2131099676 and 2131099677, in
     * the same way as the other height/width and horizontal/vertical pairs in this table.
     */
    public static final int compat_notification_large_icon_max_height = 2131099676;
    public static final int compat_notification_large_icon_max_width = 2131099677;
    /**
     * The numbering jumps here from 2131099677 to 2131099694, so values are not contiguous across
     * groups. Take each id from its own field and never derive one by adding an offset to another.
     */
    public static final int download_bar_height = 2131099694;
    public static final int download_bar_item_icon_size = 2131099695;
    public static final int download_bar_item_min_text = 2131099696;
    public static final int download_bar_item_text = 2131099697;
    /**
     * The corner-radius entries form one unbroken run from 2131099707 to 2131099733, one step per
     * field in name order. A new entry needs a number no other field here already uses, because
     * two fields with one value cannot be told apart by whatever receives the int.
     */
    public static final int emui_corner_radius_badge = 2131099707;
    public static final int emui_corner_radius_banner = 2131099708;
    public static final int emui_corner_radius_bottomsheet = 2131099709;
    public static final int emui_corner_radius_button = 2131099710;
    public static final int emui_corner_radius_button_small = 2131099711;
    public static final int emui_corner_radius_card = 2131099712;
    public static final int emui_corner_radius_checkbox = 2131099713;
    public static final int emui_corner_radius_chips = 2131099714;
    public static final int emui_corner_radius_clicked = 2131099715;
    public static final int emui_corner_radius_dialog = 2131099716;
    public static final int emui_corner_radius_grid = 2131099717;
    public static final int emui_corner_radius_icon = 2131099718;
    public static final int emui_corner_radius_inputbox = 2131099719;
    public static final int emui_corner_radius_large = 2131099720;
    public static final int emui_corner_radius_mark = 2131099721;
    public static final int emui_corner_radius_mediums = 2131099722;
    public static final int emui_corner_radius_notification = 2131099723;
    public static final int emui_corner_radius_popwindow = 2131099724;
    public static final int emui_corner_radius_progressbar = 2131099725;
    public static final int emui_corner_radius_small = 2131099726;
    public static final int emui_corner_radius_subtab = 2131099727;
    public static final int emui_corner_radius_switchbar = 2131099728;
    public static final int emui_corner_radius_toast = 2131099729;
    public static final int emui_corner_radius_toggle = 2131099730;
    public static final int emui_corner_radius_tooltips = 2131099731;
    public static final int emui_corner_radius_xlarge = 2131099732;
    public static final int emui_corner_radius_xsmal = 2131099733;
    public static final int emui_dimens_card_end = 2131099734;
    public static final int emui_dimens_card_middle = 2131099735;
    public static final int emui_dimens_card_start = 2131099736;
    public static final int emui_dimens_default_bottom_fixed = 2131099737;
    public static final int emui_dimens_default_bottom_flexible = 2131099738;
    public static final int emui_dimens_default_end = 2131099739;
    public static final int emui_dimens_default_start = 2131099740;
    public static final int emui_dimens_default_top = 2131099741;
    public static final int emui_dimens_dialog_bottom = 2131099742;
    public static final int emui_dimens_dialog_end = 2131099743;
    public static final int emui_dimens_dialog_start = 2131099744;
    public static final int emui_dimens_element_horizontal_large = 2131099745;
    public static final int emui_dimens_element_horizontal_middle = 2131099746;
    public static final int emui_dimens_element_vertical_large = 2131099747;
    public static final int emui_dimens_element_vertical_middle = 2131099748;
    public static final int emui_dimens_max_end = 2131099749;
    public static final int emui_dimens_max_start = 2131099750;
    public static final int emui_dimens_notification_end = 2131099751;
    public static final int emui_dimens_notification_start = 2131099752;
    public static final int emui_dimens_text_horizontal = 2131099753;
    public static final int emui_dimens_text_margin_fifth = 2131099754;
    public static final int emui_dimens_text_margin_fourth = 2131099755;
    public static final int emui_dimens_text_margin_primary = 2131099756;
    public static final int emui_dimens_text_margin_secondary = 2131099757;
    public static final int emui_dimens_text_margin_tertiary = 2131099758;
    public static final int emui_dimens_text_vertical = 2131099759;
    /**
     * From here on most names come in triples: a base name, then _dark, then _translucent, on
     * consecutive values. For example, emui_disabled_alpha is 2131099760, emui_disabled_alpha_dark
     * is 2131099761 and emui_disabled_alpha_translucent is 2131099762. Adding a new base name in
     * this pattern means adding all three fields.
     */
    public static final int emui_disabled_alpha = 2131099760;
    public static final int emui_disabled_alpha_dark = 2131099761;
    public static final int emui_disabled_alpha_translucent = 2131099762;
    public static final int emui_divider_alpha = 2131099763;
    public static final int emui_divider_alpha_dark = 2131099764;
    public static final int emui_divider_alpha_translucent = 2131099765;
    /**
     * The values skip from 2131099765 to 2131099769 between the divider triple and this one, a
     * further sign that neighbouring names need not have neighbouring numbers.
     */
    public static final int emui_fourth_content_alpha = 2131099769;
    public static final int emui_fourth_content_alpha_dark = 2131099770;
    public static final int emui_fourth_content_alpha_translucent = 2131099771;
    public static final int emui_highlight_bg_alpha = 2131099772;
    public static final int emui_highlight_bg_alpha_dark = 2131099773;
    public static final int emui_highlight_bg_alpha_translucent = 2131099774;
    public static final int emui_horizontal_bolded_divider_height = 2131099775;
    public static final int emui_horizontal_divider_height = 2131099776;
    /**
     * The emui_master_ and emui_primary_ sets use the same twelve suffixes, from body_1 to
     * title_2. The master set is one block, 2131099777 to 2131099788. The primary set is split
     * because alphabetical order puts the emui_primary_content_alpha triple, 2131099796 to
     * 2131099798, between caption_2 (2131099795) and display_1 (2131099799).
     */
    public static final int emui_master_body_1 = 2131099777;
    public static final int emui_master_body_2 = 2131099778;
    public static final int emui_master_caption_1 = 2131099779;
    public static final int emui_master_caption_2 = 2131099780;
    public static final int emui_master_display_1 = 2131099781;
    public static final int emui_master_display_2 = 2131099782;
    public static final int emui_master_display_3 = 2131099783;
    public static final int emui_master_display_4 = 2131099784;
    public static final int emui_master_display_5 = 2131099785;
    public static final int emui_master_subtitle = 2131099786;
    public static final int emui_master_title_1 = 2131099787;
    public static final int emui_master_title_2 = 2131099788;
    public static final int emui_normal_bg_alpha = 2131099789;
    public static final int emui_normal_bg_alpha_dark = 2131099790;
    public static final int emui_normal_bg_alpha_translucent = 2131099791;
    public static final int emui_primary_body_1 = 2131099792;
    public static final int emui_primary_body_2 = 2131099793;
    public static final int emui_primary_caption_1 = 2131099794;
    public static final int emui_primary_caption_2 = 2131099795;
    public static final int emui_primary_content_alpha = 2131099796;
    public static final int emui_primary_content_alpha_dark = 2131099797;
    public static final int emui_primary_content_alpha_translucent = 2131099798;
    public static final int emui_primary_display_1 = 2131099799;
    public static final int emui_primary_display_2 = 2131099800;
    public static final int emui_primary_display_3 = 2131099801;
    public static final int emui_primary_display_4 = 2131099802;
    public static final int emui_primary_display_5 = 2131099803;
    public static final int emui_primary_subtitle = 2131099804;
    public static final int emui_primary_title_1 = 2131099805;
    public static final int emui_primary_title_2 = 2131099806;
    public static final int emui_scale_enlarge_large = 2131099807;
    public static final int emui_scale_enlarge_medium = 2131099808;
    public static final int emui_scale_enlarge_small = 2131099809;
    public static final int emui_secondary_content_alpha = 2131099810;
    public static final int emui_secondary_content_alpha_dark = 2131099811;
    public static final int emui_secondary_content_alpha_translucent = 2131099812;
    public static final int emui_tertiary_content_alpha = 2131099813;
    public static final int emui_tertiary_content_alpha_dark = 2131099814;
    public static final int emui_tertiary_content_alpha_translucent = 2131099815;
    /**
     * The text-size names place a digit suffix before an underscore suffix, as in caption1 before
     * caption_large_model and headline6 before headline6_medium. This follows character order,
     * since the digit sorts before the underscore.
     */
    public static final int emui_text_size_body1 = 2131099816;
    public static final int emui_text_size_body2 = 2131099817;
    public static final int emui_text_size_body3 = 2131099818;
    public static final int emui_text_size_button1 = 2131099819;
    public static final int emui_text_size_button2 = 2131099820;
    public static final int emui_text_size_button3 = 2131099821;
    public static final int emui_text_size_caption = 2131099822;
    public static final int emui_text_size_caption1 = 2131099823;
    public static final int emui_text_size_caption_large_model = 2131099824;
    public static final int emui_text_size_chart1 = 2131099825;
    public static final int emui_text_size_headline1 = 2131099826;
    public static final int emui_text_size_headline2 = 2131099827;
    public static final int emui_text_size_headline3 = 2131099828;
    public static final int emui_text_size_headline4 = 2131099829;
    public static final int emui_text_size_headline5 = 2131099830;
    public static final int emui_text_size_headline6 = 2131099831;
    public static final int emui_text_size_headline6_medium = 2131099832;
    public static final int emui_text_size_headline7 = 2131099833;
    public static final int emui_text_size_headline7_medium = 2131099834;
    public static final int emui_text_size_headline8 = 2131099835;
    public static final int emui_text_size_headline9 = 2131099836;
    public static final int emui_text_size_overline = 2131099837;
    public static final int emui_text_size_space_large = 2131099838;
    public static final int emui_text_size_space_short = 2131099839;
    public static final int emui_text_size_subtitle1 = 2131099840;
    public static final int emui_text_size_subtitle2 = 2131099841;
    public static final int emui_text_size_subtitle3 = 2131099842;
    public static final int emui_tips_bg_alpha = 2131099843;
    public static final int emui_tips_bg_alpha_dark = 2131099844;
    public static final int emui_tips_bg_alpha_translucent = 2131099845;
    /**
     * Three fastscroll entries on consecutive values, 2131099846 to 2131099848. After them the
     * numbering jumps to 2131099893 for the next group.
     */
    public static final int fastscroll_default_thickness = 2131099846;
    public static final int fastscroll_margin = 2131099847;
    public static final int fastscroll_minimum_range = 2131099848;
    public static final int hwbottomsheet_indicate_background_hor_margin = 2131099893;
    public static final int hwbottomsheet_indicate_background_radius = 2131099894;
    public static final int hwbottomsheet_indicate_background_stroke = 2131099895;
    public static final int hwbottomsheet_indicate_background_ver_margin = 2131099896;
    public static final int hwbottomsheet_indicate_button_height = 2131099897;
    /**
     * This field has no initializer here and is assigned in the static block at the end of the
     * class, so it is not a compile-time constant. Readers fetch it from this class at run time,
     * and it cannot serve as a switch case label or an annotation argument. As a blank final, it
     * must be assigned exactly once in that block, or the class will not compile.
     */
    public static final int hwbottomsheet_indicate_height;
    public static final int hwbottomsheet_indicate_width = 2131099899;
    /**
     * Five entries on consecutive values, 2131099940 to 2131099944, after a jump from 2131099899.
     */
    public static final int hwclickeffic_default_alpha_emui = 2131099940;
    public static final int hwclickeffic_default_corner_radius_emui = 2131099941;
    public static final int hwclickeffic_default_max_rec_scale_emui = 2131099942;
    public static final int hwclickeffic_default_min_rec_scale_emui = 2131099943;
    public static final int hwclickeffic_other_alpha_emui = 2131099944;
    /**
     * Each column-system name appears as a _gutter and _margin pair, with the gutter on the lower
     * number. For example, the bottomsheet pair is 2131099945 and 2131099946. The eighteen pairs
     * fill 2131099945 to 2131099980 without a gap.
     */
    public static final int hwcolumnsystem_cs_bottomsheet_gutter = 2131099945;
    public static final int hwcolumnsystem_cs_bottomsheet_margin = 2131099946;
    public static final int hwcolumnsystem_cs_bubble_gutter = 2131099947;
    public static final int hwcolumnsystem_cs_bubble_margin = 2131099948;
    public static final int hwcolumnsystem_cs_button_gutter = 2131099949;
    public static final int hwcolumnsystem_cs_button_margin = 2131099950;
    public static final int hwcolumnsystem_cs_card_button_gutter = 2131099951;
    public static final int hwcolumnsystem_cs_card_button_margin = 2131099952;
    public static final int hwcolumnsystem_cs_card_double_button_gutter = 2131099953;
    public static final int hwcolumnsystem_cs_card_double_button_margin = 2131099954;
    public static final int hwcolumnsystem_cs_card_gutter = 2131099955;
    public static final int hwcolumnsystem_cs_card_margin = 2131099956;
    public static final int hwcolumnsystem_cs_content_gutter = 2131099957;
    public static final int hwcolumnsystem_cs_content_margin = 2131099958;
    public static final int hwcolumnsystem_cs_double_button_gutter = 2131099959;
    public static final int hwcolumnsystem_cs_double_button_margin = 2131099960;
    public static final int hwcolumnsystem_cs_large_bottomtab_gutter = 2131099961;
    public static final int hwcolumnsystem_cs_large_bottomtab_margin = 2131099962;
    public static final int hwcolumnsystem_cs_large_toolbar_gutter = 2131099963;
    public static final int hwcolumnsystem_cs_large_toolbar_margin = 2131099964;
    public static final int hwcolumnsystem_cs_lower_large_dialog_gutter = 2131099965;
    public static final int hwcolumnsystem_cs_lower_large_dialog_margin = 2131099966;
    public static final int hwcolumnsystem_cs_lower_small_dialog_gutter = 2131099967;
    public static final int hwcolumnsystem_cs_lower_small_dialog_margin = 2131099968;
    public static final int hwcolumnsystem_cs_menu_gutter = 2131099969;
    public static final int hwcolumnsystem_cs_menu_margin = 2131099970;
    public static final int hwcolumnsystem_cs_small_bottomtab_gutter = 2131099971;
    public static final int hwcolumnsystem_cs_small_bottomtab_margin = 2131099972;
    public static final int hwcolumnsystem_cs_small_toolbar_gutter = 2131099973;
    public static final int hwcolumnsystem_cs_small_toolbar_margin = 2131099974;
    public static final int hwcolumnsystem_cs_toast_gutter = 2131099975;
    public static final int hwcolumnsystem_cs_toast_margin = 2131099976;
    public static final int hwcolumnsystem_cs_upper_large_dialog_gutter = 2131099977;
    public static final int hwcolumnsystem_cs_upper_large_dialog_margin = 2131099978;
    public static final int hwcolumnsystem_cs_upper_small_dialog_gutter = 2131099979;
    public static final int hwcolumnsystem_cs_upper_small_dialog_margin = 2131099980;
    public static final int hwcommon_focused_path_padding = 2131099981;
    /**
     * The numbering jumps from 2131099981 to 2131100001 for this single entry, then to 2131100022
     * for the next group.
     */
    public static final int hweventbadge_height_large_model = 2131100001;
    /**
     * The alpha entries come in base and _dark pairs on consecutive values, such as 2131100022 and
     * 2131100023. The four corner-radius entries that follow have no _dark counterpart.
     */
    public static final int id_fa_alpha_content_fourth = 2131100022;
    public static final int id_fa_alpha_content_fourth_dark = 2131100023;
    public static final int id_fa_alpha_content_primary = 2131100024;
    public static final int id_fa_alpha_content_primary_dark = 2131100025;
    public static final int id_fa_alpha_content_secondary = 2131100026;
    public static final int id_fa_alpha_content_secondary_dark = 2131100027;
    public static final int id_fa_alpha_content_tertiary = 2131100028;
    public static final int id_fa_alpha_content_tertiary_dark = 2131100029;
    public static final int id_fa_alpha_disabled = 2131100030;
    public static final int id_fa_alpha_disabled_dark = 2131100031;
    public static final int id_fa_alpha_highlight_bg = 2131100032;
    public static final int id_fa_alpha_highlight_bg_dark = 2131100033;
    public static final int id_fa_corner_radius_card = 2131100034;
    public static final int id_fa_corner_radius_default_s = 2131100035;
    public static final int id_fa_corner_radius_default_xs = 2131100036;
    public static final int id_fa_corner_radius_list_card_bg = 2131100037;
    /**
     * Three entries on consecutive values, 2131100064 to 2131100066.
     */
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131100064;
    public static final int item_touch_helper_swipe_escape_max_velocity = 2131100065;
    public static final int item_touch_helper_swipe_escape_velocity = 2131100066;
    /**
     * The size suffixes of the linespacing, margin, padding and radius groups are listed as l, m,
     * s, xl, xs. That order is alphabetical, not by size, so the numbers follow the letters:
     * margin_l is 2131100071 and margin_xs is 2131100075.
     */
    public static final int linespacing_l = 2131100068;
    public static final int linespacing_m = 2131100069;
    public static final int linespacing_s = 2131100070;
    public static final int margin_l = 2131100071;
    public static final int margin_m = 2131100072;
    public static final int margin_s = 2131100073;
    public static final int margin_xl = 2131100074;
    public static final int margin_xs = 2131100075;
    /**
     * The notification entries run unbroken from 2131100076 to 2131100090, in name order like the
     * rest of the table.
     */
    public static final int notification_action_icon_size = 2131100076;
    public static final int notification_action_text_size = 2131100077;
    public static final int notification_big_circle_margin = 2131100078;
    public static final int notification_content_margin_start = 2131100079;
    public static final int notification_large_icon_height = 2131100080;
    public static final int notification_large_icon_width = 2131100081;
    public static final int notification_main_column_padding_top = 2131100082;
    public static final int notification_media_narrow_margin = 2131100083;
    public static final int notification_right_icon_size = 2131100084;
    public static final int notification_right_side_padding_top = 2131100085;
    public static final int notification_small_icon_background_padding = 2131100086;
    public static final int notification_small_icon_size_as_large = 2131100087;
    public static final int notification_subtext_size = 2131100088;
    public static final int notification_top_pad = 2131100089;
    public static final int notification_top_pad_large_text = 2131100090;
    /**
     * Padding uses the same five size suffixes as margin, on 2131100096 to 2131100100, after a
     * skip from 2131100090.
     */
    public static final int padding_l = 2131100096;
    public static final int padding_m = 2131100097;
    public static final int padding_s = 2131100098;
    public static final int padding_xl = 2131100099;
    public static final int padding_xs = 2131100100;
    /**
     * The last group jumps to 2131100164. Its three entries are the highest values in the table.
     */
    public static final int radius_l = 2131100164;
    public static final int radius_m = 2131100165;
    public static final int radius_s = 2131100166;

    static {
        // This line runs once, when the class is first initialized, and must stay the only
        // assignment to this blank final field. Its value, 2131099898, fills the slot between
        // hwbottomsheet_indicate_button_height (2131099897) and hwbottomsheet_indicate_width
        // (2131099899), so the table stays in ascending order.
        hwbottomsheet_indicate_height = 2131099898;
    }
}
