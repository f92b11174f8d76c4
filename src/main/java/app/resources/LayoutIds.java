/*
 * Holds LayoutIds, a second table of named int constants from 2131492864 to 2131493115, built the
 * same way. Some fields are compile-time constants given inline, and the rest are blank finals set
 * in the static block when the class initializes. Values rise in field order, and no two fields
 * share a value.
 */
package app.resources;

public final class LayoutIds {
    public static final int abc_action_bar_title_item;
    /**
     * Inline constant 2131492865, placed between two static-block values, 2131492864 and
     * 2131492866. The class's two ways of assigning therefore interleave over one run of numbers.
     */
    public static final int abc_action_bar_up_container = 2131492865;
    public static final int abc_action_menu_item_layout;
    public static final int abc_action_menu_layout;
    public static final int abc_action_mode_bar = 2131492868;
    public static final int abc_action_mode_close_item_material;
    public static final int abc_activity_chooser_view;
    public static final int abc_activity_chooser_view_list_item;
    public static final int abc_alert_dialog_button_bar_material = 2131492872;
    public static final int abc_alert_dialog_material = 2131492873;
    public static final int abc_alert_dialog_title_material = 2131492874;
    public static final int abc_cascading_menu_item_layout;
    public static final int abc_dialog_title_material;
    public static final int abc_expanded_menu_layout;
    public static final int abc_list_menu_item_checkbox;
    public static final int abc_list_menu_item_icon;
    public static final int abc_list_menu_item_layout;
    public static final int abc_list_menu_item_radio;
    public static final int abc_popup_menu_header_item_layout;
    public static final int abc_popup_menu_item_layout;
    public static final int abc_screen_content_include = 2131492884;
    public static final int abc_screen_simple;
    public static final int abc_screen_simple_overlay_action_mode;
    public static final int abc_screen_toolbar;
    public static final int abc_search_dropdown_item_icons_2line;
    public static final int abc_search_view;
    public static final int abc_select_dialog_material = 2131492890;
    public static final int abc_tooltip;
    /**
     * The numbering leaves the run that ended at abc_tooltip, 2131492891, and resumes at
     * 2131492959. The entries after this one keep climbing with further gaps, up to 2131493114.
     */
    public static final int custom_dialog = 2131492959;
    public static final int notification_action = 2131493097;
    public static final int notification_action_tombstone = 2131493098;
    public static final int notification_template_custom_big = 2131493105;
    public static final int notification_template_icon_group = 2131493106;
    public static final int notification_template_part_chronometer = 2131493110;
    public static final int notification_template_part_time = 2131493111;
    public static final int select_dialog_item_material = 2131493112;
    public static final int select_dialog_multichoice_material = 2131493113;
    public static final int select_dialog_singlechoice_material = 2131493114;
    /**
     * Last field and the highest value, 2131493115, one above select_dialog_singlechoice_material.
     * It is still a blank final, so reading it initializes the class, while the inline fields
     * before it are copied into callers at compile time.
     */
    public static final int support_simple_spinner_dropdown_item;

    static {
        // Assigned once at class initialization. A caller that reads any of these fields sees the
        // value only after this block has run, and that first read is what triggers the block.
        abc_action_bar_title_item = 2131492864;
        abc_action_menu_item_layout = 2131492866;
        abc_action_menu_layout = 2131492867;
        abc_action_mode_close_item_material = 2131492869;
        abc_activity_chooser_view = 2131492870;
        abc_activity_chooser_view_list_item = 2131492871;
        abc_cascading_menu_item_layout = 2131492875;
        abc_dialog_title_material = 2131492876;
        abc_expanded_menu_layout = 2131492877;
        abc_list_menu_item_checkbox = 2131492878;
        abc_list_menu_item_icon = 2131492879;
        abc_list_menu_item_layout = 2131492880;
        abc_list_menu_item_radio = 2131492881;
        abc_popup_menu_header_item_layout = 2131492882;
        abc_popup_menu_item_layout = 2131492883;
        abc_screen_simple = 2131492885;
        abc_screen_simple_overlay_action_mode = 2131492886;
        abc_screen_toolbar = 2131492887;
        abc_search_dropdown_item_icons_2line = 2131492888;
        abc_search_view = 2131492889;
        abc_tooltip = 2131492891;
        support_simple_spinner_dropdown_item = 2131493115;
    }
}
