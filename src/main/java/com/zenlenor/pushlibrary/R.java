package com.zenlenor.pushlibrary;

public final class R {
    public static final class attr {
        public static final int cameraBearing = 2130771987;
        public static final int cameraTargetLat = 2130771988;
        public static final int cameraTargetLng = 2130771989;
        public static final int cameraTilt = 2130771990;
        public static final int cameraZoom = 2130771991;
        public static final int mapType = 2130771986;
        public static final int uiCompass = 2130771992;
        public static final int uiRotateGestures = 2130771993;
        public static final int uiScrollGestures = 2130771994;
        public static final int uiTiltGestures = 2130771995;
        public static final int uiZoomControls = 2130771996;
        public static final int uiZoomGestures = 2130771997;
        public static final int useViewLifecycle = 2130771998;
        public static final int zOrderOnTop = 2130771999;
    }
    public static final class color {
        public static final int common_signin_btn_dark_text_default = 2131099677;
        public static final int common_signin_btn_dark_text_disabled = 2131099679;
        public static final int common_signin_btn_dark_text_focused = 2131099680;
        public static final int common_signin_btn_dark_text_pressed = 2131099678;
        public static final int common_signin_btn_light_text_default = 2131099681;
        public static final int common_signin_btn_light_text_disabled = 2131099683;
        public static final int common_signin_btn_light_text_focused = 2131099684;
        public static final int common_signin_btn_light_text_pressed = 2131099682;
        public static final int common_signin_btn_text_dark = 2131099693;
        public static final int common_signin_btn_text_light = 2131099694;
    }
    public static final class drawable {
        public static final int common_signin_btn_icon_dark = 2130837552;
        public static final int common_signin_btn_icon_disabled_dark = 2130837553;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837554;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837555;
        public static final int common_signin_btn_icon_disabled_light = 2130837556;
        public static final int common_signin_btn_icon_focus_dark = 2130837557;
        public static final int common_signin_btn_icon_focus_light = 2130837558;
        public static final int common_signin_btn_icon_light = 2130837559;
        public static final int common_signin_btn_icon_normal_dark = 2130837560;
        public static final int common_signin_btn_icon_normal_light = 2130837561;
        public static final int common_signin_btn_icon_pressed_dark = 2130837562;
        public static final int common_signin_btn_icon_pressed_light = 2130837563;
        public static final int common_signin_btn_text_dark = 2130837564;
        public static final int common_signin_btn_text_disabled_dark = 2130837565;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837566;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837567;
        public static final int common_signin_btn_text_disabled_light = 2130837568;
        public static final int common_signin_btn_text_focus_dark = 2130837569;
        public static final int common_signin_btn_text_focus_light = 2130837570;
        public static final int common_signin_btn_text_light = 2130837571;
        public static final int common_signin_btn_text_normal_dark = 2130837572;
        public static final int common_signin_btn_text_normal_light = 2130837573;
        public static final int common_signin_btn_text_pressed_dark = 2130837574;
        public static final int common_signin_btn_text_pressed_light = 2130837575;
        public static final int ferme_btn = 2130837588;
        public static final int ic_plusone_medium_off_client = 2130837594;
        public static final int ic_plusone_small_off_client = 2130837595;
        public static final int ic_plusone_standard_off_client = 2130837596;
        public static final int ic_plusone_tall_off_client = 2130837597;
        public static final int push_background = 2130837617;
        public static final int push_header_background = 2130837618;
        public static final int push_negative_button_background = 2130837619;
        public static final int push_popup_image = 2130837620;
        public static final int push_positive_button_background = 2130837621;
        public static final int video_bg = 2130837638;
    }
    public static final class id {
        public static final int advancedPushButtons = 2131165234;
        public static final int backButton = 2131165239;
        public static final int bannerViewpager = 2131165308;
        public static final int btnNegativePushButton = 2131165253;
        public static final int btnPositivePushButton = 2131165252;
        public static final int header = 2131165238;
        public static final int headerContainer = 2131165237;
        public static final int hybrid = 2131165200;
        public static final int imgPushIcon = 2131165249;
        public static final int imgPushImage = 2131165232;
        public static final int none = 2131165197;
        public static final int normal = 2131165195;
        public static final int satellite = 2131165198;
        public static final int tag0 = 2131165201;
        public static final int tag1 = 2131165202;
        public static final int terrain = 2131165199;
        public static final int textView1 = 2131165224;
        public static final int txtPushContent = 2131165251;
        public static final int txtPushTitle = 2131165250;
        public static final int videoview = 2131165303;
        public static final int webview = 2131165208;
        public static final int bannerimage = 2131165240;
        public static final int content_RL = 2131165218;
        public static final int loading = 2131165304;
        public static final int close = 2131165235;
        public static final int pub_imageView = 2131165334;
        public static final int adImage = 2131165298;
    }
    public static final class layout {
        public static final int activity_interstitial = 2130903040;
        public static final int activity_webview = 2130903045;
        public static final int adapter_banner = 2130903046;
        public static final int advanced_push_popup = 2130903049;
        public static final int dialog_ad_image = 2130903067;
        public static final int dialog_video = 2130903072;
        public static final int fragment_banner2 = 2130903075;
        public static final int fragment_pub = 2130903081;
    }
    public static final class raw {
        public static final int mykeystore = 2131034113;
    }
    public static final class string {
        public static final int auth_client_needs_enabling_title = 2131230848;
        public static final int auth_client_needs_installation_title = 2131230849;
        public static final int auth_client_needs_update_title = 2131230850;
        public static final int auth_client_play_services_err_notification_msg = 2131230851;
        public static final int auth_client_requested_by_msg = 2131230852;
        public static final int auth_client_using_bad_version_title = 2131230847;
        public static final int common_google_play_services_enable_button = 2131230834;
        public static final int common_google_play_services_enable_text = 2131230833;
        public static final int common_google_play_services_enable_title = 2131230832;
        public static final int common_google_play_services_install_button = 2131230831;
        public static final int common_google_play_services_install_text_phone = 2131230829;
        public static final int common_google_play_services_install_text_tablet = 2131230830;
        public static final int common_google_play_services_install_title = 2131230828;
        public static final int common_google_play_services_invalid_account_text = 2131230840;
        public static final int common_google_play_services_invalid_account_title = 2131230839;
        public static final int common_google_play_services_network_error_text = 2131230838;
        public static final int common_google_play_services_network_error_title = 2131230837;
        public static final int common_google_play_services_unknown_issue = 2131230841;
        public static final int common_google_play_services_unsupported_text = 2131230843;
        public static final int common_google_play_services_unsupported_title = 2131230842;
        public static final int common_google_play_services_update_button = 2131230844;
        public static final int common_google_play_services_update_text = 2131230836;
        public static final int common_google_play_services_update_title = 2131230835;
        public static final int common_signin_button_text = 2131230845;
        public static final int common_signin_button_text_long = 2131230846;
        public static final int close_ad_button = 2131230855;
        public static final int error_message = 2131230853;
        public static final int loading_message = 2131230854;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131361794;
        public static final int AppTheme = 2131361795;
        public static final int Theme_Transparent = 2131361796;
    }
    public static final class styleable {
        public static final int[] MapAttrs = { 2130771986, 2130771987, 2130771988, 2130771989, 2130771990, 2130771991, 2130771992, 2130771993, 2130771994, 2130771995, 2130771996, 2130771997, 2130771998, 2130771999 };
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 6;
        public static final int MapAttrs_uiRotateGestures = 7;
        public static final int MapAttrs_uiScrollGestures = 8;
        public static final int MapAttrs_uiTiltGestures = 9;
        public static final int MapAttrs_uiZoomControls = 10;
        public static final int MapAttrs_uiZoomGestures = 11;
        public static final int MapAttrs_useViewLifecycle = 12;
        public static final int MapAttrs_zOrderOnTop = 13;
    }
}
