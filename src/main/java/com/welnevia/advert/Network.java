/*
 * Builds and sends HTTP requests to the config, push and ad-match servers through HttpBuilder.
 * Base URLs start as production hosts, and init() swaps all three to test hosts on dev builds, so
 * it must run before any request. Arguments come from DeviceInfo and AppConfig values. The ad
 * match, app config and server-time calls pass the response to the caller's callback, while event
 * and token reports only log or ignore it.
 */
package com.welnevia.advert;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.selteto.common.AppConfig;
import com.selteto.common.helper.DeviceHelper;
import com.selteto.common.helper.PackageHelper;
import com.selteto.common.model.DeviceInfo;
import com.selteto.common.net.HttpBuilder;
import com.selteto.common.net.HttpCallback;

public class Network {
    private final static String TAG = "AdvertNetwork";
    /**
     * Not final so init() can replace them; a request sent before init() on a dev build still goes
     * to the production host.
     */
    private static String renralixUrl = "https://config.example";
    private static String bambooUrl = "https://push.example";
    private static String matchUrl = "https://match.example";


    public static void init() {
        if (AppConfig.getInstance().getIsDev()) {
            bambooUrl = "https://push-test.example";
            renralixUrl = "https://config-test.example";
            matchUrl = "https://match-test.example";
        }
    }

    /**
     * Concatenates the fixed device and channel fields into one query string. open_id is appended
     * only when non-empty and user_id only when non-zero; for example, user id 42 adds &user_id=42
     * and user id 0 adds nothing.
     */
    public static String getCommonParams() {
        String params = "app_id=" + DeviceInfo.getAppId() + "&sdk_channel=" + DeviceInfo.getSdkChannel()
                + "&device_id=" + DeviceInfo.getDeviceId() + "&agent=" + DeviceInfo.getAgent()
                + "&sdk_version=2.2.157&device_type=" + DeviceInfo.getDeviceType()
                + "&source_channel=" + AppConfig.getInstance().getSourceChannel() + "&media_source=" + AppConfig.getInstance().getMediaSource()
                + "&ad_position=" + AppConfig.getInstance().getAdPosition()
                + "&channel=" + AppConfig.getInstance().getSdkChannel()
                + "&plat=renralix";
        if (!TextUtils.isEmpty(DeviceInfo.getOpenId())) {
            params += ("&open_id=" + DeviceInfo.getOpenId());
        }
        if (DeviceInfo.getUserId() != 0) {
            params += ("&user_id=" + DeviceInfo.getUserId());
        }
        return params;
    }

    // 广告匹配
    public static void advertMatch(String packageAdPosition, HttpCallback callback) {
        // The user agent is the http.agent system property passed through Uri.encode so it travels
        // as a single argument value; the caller's callback receives the match result directly.
        HttpBuilder.newBuilder().setUrl(matchUrl + "/analytics/match").putArgs("app_id", AppConfig.getInstance().getAppId())
                .putArgs("source_channel", AppConfig.getInstance().getSourceChannel())
                .putArgs("advert_api_channel", AppConfig.getInstance().getAdvertApiChannel())
                .putArgs("device_id", DeviceInfo.getDeviceId())
                .putArgs("device_model", DeviceHelper.getDeviceModel())
                .putArgs("ua", Uri.encode(System.getProperty("http.agent")))
                .putArgs("oaid", DeviceInfo.getOaid())
                .putArgs("imei", DeviceInfo.getImei())
                .putArgs("package_ad_position", packageAdPosition).putArgs("package_name", DeviceInfo.getPackageName())
                .doPost(callback)
                .callHttp();
    }

    // 广告事件上报充值事件上报
    public static void advertEvent(String eventName, int money) {
        // The outcome is only logged with the event name, and a failed report is not retried.
        HttpBuilder.newBuilder().setUrl(matchUrl + "/analytics/event/report").putArgs("app_id", AppConfig.getInstance().getAppId())
                .putArgs("advert_api_channel", AppConfig.getInstance().getAdvertApiChannel())
                .putArgs("device_id", DeviceInfo.getDeviceId())
                .putArgs("event_name", eventName).putArgs("amount", money)
                .doPost(new HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d(TAG, "advert api " + eventName + " success");
                    }

                    @Override
                    public void onFail(int code, String error) {
                        Log.d(TAG, "advert api " + eventName + " failed " + error);
                    }
                })
                .callHttp();
    }


    //同步服务器时间
    public static void syncServerTime(String url, String deviceId, final HttpCallback callback) {
        // Posts to the caller-supplied base url, not to any of the stored hosts, with only the
        // device id as argument; the wrapper callback forwards both outcomes unchanged.
        String args = "device_id=" + deviceId;
        HttpBuilder.newBuilder().setUrl(url + "/device/active").setArgs(args)
                .doPost(new HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onFail(int code, String error) {
                        callback.onFail(code, error);
                    }
                })
                .callHttp();
    }

    //上报推送token到服务器
    public static void pushNotificationToken(String token) {
        // Starts from the common parameters, then adds the token and open_id; both callbacks are
        // empty, so the upload result is never observed.
        HttpBuilder.newBuilder().setUrl(bambooUrl + "/pushToken/set")
                .setArgs(Network.getCommonParams())
                .putArgs("token", token).putArgs("open_id", DeviceInfo.getOpenId())
                .doPost(new HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                    }

                    @Override
                    public void onFail(int code, String error) {
                    }
                })
                .callHttp();
    }

    // 获取app config
    public static void getAppConfig(final HttpCallback callback) {
        // Same fields and optional open_id/user_id rules as getCommonParams, except that app_id
        // comes from AppConfig's channel app id instead of DeviceInfo.getAppId().
        String args = "app_id=" + AppConfig.getInstance().getChannelAppId() + "&sdk_channel=" + DeviceInfo.getSdkChannel()
                + "&device_id=" + DeviceInfo.getDeviceId() + "&agent=" + DeviceInfo.getAgent()
                + "&sdk_version=2.2.157&device_type=" + DeviceInfo.getDeviceType()
                + "&source_channel=" + AppConfig.getInstance().getSourceChannel() + "&media_source=" + AppConfig.getInstance().getMediaSource()
                + "&ad_position=" + AppConfig.getInstance().getAdPosition()
                + "&channel=" + AppConfig.getInstance().getSdkChannel()
                + "&plat=renralix";
        if (!TextUtils.isEmpty(DeviceInfo.getOpenId())) {
            args += ("&open_id=" + DeviceInfo.getOpenId());
        }

        if (DeviceInfo.getUserId() != 0) {
            args += ("&user_id=" + DeviceInfo.getUserId());
        }
        // The app version code is added as the version argument, and the callback forwards success
        // and failure to the caller.
        HttpBuilder.newBuilder().setUrl(renralixUrl + "/appConfig/get").setArgs(args)
                .putArgs("version", PackageHelper.getAppVersionCode())
                .doPost(new HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onFail(int code, String error) {
                        callback.onFail(code, error);
                    }
                })
                .callHttp();
    }

}
