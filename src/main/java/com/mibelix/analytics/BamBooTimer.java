/*
 * Turns app lifecycle moments into tracked events through BamBooAnalyticsSDK.track, with static
 * flags shared across calls. On its first call, appStart sends ba_app_device; it then sends
 * ta_app_start whenever isFront is still false. appEnd sends ta_app_end only when the activity
 * manager reports no foreground activity.
 */
package com.mibelix.analytics;

import com.selteto.common.Common;

public class BamBooTimer {
    private static final String DEVICE_END = "ta_app_end";
    private static final String DEVICE_INFO = "ba_app_device";
    private static final String DEVICE_LOGIN = "ta_app_start";
    private static final String TAG = "BamBooTimer";
    private static boolean isDeviceInfo = false;
    private static boolean isFront = false;

    public static void appStart() {
        // 设备信息事件只上报一次
        if(!isDeviceInfo) {
            isDeviceInfo = true;
            reportEvent(DEVICE_INFO);
        }

        if(!isFront) {
            isFront = true;
            // 入库app_start 事件
            reportEvent(DEVICE_LOGIN);

        }
    }

    public static void appEnd() {
        // Checked at the moment of each call, so destroying one activity while another is still
        // shown sends nothing.
        boolean isForeground = Common.get().getActivityManager().isForeground();

        if (!isForeground) {
            // 没有前台页面  上报 app_end 事件
            reportEvent(DEVICE_END);
        }
    }

    private static void reportEvent(String event) {
        // 调用SDK 接口上报事件
        BamBooAnalyticsSDK.shareInstance().track(event);
    }
}
