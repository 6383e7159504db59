package com.renralix.gamesdk.xiaomi;

public final class R {

    public static final class style {
        public static final int TextAppearance_Compat_Notification_Title = 0x7f090004;

        private style() {}
    }

    private R() {
    }

}
