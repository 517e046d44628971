package com.google.android.gms.auth.api;

public final class R {

    private R() {}

    public static final class attr {
        public static final int buttonSize = 2130968692;
        public static final int circleCrop = 2130968753;
        public static final int colorScheme = 2130968784;
        public static final int imageAspectRatio = 2130969016;
        public static final int imageAspectRatioAdjust = 2130969017;
        public static final int scopeUris = 2130969307;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131099767;
        public static final int common_google_signin_btn_text_dark_default = 2131099768;
        public static final int common_google_signin_btn_text_dark_disabled = 2131099769;
        public static final int common_google_signin_btn_text_dark_focused = 2131099770;
        public static final int common_google_signin_btn_text_dark_pressed = 2131099771;
        public static final int common_google_signin_btn_text_light = 2131099772;
        public static final int common_google_signin_btn_text_light_default = 2131099773;
        public static final int common_google_signin_btn_text_light_disabled = 2131099774;
        public static final int common_google_signin_btn_text_light_focused = 2131099775;
        public static final int common_google_signin_btn_text_light_pressed = 2131099776;
        public static final int common_google_signin_btn_tint = 2131099777;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131230951;
        public static final int common_google_signin_btn_icon_dark = 2131230952;
        public static final int common_google_signin_btn_icon_dark_focused = 2131230953;
        public static final int common_google_signin_btn_icon_dark_normal = 2131230954;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131230955;
        public static final int common_google_signin_btn_icon_disabled = 2131230956;
        public static final int common_google_signin_btn_icon_light = 2131230957;
        public static final int common_google_signin_btn_icon_light_focused = 2131230958;
        public static final int common_google_signin_btn_icon_light_normal = 2131230959;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131230960;
        public static final int common_google_signin_btn_text_dark = 2131230961;
        public static final int common_google_signin_btn_text_dark_focused = 2131230962;
        public static final int common_google_signin_btn_text_dark_normal = 2131230963;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131230964;
        public static final int common_google_signin_btn_text_disabled = 2131230965;
        public static final int common_google_signin_btn_text_light = 2131230966;
        public static final int common_google_signin_btn_text_light_focused = 2131230967;
        public static final int common_google_signin_btn_text_light_normal = 2131230968;
        public static final int common_google_signin_btn_text_light_normal_background = 2131230969;
        public static final int googleg_disabled_color_18 = 2131231089;
        public static final int googleg_standard_color_18 = 2131231090;
    }

    public static final class id_2 {
        public static final int adjust_height = 2131361872;
        public static final int adjust_width = 2131361873;
        public static final int auto = 2131361916;
        public static final int dark = 2131362149;
        public static final int icon_only = 2131362380;
        public static final int light = 2131362435;
        public static final int none = 2131362528;
        public static final int standard = 2131362788;
        public static final int wide = 2131362982;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131427338;
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 2131886265;
        public static final int common_google_play_services_enable_text = 2131886266;
        public static final int common_google_play_services_enable_title = 2131886267;
        public static final int common_google_play_services_install_button = 2131886268;
        public static final int common_google_play_services_install_text = 2131886269;
        public static final int common_google_play_services_install_title = 2131886270;
        public static final int common_google_play_services_notification_channel_name = 2131886271;
        public static final int common_google_play_services_notification_ticker = 2131886272;
        public static final int common_google_play_services_unknown_issue = 2131886273;
        public static final int common_google_play_services_unsupported_text = 2131886274;
        public static final int common_google_play_services_update_button = 2131886275;
        public static final int common_google_play_services_update_text = 2131886276;
        public static final int common_google_play_services_update_title = 2131886277;
        public static final int common_google_play_services_updating_text = 2131886278;
        public static final int common_google_play_services_wear_update_text = 2131886279;
        public static final int common_open_on_phone = 2131886280;
        public static final int common_signin_button_text = 2131886281;
        public static final int common_signin_button_text_long = 2131886282;
    }

    public static final class styleable {
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] LoadingImageView = {attr.circleCrop, attr.imageAspectRatio, attr.imageAspectRatioAdjust};
        public static final int[] SignInButton = {attr.buttonSize, attr.colorScheme, attr.scopeUris};
    }
}
