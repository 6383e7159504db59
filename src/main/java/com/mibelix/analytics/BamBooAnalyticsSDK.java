/*
 * Public entry point of the analytics SDK. init must run first, because the other methods call
 * through baPropertiesInstance, which only init assigns. init sets up the shared Common helper,
 * then BAConfig, the preset properties, the event cache and a lifecycle listener, and finally
 * starts the app-start reporting. Tracking and user methods pass an event name and properties to
 * DataHandler.sendEvent. Login, logout, time calibration and the super-property methods change the
 * shared state in BAPresetProperties that later events carry.
 */
package com.mibelix.analytics;

import android.app.Activity;
import android.content.Context;

import com.mibelix.analytics.storage.EventCache;
import com.mibelix.analytics.storage.SPFStorage;
import com.mibelix.analytics.utils.SDKLog;
import com.selteto.common.ActivityLifecycleCallback;
import com.selteto.common.AppConfig;
import com.selteto.common.Common;

import java.util.TimeZone;

import org.json.JSONObject;

public class BamBooAnalyticsSDK implements BamBooAnalyticsAPI {
    public static final String MODULE_NAME = "BamBooAnalytics";
    /**
     * Once it is true, neither init nor onActivityStarted calls BamBooTimer.appStart again.
     */
    private volatile boolean mIsTimerStart;
    private static BamBooAnalyticsSDK mInstance;

    private TimeZone timeZone;
    private static final String TAG = "BamBooAnalyticsSDK";
    /**
     * Context mContext application context
     */
    private Context mContext;
    /**
     * preset propertise instance
     */
    private BAPresetProperties baPropertiesInstance;

    private BamBooAnalyticsSDK() {
    }

    /**
     * singleton
     *
     * @return BamBooAnalyticsSDK
     */
    public static BamBooAnalyticsSDK shareInstance() {
        if (mInstance == null) {
            mInstance = new BamBooAnalyticsSDK();
        }

        return mInstance;
    }

    @Override
    public void init(Context context, String appId, String ingestionUrl, boolean debug, JSONObject properties) {

        SDKLog.i(TAG, "INIT Version:2.2.157 Url:" + ingestionUrl);

        // Keeps the application context rather than an Activity that may have been passed in.
        this.mContext = context.getApplicationContext();
        // Must come before BAPresetProperties.shareInstance, whose constructor reads the device id
        // through Common.get().
        Common.get().init(this.mContext);

        // 初始化配置
        BAConfig.getInstance(context, appId, ingestionUrl);
        timeZone = TimeZone.getTimeZone(AppConfig.getInstance().getRenralixTimeZone());

        // 初始化预置属性
        baPropertiesInstance = BAPresetProperties.shareInstance();
        baPropertiesInstance.setIsLogDebug(debug);
        // Takes ta_distinct_id out of properties and stores the rest as super properties.
        baPropertiesInstance.initParams(properties);

        EventCache.getInstance().init(this.mContext);

        SPFStorage.setAcrossHour(context, "");

        // 注入声明周期监听，获取 onStart, onEnd
        Common.get().registerLifecycleCallback(new AnalyticsLifecycleCallback());

        if (!mIsTimerStart) {
            mIsTimerStart = true;
            BamBooTimer.appStart();
        }

    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public void setDebug(boolean enabledDebug) {
        SDKLog.setEnable(enabledDebug);
    }

    @Override
    public void calibrateTime(long serverTimestamp) {
        // Example: device clock at 20,000 ms and server at 15,000 gives a diff of 5,000. A
        // non-positive timestamp, or a call before init, leaves the previously set offset
        // unchanged.
        long timeDiff = 0;
        if (serverTimestamp > 0 && baPropertiesInstance != null) {
            // 当前SDK 时间 - 服务器时间    result:  ms
            timeDiff = System.currentTimeMillis() - serverTimestamp;
            baPropertiesInstance.setTimeDiff(timeDiff);
        }
    }

    @Override
    public String getDistinctId() {
        return baPropertiesInstance.getDistinctId();
    }

    @Override
    public JSONObject getPresetProperties() {
        SDKLog.i(TAG, "getPresetProperties: ");
        // Returns the full set with the hardware fields, unlike the no-argument
        // BAPresetProperties.getPresetProperties, which returns the short set.
        return baPropertiesInstance.getPresetProperties(true);
    }

    @Override
    public JSONObject getSuperProperties() {
        SDKLog.i(TAG, "getSuperProperties: " );
        return baPropertiesInstance.getSuperProperties();
    }

    @Override
    public void setSuperProperties(JSONObject superProperties) {
        SDKLog.i(TAG, "setSuperProperties: " );
        baPropertiesInstance.setSuperProperties(superProperties);
    }

    @Override
    public void clearSuperProperties() {
        SDKLog.i(TAG,"clearSuperProperties");
        baPropertiesInstance.clearSuperProperties();
    }

    @Override
    public void logout() {
        SDKLog.i(TAG, "logout");
        // Clears the account and super properties, then removes the across-hour record from
        // storage.
        baPropertiesInstance.logout();
        SPFStorage.delAcrossHour(mContext);
    }

    @Override
    public void login(String userId) {
        SDKLog.i(TAG, "login: " );
        baPropertiesInstance.setAccountId(userId);
    }

    @Override
    public void userSet(JSONObject properties) {
        SDKLog.i(TAG, "userSet: " );
        // user_set, user_set_once and user_add are the names BAPresetProperties.getMessage treats
        // as user operations, without preset or super properties.
        DataHandler.getInstance().sendEvent("user_set", properties);
    }

    public void deviceSet(JSONObject properties) {
        SDKLog.i(TAG, "deviceSet: " );
        DataHandler.getInstance().sendEvent("device_set", properties);
    }

    @Override
    public void userSetOnce(JSONObject properties) {
        SDKLog.i(TAG, "userSetOnce: " );
        DataHandler.getInstance().sendEvent("user_set_once", properties);
    }

    @Override
    public void userAdd(JSONObject moneyProperties) {
        SDKLog.i(TAG, "userAdd: " + moneyProperties);
        DataHandler.getInstance().sendEvent("user_add", moneyProperties);
    }

    @Override
    public void track(String eventName) {
        SDKLog.i(TAG, "track: " + eventName);
        DataHandler.getInstance().sendEvent(eventName);
    }


    @Override
    public void timeEvent(String eventName) {
        SDKLog.i(TAG, "timeEvent: " + eventName);
        DataHandler.getInstance().timeEvent(eventName);
    }

    @Override
    public void track(String eventName, JSONObject properties) {
        SDKLog.i(TAG, "track: " + eventName);
        DataHandler.getInstance().sendEvent(eventName, properties);
    }

    /**
     * Only a start while mIsTimerStart is false triggers appStart; every destroyed activity calls
     * appEnd, which sends an end event only when no activity is in the foreground.
     */
    class AnalyticsLifecycleCallback extends ActivityLifecycleCallback {

        @Override
        public void onActivityStarted(Activity activity) {
            SDKLog.i(TAG, "onActivityStarted");
            if (!mIsTimerStart) {
                mIsTimerStart = true;
                BamBooTimer.appStart();
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            BamBooTimer.appEnd();
        }

        @Override
        public void onLowMemory() {
            // Goes through the singleton, so the event follows the same path as any other track
            // call.
            BamBooAnalyticsSDK.shareInstance().track("ta_app_low_memory");
        }
    }
}
