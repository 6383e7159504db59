/*
 * Static setup for the analytics and crash-reporting libraries, each reading its keys from the
 * AppConfig singleton and skipping setup when its key is empty. The ThinkingAnalytics and BamBoo
 * initializers take the same offline JSON as shared properties and return the SDK instance for the
 * caller to keep. Bugly setup runs at most once per process through a static flag. Two small
 * getters expose the attribution and config-loaded flags.
 */
package com.welnevia.advert;

import android.content.Context;
import android.text.TextUtils;

import cn.thinkingdata.analytics.TDConfig;
import cn.thinkingdata.analytics.ThinkingAnalyticsSDK;

import com.mibelix.analytics.BamBooAnalyticsSDK;
import com.tencent.bugly.crashreport.CrashReport;
import com.selteto.common.AppConfig;
import com.selteto.common.Common;
import com.selteto.common.helper.DeviceHelper;
import com.selteto.common.helper.SPHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AdvertHelper {

    private final static String TAG = "AdvertHelper";
    /**
     * Set before the Bugly app id is checked, so a first call with an empty id still blocks every
     * later attempt.
     */
    private static boolean isInitBugly = false;

    public static ThinkingAnalyticsSDK initThinkingAnalytics(Context context, JSONObject offline) {
        String taAppID = AppConfig.getInstance().getTaAppId();
        ThinkingAnalyticsSDK thinkingAnalyticsSDK = null;
        // Returns null when no app id is configured or when TDConfig.getInstance throws; an
        // exception after sharedInstance still returns that partly configured instance.
        if (TextUtils.isEmpty(taAppID)) {
            return thinkingAnalyticsSDK;
        }
        try {
            TDConfig config = TDConfig.getInstance(context, taAppID, AppConfig.getInstance().getTaServerUrl());
            if (AppConfig.getInstance().getIsDev()) {
                config.setMode(TDConfig.ModeEnum.DEBUG);
            }
            thinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(config);

            List<ThinkingAnalyticsSDK.AutoTrackEventType> eventList = new ArrayList<>();
            eventList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
            eventList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
            eventList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
            thinkingAnalyticsSDK.enableAutoTrack(eventList);

            // The offline JSON becomes super properties, attached to every event sent afterwards.
            thinkingAnalyticsSDK.setSuperProperties(offline);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return thinkingAnalyticsSDK;
    }

    public static BamBooAnalyticsSDK initBamBooAnalyticsSDK(Context context, JSONObject offline) {
        String baAppKey = AppConfig.getInstance().getBaAppKey();
        String baUrl = AppConfig.getInstance().getBaServerUrl();
        boolean logDebug = AppConfig.getInstance().isLogDebug();
        if (TextUtils.isEmpty(baAppKey)) {
            return null;
        }
        BamBooAnalyticsSDK sBa = null;
        try {
            sBa = BamBooAnalyticsSDK.shareInstance();
            // Any exception here discards the instance and returns null, so a non-null result
            // means init returned normally.
            sBa.init(context, baAppKey, baUrl, logDebug, offline);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return sBa;
    }

    public static void initBugly(Context context) {
        if (isInitBugly) {
            return;
        }
        isInitBugly = true;
        String buglyAppId = AppConfig.getInstance().getBuglyAppId();
        if (!TextUtils.isEmpty(buglyAppId)) {
            try {
                // The dev flag doubles as Bugly's debug switch; channel, device model and device
                // id are then attached to crash reports.
                CrashReport.initCrashReport(context, buglyAppId, AppConfig.getInstance().getIsDev());
                CrashReport.setAppChannel(context, AppConfig.getInstance().getSdkChannel());
                CrashReport.setDeviceModel(context, DeviceHelper.getDeviceModel());
                CrashReport.setDeviceId(context, Common.get().getDeviceId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isApiAttribution() {
        return AppConfig.getInstance().isApiAttribution();
    }

    public static boolean isLoadConfig() {
        // Reads a persisted preference, which is false until something stores it.
        return SPHelper.get("is_load_config", false);
    }

}
