package com.welnevia.advert;

public final class R {
    private R() {

    }

    public static final class id {

        public static final int custom_layout_bg = 0x7f050029;

        public static final int custom_layout_bottom_content = 0x7f05002a;

        public static final int custom_layout_bottom_timestamp = 0x7f05002b;

        public static final int custom_layout_content = 0x7f05002c;

        public static final int custom_layout_icon_left = 0x7f05002d;

        public static final int custom_layout_icon_right = 0x7f05002e;

        public static final int custom_layout_main_board = 0x7f05002f;

        public static final int custom_layout_main_board_3 = 0x7f050030;

        public static final int custom_layout_title = 0x7f050031;

        public static final int custom_layout_top_right_button = 0x7f050032;

        public static final int custom_layout_top_right_icon = 0x7f050033;

        public static final int thinking_analytics_tag_view_fragment_name = 0x7f0500ad;
        public static final int thinking_analytics_tag_view_id = 0x7f0500ae;
        public static final int thinking_analytics_tag_view_ignored = 0x7f0500af;
        public static final int thinking_analytics_tag_view_onclick_timestamp = 0x7f0500b0;
        public static final int thinking_analytics_tag_view_properties = 0x7f0500b1;
        public static final int thinking_analytics_tag_view_value = 0x7f0500b2;

        private id() {

        }
    }

    public static final class layout {

        public static final int custom_notification_layout = 0x7f06000d;

        private layout() {

        }
    }

    public static final class string {

        public static final int app_name = 0x7f080016;

        private string() {

        }
    }

    public static final class style {

        public static final int TextAppearanceCompatNotificationInfo = 0x7f090005;

        public static final int TextAppearanceCompatNotificationTime = 0x7f090006;

        public static final int TextAppearanceCompatNotificationTitle = 0x7f090007;

        public static final int TextAppearance_Compat_Notification_Title = 0x7f090004;

        private style() {

        }
    }
}
