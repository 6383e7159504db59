package com.welnevia;

public final class R {
    private R() {
    }

    public static final class dimen {
        public static final int bamboo_web_button_margin_topBottom = 2130903040;
        public static final int bamboo_web_title_margin_topBottom = 2130903041;
        public static final int bamboo_web_title_textSize = 2130903042;

        private dimen() {
        }
    }

    public static final class id {
        public static final int bamboo_core_cancellation_confirm = 2131034115;
        public static final int bamboo_core_dialog_cancel = 2131034116;
        public static final int bamboo_core_dialog_confirm = 2131034117;
        public static final int bamboo_core_dialog_content = 2131034118;
        public static final int bamboo_core_dialog_content_ll = 2131034119;
        public static final int bamboo_core_dialog_double_ll = 2131034120;
        public static final int bamboo_core_dialog_single = 2131034121;
        public static final int bamboo_core_dialog_single_content = 2131034122;
        public static final int bamboo_core_dialog_tips = 2131034123;
        public static final int bamboo_core_dialog_title = 2131034124;
        public static final int bamboo_core_pb = 2131034125;
        public static final int bamboo_core_sdk_agreement_accept = 2131034126;
        public static final int bamboo_core_sdk_agreement_base = 2131034127;
        public static final int bamboo_core_sdk_agreement_cancellation_cancel = 2131034128;
        public static final int bamboo_core_sdk_agreement_cancellation_confirm = 2131034129;
        public static final int bamboo_core_sdk_agreement_confirm = 2131034130;
        public static final int bamboo_core_sdk_agreement_deny = 2131034131;
        public static final int bamboo_core_sdk_anti_confirm = 2131034132;
        public static final int bamboo_core_sdk_anti_switch_account = 2131034133;
        public static final int bamboo_core_sdk_btn_agreement_cancellation_quit = 2131034134;
        public static final int bamboo_core_sdk_tv_agreement_cancellation = 2131034135;
        public static final int bamboo_core_splash_base = 2131034136;
        public static final int bamboo_core_splash_iv = 2131034137;
        public static final int game_sdk_referrer_cancel = 2131034195;
        public static final int game_sdk_referrer_cancel2 = 2131034196;
        public static final int game_sdk_referrer_confirm = 2131034197;
        public static final int game_sdk_referrer_confirm2 = 2131034198;
        public static final int game_sdk_referrer_et = 2131034199;
        public static final int game_sdk_web_title = 2131034200;
        public static final int game_sdk_agreement_tip = 2131034191;
        public static final int game_sdk_agreement_tv_privacy_agreement = 2131034192;
        public static final int game_sdk_agreement_tv_sdk = 2131034193;
        public static final int game_sdk_agreement_tv_user_agreement = 2131034194;
        public static final int game_sdk_webview_back = 2131034201;
        public static final int game_sdk_webview_back_iv = 2131034202;
        public static final int webview = 2131034299;
        public static final int renralix_bamboo_sdk_progress_bar = 2131034310;
        public static final int renralix_game_sdk_bind_status = 2131034311;
        public static final int renralix_game_sdk_referrer_hint_ll = 2131034312;
        public static final int renralix_game_sdk_referrer_input_ll = 2131034313;
        public static final int renralix_game_sdk_toast = 2131034314;
        public static final int renralix_game_sdk_toast_close = 2131034315;
        public static final int renralix_game_sdk_toast_iv = 2131034316;
        public static final int renralix_game_sdk_toast_tv = 2131034317;

        private id() {
        }
    }

    public static final class color {
        public static final int bamboo_core_sdk_btn_clickable = 2130837504;
        public static final int bamboo_core_sdk_btn_disable = 2130837505;
        public static final int bamboo_core_sdk_btn_unclickable = 2130837506;
        public static final int bamboo_core_sdk_color_main = 2130837507;
        public static final int bamboo_web_title_textColor = 2130837508;

        private color() {
        }
    }

    public static final class drawable {
        public static final int bamboo_core_sdk_btn_gradient_bg = 2130968584;
        public static final int bamboo_core_sdk_btn_gradient_bg_disable = 2130968585;
        public static final int bamboo_core_sdk_btn_shape = 2130968586;
        public static final int bamboo_core_sdk_close = 2130968587;
        public static final int bamboo_core_sdk_phone_et_bg = 2130968588;
        public static final int bamboo_core_sdk_toast_bg = 2130968589;
        public static final int bamboo_core_sdk_toast_success = 2130968590;
        public static final int bamboo_core_sdk_wrong = 2130968591;
        public static final int bamboo_core_select = 2130968592;
        public static final int bamboo_notify_small_icon = 2130968593;
        public static final int renralix_game_sdk_bg_two = 2130968703;

        private drawable() {
        }
    }

    public static final class layout {
        public static final int bamboo_core_cancellation_confirm = 2131099648;
        public static final int bamboo_core_dialog = 2131099649;
        public static final int bamboo_core_sdk_agreement = 2131099650;
        public static final int bamboo_core_sdk_anti_addiction = 2131099651;
        public static final int bamboo_core_sdk_base_fragment = 2131099652;
        public static final int bamboo_core_sdk_base_window = 2131099653;
        public static final int bamboo_core_sdk_cancellation = 2131099654;
        public static final int bamboo_core_sdk_loading = 2131099655;
        public static final int bamboo_core_sdk_referrer_input = 2131099656;
        public static final int bamboo_core_sdk_reminder = 2131099657;
        public static final int bamboo_core_sdk_toast = 2131099658;
        public static final int bamboo_core_sdk_webview_layout = 2131099659;
        public static final int bamboo_core_splash = 2131099660;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131230742;
        public static final int bamboo_core_sdk_accept = 2131230746;
        public static final int bamboo_core_sdk_agreement1 = 2131230747;
        public static final int bamboo_core_sdk_agreement2 = 2131230748;
        public static final int bamboo_core_sdk_agreement3 = 2131230749;
        public static final int bamboo_core_sdk_agreement4 = 2131230750;
        public static final int bamboo_core_sdk_agreement5 = 2131230751;
        public static final int bamboo_core_sdk_agreement_cancellation_1 = 2131230752;
        public static final int bamboo_core_sdk_agreement_cancellation_2 = 2131230753;
        public static final int bamboo_core_sdk_agreement_cancellation_3 = 2131230754;
        public static final int bamboo_core_sdk_agreement_cancellation_4 = 2131230755;
        public static final int bamboo_core_sdk_agreement_cancellation_5 = 2131230756;
        public static final int bamboo_core_sdk_agreement_cancellation_6 = 2131230757;
        public static final int bamboo_core_sdk_agreement_cancellation_7 = 2131230758;
        public static final int bamboo_core_sdk_agreement_cancellation_account = 2131230759;
        public static final int bamboo_core_sdk_agreement_cancellation_count_down = 2131230760;
        public static final int bamboo_core_sdk_agreement_cancellation_title = 2131230761;
        public static final int bamboo_core_sdk_agreement_deny_hint = 2131230762;
        public static final int bamboo_core_sdk_agreement_title = 2131230763;
        public static final int bamboo_core_sdk_anti_addiction_hint = 2131230764;
        public static final int bamboo_core_sdk_anti_title = 2131230765;
        public static final int bamboo_core_sdk_bind_inherit_success = 2131230766;
        public static final int bamboo_core_sdk_cancel = 2131230767;
        public static final int bamboo_core_sdk_cancellation_1 = 2131230768;
        public static final int bamboo_core_sdk_cancellation_2 = 2131230769;
        public static final int bamboo_core_sdk_close = 2131230770;
        public static final int bamboo_core_sdk_confirm = 2131230771;
        public static final int bamboo_core_sdk_game_comment_btn = 2131230772;
        public static final int bamboo_core_sdk_game_comment_msg = 2131230773;
        public static final int bamboo_core_sdk_game_comment_title = 2131230774;
        public static final int bamboo_core_sdk_net_error = 2131230775;
        public static final int bamboo_core_sdk_privacy_agreement = 2131230776;
        public static final int bamboo_core_sdk_prop_build_over = 2131230777;
        public static final int bamboo_core_sdk_referrer_code = 2131230778;
        public static final int bamboo_core_sdk_referrer_empty = 2131230779;
        public static final int bamboo_core_sdk_referrer_hint1 = 2131230780;
        public static final int bamboo_core_sdk_referrer_hint2 = 2131230781;
        public static final int bamboo_core_sdk_referrer_input_et_hint = 2131230782;
        public static final int bamboo_core_sdk_reject = 2131230783;
        public static final int bamboo_core_sdk_ssl_ertificate_error = 2131230784;
        public static final int bamboo_core_sdk_switch_account = 2131230785;
        public static final int bamboo_core_sdk_user_agreement = 2131230786;
        public static final int bamboo_core_sdk_user_agreement_cancellation = 2131230787;
        public static final int bamboo_core_sdk_user_empty = 2131230788;
        public static final int renralix_game_sdk_net_not_conn = 2131230823;
        public static final int zhuzisdk_common_crash_toast = 2131230824;

        private string() {
        }
    }

    public static final class style {
        public static final int Bamboo_core_Dialog = 2131296256;
        public static final int TextAppearance_Compat_Notification_Title = 2131296260;
        public static final int bamboo_core_sdk_style_btn_minor = 2131296266;
        public static final int bamboo_core_sdk_style_btn_primary = 2131296267;
        public static final int bamboo_core_sdk_style_et_full = 2131296268;
        public static final int bamboo_core_sdk_style_et_minor = 2131296269;

        private style() {
        }
    }
}
