/*
 * Keeps process-wide device and app identity in static fields: package name, SDK channel, app id,
 * device and distinct ids, the logged-in user's open id and user id, and the IMEI and OAID values.
 * initDeviceInfo copies the channel, app id and package name from AppConfig and PackageHelper.
 * initDeviceIds settles the device id from the stored GUID or the system ANDROID_ID and persists
 * it through SPHelper. The IMEI is also persisted, under the "DeviceId" key of the same
 * preferences file, so it survives restarts, while the OAID lives only in memory.
 */
package com.selteto.common.model;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.selteto.common.AppConfig;
import com.selteto.common.Common;
import com.selteto.common.SDKLog;
import com.selteto.common.helper.PackageHelper;
import com.selteto.common.helper.SPHelper;

import java.util.regex.Pattern;

public class DeviceInfo {

    private static final String TAG = "DeviceInfo";

    private static final String deviceType = "android";

    private static String packageName = "";
    private static String sdkChannel = "";
    private static String deviceId = "";
    private static String distinctId = "";
    private static String appId = "";
    private static String openId = "";
    private static int userId = 0;

    private static String imei;
    private static String oaid;
    private final static Object mDeviceLock = new Object();

    public static String getPackageName() {
        return packageName;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getSdkChannel() {
        return sdkChannel;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static String getDistinctId() {
        return distinctId;
    }

    public static void setDeviceIds(String deviceId, String distinctId) {
        // Each id is set only while it is still empty and only from a non-empty argument, so the
        // first non-empty value sticks and later calls cannot overwrite it.
        if (TextUtils.isEmpty(DeviceInfo.deviceId)) {
            if(!TextUtils.isEmpty(deviceId)) {
                DeviceInfo.deviceId = deviceId;
            }
        }
        if (TextUtils.isEmpty(DeviceInfo.distinctId)) {
            if(!TextUtils.isEmpty(distinctId)) {
                DeviceInfo.distinctId = distinctId;
            }
        }
    }

    public static String getOpenId() {
        return openId;
    }

    public static void setOpenId(String newOpenId) {
        openId = newOpenId;
    }

    public static int getUserId() {
        return userId;
    }

    public static void setUserId(int newUserId) {
        userId = newUserId;
    }

    public static String getImei() {
        if(imei == null || imei.length() < 1) {
            // With no value in memory, this falls back to the value setImei persisted, or "" if
            // there is none.
            return SPHelper.getParams(Common.get().getContext(), "DeviceId", "");
        }
        return imei;
    }

    public static void setImei(String newValue) {
        if (newValue != null && newValue.length() > 0) {
            imei = newValue;
            SPHelper.saveParams(Common.get().getContext(), "DeviceId", newValue);
        }
    }

    public static String getOaid() {
        if (oaid == null) {
            return "";
        }
        return oaid;
    }

    public static void setOaid(String newValue) {
        // Null or empty values are ignored, so an OAID that has been set is never cleared.
        if (newValue != null && newValue.length() > 0) {
            oaid = newValue;
        }
    }

    public static void initDeviceInfo() {
        sdkChannel = AppConfig.getInstance().getSdkChannel();
        appId = AppConfig.getInstance().getAppId();
        packageName = PackageHelper.getPackageName();
    }

    public static String initDeviceIds() {
        SDKLog.i(TAG, "initDeviceIds:" + deviceId);
        // Once deviceId is known, later calls return it without touching storage.
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        String androidId = "";
        String uuid = SPHelper.getGUID();
        if (TextUtils.isEmpty(uuid)) {
            Context context = Common.get().getContext();
            if (context != null) {
                try {
                    androidId = Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    // 全为 0、- 或 _ 的 ANDROID_ID 视为无效
                    if (!TextUtils.isEmpty(androidId)) {
                        // A true result from matchesAndroidId means the id is all filler
                        // characters, so only an id with other characters becomes deviceId and the
                        // stored GUID.
                        if (!matchesAndroidId(androidId)) {
                            deviceId = androidId;
                            uuid = androidId;
                            SPHelper.saveGUID(uuid);
                        }
                    }

                    SDKLog.i(TAG, "init android device:" + androidId);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else {
            deviceId = uuid;
        }

        // When no GUID is stored and ANDROID_ID is missing, all filler or unreadable, this returns
        // "" and deviceId stays empty, so the next call tries again.
        return uuid;
    }

    public static boolean matchesAndroidId(String androidId) {
        // The pattern must match the whole string: "0000" and "0-_0" match, "00a0" does not, and
        // "" does not because + needs at least one character.
        Pattern filteredCharsPattern = Pattern.compile("[0\\-_]+");
        return androidId.matches(filteredCharsPattern.pattern());
    }

    public static String getAgent() {
        return "welnevia_android";
    }

    public static String getDeviceType() {
        return DeviceInfo.deviceType;
    }

    public static String getPlat() {
        return "renralix";
    }
}
