package com.selteto.common;

public final class R {

    private R() {

    }

    public static final class string {
        public static final int zhuzisdk_common_crash_toast = 0x7f080068;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification_Title = 0x7f090004;

        private style() {
        }
    }
}
