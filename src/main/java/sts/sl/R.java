package sts.sl;

public final class R {
  private R() {}

  public static final class anim {
    public static final int fragment_fast_out_extra_slow_in = 2130771968;

    private anim() {}
  }

  public static final class animator {
    public static final int fragment_close_enter = 2130837504;

    public static final int fragment_close_exit = 2130837505;

    public static final int fragment_fade_enter = 2130837506;

    public static final int fragment_fade_exit = 2130837507;

    public static final int fragment_open_enter = 2130837508;

    public static final int fragment_open_exit = 2130837509;

    private animator() {}
  }

  public static final class attr {
    public static final int alpha = 2130903040;

    public static final int buttonSize = 2130903041;

    public static final int circleCrop = 2130903042;

    public static final int colorScheme = 2130903043;

    public static final int font = 2130903044;

    public static final int fontProviderAuthority = 2130903045;

    public static final int fontProviderCerts = 2130903046;

    public static final int fontProviderFallbackQuery = 2130903047;

    public static final int fontProviderFetchStrategy = 2130903048;

    public static final int fontProviderFetchTimeout = 2130903049;

    public static final int fontProviderPackage = 2130903050;

    public static final int fontProviderQuery = 2130903051;

    public static final int fontProviderSystemFontFamily = 2130903052;

    public static final int fontStyle = 2130903053;

    public static final int fontVariationSettings = 2130903054;

    public static final int fontWeight = 2130903055;

    public static final int imageAspectRatio = 2130903056;

    public static final int imageAspectRatioAdjust = 2130903057;

    public static final int lStar = 2130903058;

    public static final int nestedScrollViewStyle = 2130903059;

    public static final int queryPatterns = 2130903060;

    public static final int scopeUris = 2130903061;

    public static final int shortcutMatchRequired = 2130903062;

    public static final int ttcIndex = 2130903063;

    private attr() {}
  }

  public static final class color {
    public static final int androidx_core_ripple_material_light = 2130968576;

    public static final int androidx_core_secondary_text_default_material_light = 2130968577;

    public static final int call_notification_answer_color = 2130968578;

    public static final int call_notification_decline_color = 2130968579;

    public static final int common_google_signin_btn_text_dark = 2130968580;

    public static final int common_google_signin_btn_text_dark_default = 2130968581;

    public static final int common_google_signin_btn_text_dark_disabled = 2130968582;

    public static final int common_google_signin_btn_text_dark_focused = 2130968583;

    public static final int common_google_signin_btn_text_dark_pressed = 2130968584;

    public static final int common_google_signin_btn_text_light = 2130968585;

    public static final int common_google_signin_btn_text_light_default = 2130968586;

    public static final int common_google_signin_btn_text_light_disabled = 2130968587;

    public static final int common_google_signin_btn_text_light_focused = 2130968588;

    public static final int common_google_signin_btn_text_light_pressed = 2130968589;

    public static final int common_google_signin_btn_tint = 2130968590;

    public static final int notification_action_color_filter = 2130968591;

    public static final int notification_icon_bg_color = 2130968592;

    private color() {}
  }

  public static final class dimen {
    public static final int compat_button_inset_horizontal_material = 2131034112;

    public static final int compat_button_inset_vertical_material = 2131034113;

    public static final int compat_button_padding_horizontal_material = 2131034114;

    public static final int compat_button_padding_vertical_material = 2131034115;

    public static final int compat_control_corner_material = 2131034116;

    public static final int compat_notification_large_icon_max_height = 2131034117;

    public static final int compat_notification_large_icon_max_width = 2131034118;

    public static final int notification_action_icon_size = 2131034119;

    public static final int notification_action_text_size = 2131034120;

    public static final int notification_big_circle_margin = 2131034121;

    public static final int notification_content_margin_start = 2131034122;

    public static final int notification_large_icon_height = 2131034123;

    public static final int notification_large_icon_width = 2131034124;

    public static final int notification_main_column_padding_top = 2131034125;

    public static final int notification_media_narrow_margin = 2131034126;

    public static final int notification_right_icon_size = 2131034127;

    public static final int notification_right_side_padding_top = 2131034128;

    public static final int notification_small_icon_background_padding = 2131034129;

    public static final int notification_small_icon_size_as_large = 2131034130;

    public static final int notification_subtext_size = 2131034131;

    public static final int notification_top_pad = 2131034132;

    public static final int notification_top_pad_large_text = 2131034133;

    private dimen() {}
  }

  public static final class drawable {
    public static final int close = 2131099648;

    public static final int common_full_open_on_phone = 2131099649;

    public static final int common_google_signin_btn_icon_dark = 2131099650;

    public static final int common_google_signin_btn_icon_dark_focused = 2131099651;

    public static final int common_google_signin_btn_icon_dark_normal = 2131099652;

    public static final int common_google_signin_btn_icon_dark_normal_background = 2131099653;

    public static final int common_google_signin_btn_icon_disabled = 2131099654;

    public static final int common_google_signin_btn_icon_light = 2131099655;

    public static final int common_google_signin_btn_icon_light_focused = 2131099656;

    public static final int common_google_signin_btn_icon_light_normal = 2131099657;

    public static final int common_google_signin_btn_icon_light_normal_background = 2131099658;

    public static final int common_google_signin_btn_text_dark = 2131099659;

    public static final int common_google_signin_btn_text_dark_focused = 2131099660;

    public static final int common_google_signin_btn_text_dark_normal = 2131099661;

    public static final int common_google_signin_btn_text_dark_normal_background = 2131099662;

    public static final int common_google_signin_btn_text_disabled = 2131099663;

    public static final int common_google_signin_btn_text_light = 2131099664;

    public static final int common_google_signin_btn_text_light_focused = 2131099665;

    public static final int common_google_signin_btn_text_light_normal = 2131099666;

    public static final int common_google_signin_btn_text_light_normal_background = 2131099667;

    public static final int enter = 2131099668;

    public static final int googleg_disabled_color_18 = 2131099669;

    public static final int googleg_standard_color_18 = 2131099670;

    public static final int ic_call_answer = 2131099671;

    public static final int ic_call_answer_low = 2131099672;

    public static final int ic_call_answer_video = 2131099673;

    public static final int ic_call_answer_video_low = 2131099674;

    public static final int ic_call_decline = 2131099675;

    public static final int ic_call_decline_low = 2131099676;

    public static final int notification_action_background = 2131099677;

    public static final int notification_bg = 2131099678;

    public static final int notification_bg_low = 2131099679;

    public static final int notification_bg_low_normal = 2131099680;

    public static final int notification_bg_low_pressed = 2131099681;

    public static final int notification_bg_normal = 2131099682;

    public static final int notification_bg_normal_pressed = 2131099683;

    public static final int notification_bw = 2131099684;

    public static final int notification_icon_background = 2131099685;

    public static final int notification_oversize_large_icon_bg = 2131099686;

    public static final int notification_template_icon_bg = 2131099687;

    public static final int notification_template_icon_low_bg = 2131099688;

    public static final int notification_tile_bg = 2131099689;

    public static final int notify_panel_notification_icon_bg = 2131099690;

    public static final int text_input_enter = 2131099691;

    private drawable() {}
  }

  public static final class id {
    public static final int accessibility_action_clickable_span = 2131165184;

    public static final int accessibility_custom_action_0 = 2131165185;

    public static final int accessibility_custom_action_1 = 2131165186;

    public static final int accessibility_custom_action_10 = 2131165187;

    public static final int accessibility_custom_action_11 = 2131165188;

    public static final int accessibility_custom_action_12 = 2131165189;

    public static final int accessibility_custom_action_13 = 2131165190;

    public static final int accessibility_custom_action_14 = 2131165191;

    public static final int accessibility_custom_action_15 = 2131165192;

    public static final int accessibility_custom_action_16 = 2131165193;

    public static final int accessibility_custom_action_17 = 2131165194;

    public static final int accessibility_custom_action_18 = 2131165195;

    public static final int accessibility_custom_action_19 = 2131165196;

    public static final int accessibility_custom_action_2 = 2131165197;

    public static final int accessibility_custom_action_20 = 2131165198;

    public static final int accessibility_custom_action_21 = 2131165199;

    public static final int accessibility_custom_action_22 = 2131165200;

    public static final int accessibility_custom_action_23 = 2131165201;

    public static final int accessibility_custom_action_24 = 2131165202;

    public static final int accessibility_custom_action_25 = 2131165203;

    public static final int accessibility_custom_action_26 = 2131165204;

    public static final int accessibility_custom_action_27 = 2131165205;

    public static final int accessibility_custom_action_28 = 2131165206;

    public static final int accessibility_custom_action_29 = 2131165207;

    public static final int accessibility_custom_action_3 = 2131165208;

    public static final int accessibility_custom_action_30 = 2131165209;

    public static final int accessibility_custom_action_31 = 2131165210;

    public static final int accessibility_custom_action_4 = 2131165211;

    public static final int accessibility_custom_action_5 = 2131165212;

    public static final int accessibility_custom_action_6 = 2131165213;

    public static final int accessibility_custom_action_7 = 2131165214;

    public static final int accessibility_custom_action_8 = 2131165215;

    public static final int accessibility_custom_action_9 = 2131165216;

    public static final int action_container = 2131165217;

    public static final int action_divider = 2131165218;

    public static final int action_image = 2131165219;

    public static final int action_text = 2131165220;

    public static final int actions = 2131165221;

    public static final int adjust_height = 2131165222;

    public static final int adjust_width = 2131165223;

    public static final int async = 2131165224;

    public static final int auto = 2131165225;

    public static final int blocking = 2131165226;

    public static final int chronometer = 2131165227;

    public static final int dark = 2131165228;

    public static final int dialog_button = 2131165229;

    public static final int edit_text_id = 2131165230;

    public static final int forever = 2131165231;

    public static final int fragment_container_view_tag = 2131165232;

    public static final int hide_ime_id = 2131165233;

    public static final int icon = 2131165234;

    public static final int icon_group = 2131165235;

    public static final int icon_only = 2131165236;

    public static final int info = 2131165237;

    public static final int italic = 2131165238;

    public static final int light = 2131165239;

    public static final int line1 = 2131165240;

    public static final int line3 = 2131165241;

    public static final int none = 2131165242;

    public static final int normal = 2131165243;

    public static final int notification_background = 2131165244;

    public static final int notification_content = 2131165245;

    public static final int notification_icon = 2131165246;

    public static final int notification_main_column = 2131165247;

    public static final int notification_main_column_container = 2131165248;

    public static final int notification_title = 2131165249;

    public static final int render = 2131165250;

    public static final int report_drawn = 2131165251;

    public static final int right_icon = 2131165252;

    public static final int right_side = 2131165253;

    public static final int special_effects_controller_view_tag = 2131165254;

    public static final int standard = 2131165255;

    public static final int tag_accessibility_actions = 2131165256;

    public static final int tag_accessibility_clickable_spans = 2131165257;

    public static final int tag_accessibility_heading = 2131165258;

    public static final int tag_accessibility_pane_title = 2131165259;

    public static final int tag_compat_insets_dispatch = 2131165260;

    public static final int tag_on_apply_window_listener = 2131165261;

    public static final int tag_on_receive_content_listener = 2131165262;

    public static final int tag_on_receive_content_mime_types = 2131165263;

    public static final int tag_screen_reader_focusable = 2131165264;

    public static final int tag_state_description = 2131165265;

    public static final int tag_system_bar_state_monitor = 2131165266;

    public static final int tag_transition_group = 2131165267;

    public static final int tag_unhandled_key_event_manager = 2131165268;

    public static final int tag_unhandled_key_listeners = 2131165269;

    public static final int tag_window_insets_animation_callback = 2131165270;

    public static final int text = 2131165271;

    public static final int text2 = 2131165272;

    public static final int text_input = 2131165273;

    public static final int text_input_enter = 2131165274;

    public static final int text_input_layout = 2131165275;

    public static final int time = 2131165276;

    public static final int title = 2131165277;

    public static final int view_tree_disjoint_parent = 2131165278;

    public static final int view_tree_lifecycle_owner = 2131165279;

    public static final int view_tree_on_back_pressed_dispatcher_owner = 2131165280;

    public static final int view_tree_saved_state_registry_owner = 2131165281;

    public static final int view_tree_view_model_store_owner = 2131165282;

    public static final int visible_removing_fragment_view_tag = 2131165283;

    public static final int wide = 2131165284;

    private id() {}
  }

  public static final class integer {
    public static final int google_play_services_version = 2131230720;

    public static final int status_bar_notification_info_maxnum = 2131230721;

    private integer() {}
  }

  public static final class layout {
    public static final int custom_dialog = 2131296256;

    public static final int ime_base_split_test_activity = 2131296257;

    public static final int ime_secondary_split_test_activity = 2131296258;

    public static final int main = 2131296259;

    public static final int notification = 2131296260;

    public static final int notification_action = 2131296261;

    public static final int notification_action_tombstone = 2131296262;

    public static final int notification_template_custom_big = 2131296263;

    public static final int notification_template_icon_group = 2131296264;

    public static final int notification_template_part_chronometer = 2131296265;

    public static final int notification_template_part_time = 2131296266;

    private layout() {}
  }

  public static final class mipmap {
    public static final int icon = 2131361792;

    public static final int icon_bg = 2131361793;

    public static final int icon_fg = 2131361794;

    private mipmap() {}
  }

  public static final class raw {
    public static final int com_android_billingclient_heterodyne_info = 2131427328;

    public static final int com_android_billingclient_registration_info = 2131427329;

    public static final int firebase_common_keep = 2131427330;

    private raw() {}
  }

  public static final class string {
    public static final int androidx_startup = 2131492864;

    public static final int app_name = 2131492865;

    public static final int app_name_short = 2131492866;

    public static final int call_notification_answer_action = 2131492867;

    public static final int call_notification_answer_video_action = 2131492868;

    public static final int call_notification_decline_action = 2131492869;

    public static final int call_notification_hang_up_action = 2131492870;

    public static final int call_notification_incoming_text = 2131492871;

    public static final int call_notification_ongoing_text = 2131492872;

    public static final int call_notification_screening_text = 2131492873;

    public static final int common_google_play_services_enable_button = 2131492874;

    public static final int common_google_play_services_enable_text = 2131492875;

    public static final int common_google_play_services_enable_title = 2131492876;

    public static final int common_google_play_services_install_button = 2131492877;

    public static final int common_google_play_services_install_text = 2131492878;

    public static final int common_google_play_services_install_title = 2131492879;

    public static final int common_google_play_services_notification_channel_name = 2131492880;

    public static final int common_google_play_services_notification_ticker = 2131492881;

    public static final int common_google_play_services_unknown_issue = 2131492882;

    public static final int common_google_play_services_unsupported_text = 2131492883;

    public static final int common_google_play_services_update_button = 2131492884;

    public static final int common_google_play_services_update_text = 2131492885;

    public static final int common_google_play_services_update_title = 2131492886;

    public static final int common_google_play_services_updating_text = 2131492887;

    public static final int common_google_play_services_wear_update_text = 2131492888;

    public static final int common_open_on_phone = 2131492889;

    public static final int common_signin_button_text = 2131492890;

    public static final int common_signin_button_text_long = 2131492891;

    public static final int default_web_client_id = 2131492892;

    public static final int fcm_fallback_notification_channel_label = 2131492893;

    public static final int firebase_database_url = 2131492894;

    public static final int gcm_defaultSenderId = 2131492895;

    public static final int google_api_key = 2131492896;

    public static final int google_app_id = 2131492897;

    public static final int google_crash_reporting_api_key = 2131492898;

    public static final int google_storage_bucket = 2131492899;

    public static final int notification_channel_description = 2131492900;

    public static final int notification_channel_name = 2131492901;

    public static final int notification_stack_format_string = 2131492902;

    public static final int project_id = 2131492903;

    public static final int status_bar_notification_info_overflow = 2131492904;

    public static final int text_input_enter = 2131492905;

    public static final int xperiaplayoptimized_content = 2131492906;

    private string() {}
  }

  public static final class style {
    public static final int TextAppearance_Compat_Notification = 2131558400;

    public static final int TextAppearance_Compat_Notification_Info = 2131558401;

    public static final int TextAppearance_Compat_Notification_Line2 = 2131558402;

    public static final int TextAppearance_Compat_Notification_Time = 2131558403;

    public static final int TextAppearance_Compat_Notification_Title = 2131558404;

    public static final int Widget_Compat_NotificationActionContainer = 2131558405;

    public static final int Widget_Compat_NotificationActionText = 2131558406;

    private style() {}
  }

  public static final class styleable {
    public static final int[] Capability = { 2130903060, 2130903062 };

    public static final int[] ColorStateListItem = { 16843173, 16843551, 16844359, 2130903040, 2130903058 };

    public static final int[] FontFamily = { 2130903045, 2130903046, 2130903047, 2130903048, 2130903049, 2130903050, 2130903051, 2130903052 };

    public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095, 16844143, 16844144, 2130903044, 2130903053, 2130903054, 2130903055, 2130903063 };

    public static final int[] FontFamilyProviderFallback = { 2130903051, 2130903052, 2130903054 };

    public static final int[] Fragment = { 16842755, 16842960, 16842961 };

    public static final int[] FragmentContainerView = { 16842755, 16842961 };

    public static final int[] GradientColor = { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };

    public static final int[] GradientColorItem = { 16843173, 16844052 };

    public static final int[] LoadingImageView = { 2130903042, 2130903056, 2130903057 };

    public static final int[] SignInButton = { 2130903041, 2130903043, 2130903061 };

    public static final int Capability_queryPatterns = 0;

    public static final int Capability_shortcutMatchRequired = 1;

    public static final int ColorStateListItem_alpha = 3;

    public static final int ColorStateListItem_android_alpha = 1;

    public static final int ColorStateListItem_android_color = 0;

    public static final int ColorStateListItem_android_lStar = 2;

    public static final int ColorStateListItem_lStar = 4;

    public static final int FontFamilyFont_android_font = 0;

    public static final int FontFamilyFont_android_fontStyle = 2;

    public static final int FontFamilyFont_android_fontVariationSettings = 4;

    public static final int FontFamilyFont_android_fontWeight = 1;

    public static final int FontFamilyFont_android_ttcIndex = 3;

    public static final int FontFamilyFont_font = 5;

    public static final int FontFamilyFont_fontStyle = 6;

    public static final int FontFamilyFont_fontVariationSettings = 7;

    public static final int FontFamilyFont_fontWeight = 8;

    public static final int FontFamilyFont_ttcIndex = 9;

    public static final int FontFamilyProviderFallback_fontProviderQuery = 0;

    public static final int FontFamilyProviderFallback_fontProviderSystemFontFamily = 1;

    public static final int FontFamilyProviderFallback_fontVariationSettings = 2;

    public static final int FontFamily_fontProviderAuthority = 0;

    public static final int FontFamily_fontProviderCerts = 1;

    public static final int FontFamily_fontProviderFallbackQuery = 2;

    public static final int FontFamily_fontProviderFetchStrategy = 3;

    public static final int FontFamily_fontProviderFetchTimeout = 4;

    public static final int FontFamily_fontProviderPackage = 5;

    public static final int FontFamily_fontProviderQuery = 6;

    public static final int FontFamily_fontProviderSystemFontFamily = 7;

    public static final int FragmentContainerView_android_name = 0;

    public static final int FragmentContainerView_android_tag = 1;

    public static final int Fragment_android_id = 1;

    public static final int Fragment_android_name = 0;

    public static final int Fragment_android_tag = 2;

    public static final int GradientColorItem_android_color = 0;

    public static final int GradientColorItem_android_offset = 1;

    public static final int GradientColor_android_centerColor = 7;

    public static final int GradientColor_android_centerX = 3;

    public static final int GradientColor_android_centerY = 4;

    public static final int GradientColor_android_endColor = 1;

    public static final int GradientColor_android_endX = 10;

    public static final int GradientColor_android_endY = 11;

    public static final int GradientColor_android_gradientRadius = 5;

    public static final int GradientColor_android_startColor = 0;

    public static final int GradientColor_android_startX = 8;

    public static final int GradientColor_android_startY = 9;

    public static final int GradientColor_android_tileMode = 6;

    public static final int GradientColor_android_type = 2;

    public static final int LoadingImageView_circleCrop = 0;

    public static final int LoadingImageView_imageAspectRatio = 1;

    public static final int LoadingImageView_imageAspectRatioAdjust = 2;

    public static final int SignInButton_buttonSize = 0;

    public static final int SignInButton_colorScheme = 1;

    public static final int SignInButton_scopeUris = 2;

    private styleable() {}
  }

  public static final class xml {
    public static final int com_android_billingclient_phenotype = 2131689472;

    private xml() {}
  }
}
