/*
 * Holds StringIds, a third table of named int constants from 2131755008 to 2131755186, mixing
 * inline compile-time constants with blank finals set once in the static block.
 */
package app.resources;

public final class StringIds {
    public static final int abc_action_bar_home_description = 2131755008;
    /**
     * Blank final that takes 2131755009, between the inline 2131755008 above and 2131755010 below.
     * The first 27 values in this class therefore run without a gap.
     */
    public static final int abc_action_bar_up_description;
    public static final int abc_action_menu_overflow_description = 2131755010;
    public static final int abc_action_mode_done = 2131755011;
    public static final int abc_activity_chooser_view_see_all;
    public static final int abc_activitychooserview_choose_application;
    public static final int abc_capital_off = 2131755014;
    public static final int abc_capital_on = 2131755015;
    public static final int abc_menu_alt_shortcut_label;
    public static final int abc_menu_ctrl_shortcut_label;
    public static final int abc_menu_delete_shortcut_label;
    public static final int abc_menu_enter_shortcut_label;
    public static final int abc_menu_function_shortcut_label;
    public static final int abc_menu_meta_shortcut_label;
    public static final int abc_menu_shift_shortcut_label;
    public static final int abc_menu_space_shortcut_label;
    public static final int abc_menu_sym_shortcut_label;
    public static final int abc_prepend_shortcut_label;
    public static final int abc_search_hint = 2131755026;
    public static final int abc_searchview_description_clear = 2131755027;
    public static final int abc_searchview_description_query = 2131755028;
    public static final int abc_searchview_description_search;
    public static final int abc_searchview_description_submit = 2131755030;
    public static final int abc_searchview_description_voice = 2131755031;
    public static final int abc_shareactionprovider_share_with = 2131755032;
    public static final int abc_shareactionprovider_share_with_application = 2131755033;
    public static final int abc_toolbar_collapse_description = 2131755034;
    /**
     * The numbering jumps from 2131755034 to 2131755170 and then to 2131755186, and no field here
     * takes a value in between.
     */
    public static final int search_menu_title = 2131755170;
    public static final int status_bar_notification_info_overflow = 2131755186;

    static {
        // Fills the blank finals in declaration order. abc_searchview_description_search gets
        // 2131755029 here, between the inline query and submit entries at 2131755028 and
        // 2131755030.
        abc_action_bar_up_description = 2131755009;
        abc_activity_chooser_view_see_all = 2131755012;
        abc_activitychooserview_choose_application = 2131755013;
        abc_menu_alt_shortcut_label = 2131755016;
        abc_menu_ctrl_shortcut_label = 2131755017;
        abc_menu_delete_shortcut_label = 2131755018;
        abc_menu_enter_shortcut_label = 2131755019;
        abc_menu_function_shortcut_label = 2131755020;
        abc_menu_meta_shortcut_label = 2131755021;
        abc_menu_shift_shortcut_label = 2131755022;
        abc_menu_space_shortcut_label = 2131755023;
        abc_menu_sym_shortcut_label = 2131755024;
        abc_prepend_shortcut_label = 2131755025;
        // Last assignment: each blank final needs exactly one line in this block, and leaving one
        // out stops the class from compiling.
        abc_searchview_description_search = 2131755029;
    }
}
