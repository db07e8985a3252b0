/*
 * Holds a flat table of named int constants, one static final field per name, and nothing else.
 * Most fields get their value where they are declared. Nine are left blank and are assigned in the
 * static initializer at the end. For users of the class, the declared values are compile-time
 * constants that callers copy in when they are compiled. The nine assigned later are read from
 * this class at run time, which also runs its static initializer on first use.
 */
package com.brirato.vyslib;

public final class ViewIds {
    /**
     * Values declared inline like this are constant expressions, so they can be used elsewhere in
     * switch case labels and annotations.
     */
    public static final int action0 = 2131689678;
    public static final int action_bar = 2131689560;
    public static final int action_bar_activity_content = 2131689472;
    public static final int action_bar_container = 2131689559;
    public static final int action_bar_root = 2131689555;
    public static final int action_bar_spinner = 2131689473;
    public static final int action_bar_subtitle = 2131689532;
    public static final int action_bar_title = 2131689531;
    public static final int action_context_bar = 2131689561;
    public static final int action_divider = 2131689682;
    public static final int action_menu_divider = 2131689474;
    public static final int action_menu_presenter = 2131689475;
    public static final int action_mode_bar = 2131689557;
    public static final int action_mode_bar_stub = 2131689556;
    public static final int action_mode_close_button = 2131689533;
    public static final int activity_chooser_view_content = 2131689534;
    /**
     * A blank final assigned in the static block, so it is not a compile-time constant and cannot
     * serve as a switch case label.
     */
    public static final int adimage;
    public static final int adjust_height = 2131689521;
    public static final int adjust_width = 2131689522;
    /**
     * Also assigned in the static block; any reference reads the field at run time instead of
     * inlining the value.
     */
    public static final int adtext;
    public static final int alertTitle = 2131689544;
    public static final int always = 2131689523;
    public static final int beginning = 2131689519;
    public static final int buttonPanel = 2131689550;
    public static final int cancel_action = 2131689679;
    public static final int checkbox = 2131689552;
    public static final int chronometer = 2131689685;
    public static final int collapseActionView = 2131689524;
    public static final int contentPanel = 2131689545;
    public static final int custom = 2131689549;
    public static final int customPanel = 2131689548;
    public static final int decor_content_parent = 2131689558;
    public static final int default_activity_button = 2131689537;
    public static final int disableHome = 2131689486;
    public static final int edit_query = 2131689562;
    public static final int end = 2131689503;
    public static final int end_padder = 2131689689;
    public static final int expand_activities_button = 2131689535;
    public static final int expanded_menu = 2131689551;
    /**
     * Like the other fields without an initializer here, it must be assigned exactly once in the
     * static block, or the class fails to compile.
     */
    public static final int grid_view_images;
    /**
     * Assigned in the static block; changing its value there takes effect in callers without
     * recompiling them, unlike the declared constants.
     */
    public static final int gridview;
    public static final int home = 2131689476;
    public static final int homeAsUp = 2131689487;
    public static final int icon = 2131689539;
    public static final int ifRoom = 2131689525;
    /**
     * A blank final like adimage; a class that reads it triggers initialization of ViewIds if that
     * has not run yet.
     */
    public static final int image;
    public static final int imageoverlay;
    public static final int imagestar1 = 2131689670;
    public static final int imagestar2 = 2131689671;
    public static final int imagestar3 = 2131689672;
    public static final int imagestar4 = 2131689673;
    public static final int imagestar5 = 2131689674;
    public static final int info = 2131689688;
    public static final int item_touch_helper_previous_elevation = 2131689477;
    public static final int layout_root = 2131689647;
    /**
     * A blank final, set with the eight others in the static block.
     */
    public static final int layout_stars;
    public static final int line1 = 2131689683;
    public static final int line3 = 2131689687;
    public static final int listMode = 2131689483;
    public static final int list_item = 2131689538;
    public static final int media_actions = 2131689681;
    public static final int middle = 2131689520;
    public static final int multiply = 2131689509;
    public static final int never = 2131689526;
    public static final int none = 2131689488;
    public static final int normal = 2131689484;
    public static final int parentPanel = 2131689541;
    /**
     * Read at run time, like the other static-block fields.
     */
    public static final int plus_one_button;
    public static final int progress_circular = 2131689478;
    public static final int progress_horizontal = 2131689479;
    public static final int radio = 2131689554;
    public static final int screen = 2131689510;
    public static final int scrollView = 2131689546;
    public static final int search_badge = 2131689564;
    public static final int search_bar = 2131689563;
    public static final int search_button = 2131689565;
    public static final int search_close_btn = 2131689570;
    public static final int search_edit_frame = 2131689566;
    public static final int search_go_btn = 2131689572;
    public static final int search_mag_icon = 2131689567;
    public static final int search_plate = 2131689568;
    public static final int search_src_text = 2131689569;
    public static final int search_voice_btn = 2131689573;
    public static final int select_dialog_listview = 2131689574;
    public static final int shortcut = 2131689553;
    public static final int showCustom = 2131689489;
    public static final int showHome = 2131689490;
    public static final int showTitle = 2131689491;
    public static final int split_action_bar = 2131689480;
    public static final int src_atop = 2131689511;
    public static final int src_in = 2131689512;
    public static final int src_over = 2131689513;
    public static final int status_bar_latest_event_content = 2131689680;
    public static final int submit_area = 2131689571;
    public static final int tabMode = 2131689485;
    /**
     * The last blank final; text2 below, by contrast, is a compile-time constant.
     */
    public static final int text;
    public static final int text2 = 2131689686;
    public static final int textSpacerNoButtons = 2131689547;
    public static final int text_po = 2131689666;
    public static final int text_star = 2131689668;
    public static final int time = 2131689684;
    public static final int title = 2131689540;
    public static final int title_template = 2131689543;
    public static final int topPanel = 2131689542;
    public static final int up = 2131689481;
    public static final int useLogo = 2131689492;
    public static final int withText = 2131689527;
    public static final int wrap_content = 2131689530;

    static {
        // Assigns the nine blank finals once each; Java requires every blank static final to be
        // definitely assigned here, and a second assignment would not compile.
        adimage = 2131689676;
        adtext = 2131689675;
        grid_view_images = 2131689665;
        gridview = 2131689690;
        image = 2131689536;
        imageoverlay = 2131689677;
        layout_stars = 2131689669;
        plus_one_button = 2131689667;
        // This completes the static block; once it has run, every field in the class holds its
        // final value.
        text = 2131689642;
    }
}
