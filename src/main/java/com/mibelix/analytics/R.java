package com.mibelix.analytics;

public final class R {
  private R() {

  }
  public static final class string {
    public static final int zhuzisdk_common_crash_toast = 2131230824;
    private string() {
    }
  }
  public static final class style {
    public static final int TextAppearance_Compat_Notification_Title = 2131296260;
    private style() {
    }
  }
}
