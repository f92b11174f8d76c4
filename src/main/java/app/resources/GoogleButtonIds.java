/*
 * Holds fixed int constants for sign-in button images. They cover icon and text variants in dark,
 * light and disabled forms, with focused, normal and background states, plus two small logo
 * images. Each field is a static final int with a constant initializer, so Java inlines the value
 * into every class that reads it. Changing a value here takes effect in those classes only after
 * they are recompiled.
 */
package app.resources;

/**
 * Drawable resource ids for the sign-in button images.
 */
public final class GoogleButtonIds
{
    public static final int common_full_open_on_phone = 2131230860;

    public static final int common_google_signin_btn_icon_dark = 2131230861;
    public static final int common_google_signin_btn_icon_dark_focused = 2131230862;
    public static final int common_google_signin_btn_icon_dark_normal = 2131230863;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131230864;
    public static final int common_google_signin_btn_icon_disabled = 2131230865;
    public static final int common_google_signin_btn_icon_light = 2131230866;
    public static final int common_google_signin_btn_icon_light_focused = 2131230867;
    public static final int common_google_signin_btn_icon_light_normal = 2131230868;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131230869;
    public static final int common_google_signin_btn_text_dark = 2131230870;
    public static final int common_google_signin_btn_text_dark_focused = 2131230871;
    public static final int common_google_signin_btn_text_dark_normal = 2131230872;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131230873;
    public static final int common_google_signin_btn_text_disabled = 2131230874;
    public static final int common_google_signin_btn_text_light = 2131230875;
    public static final int common_google_signin_btn_text_light_focused = 2131230876;
    public static final int common_google_signin_btn_text_light_normal = 2131230877;
    public static final int common_google_signin_btn_text_light_normal_background = 2131230878;
    /**
     * These two values do not follow on from the sequence above, so check them separately when
     * editing.
     */
    public static final int googleg_disabled_color_18 = 2131230892;
    public static final int googleg_standard_color_18 = 2131230893;
}
