/*
 * Static helpers that read, write and delete string values in the private SharedPreferences file
 * named BambooAnalytics. Some take a Context; getValue, saveValue and delValue instead use the
 * context held by BamBooAnalyticsSDK, and do nothing or return an empty string when it is null.
 */
package com.mibelix.analytics.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.mibelix.analytics.BamBooAnalyticsSDK;
import com.selteto.common.helper.TimeHelper;

public class SPFStorage {

    private static final String SPF_NAME = "BambooAnalytics";
    public static final String KEY_AD_POSITION = "SdPosition"; //广告位置
    public static final String KEY_ACCOUNT_ID = "AccountId";
    public static final String KEY_MEDIA_SOURCE = "MediaSource";   //媒体商
    public static final String KEY_SOURCE_CHANNEL = "SourceChannel";//渠道
    private static final String KEY_LOGIN_DATE = "LoginDate";//登录日期
    private static final String KEY_EVENT_HOUR = "LoginHour";//跨小时标记

    /**
     * 删除登录日期记录
     *
     * @param context 上下文
     */
    public static void delRenralixTimeZoneDate(Context context) {
        delete(context, KEY_LOGIN_DATE);
    }

    public static void setAcrossHour(Context context, String value) {
        // An empty value is replaced by the current time formatted with the pattern yyyy-MM-dd HH,
        // so the stored value names the current hour.
        if (value.equals("")) value = TimeHelper.getTime("yyyy-MM-dd HH");
        save(context, KEY_EVENT_HOUR, value);
    }

    public static String getAcrossHour(Context context) {
        // Returns an empty string when no hour has been saved.
        return getSharedPreferences(context).getString(KEY_EVENT_HOUR, "");
    }

    public static void delAcrossHour(Context context) {
        delete(context, KEY_EVENT_HOUR);
    }

    public static String getValue(String key){
        // A null key or a missing SDK context gives an empty string, the same result as an absent
        // key.
        if(key == null) return "";
        Context context = BamBooAnalyticsSDK.shareInstance().getContext();
        if(context == null) return "";
        return getSharedPreferences(context).getString(key, "");
    }

    public static void saveValue(String key, String value){
        if(key == null) return;
        Context context = BamBooAnalyticsSDK.shareInstance().getContext();
        if(context == null) return;
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after this already sees the new value.
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void delValue(String key){
        Context context = BamBooAnalyticsSDK.shareInstance().getContext();
        if(context == null) return;
        context.getSharedPreferences(SPF_NAME, Context.MODE_PRIVATE)
                .edit().remove(key).apply();
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SPF_NAME, Context.MODE_PRIVATE);
    }

    private static void save(Context context, String key, String value) {
        SharedPreferences.Editor edit = getSharedPreferences(context).edit();
        edit.putString(key, value);
        edit.apply();
    }

    private static void delete(Context context, String key) {
        SharedPreferences.Editor edit = getSharedPreferences(context).edit();
        edit.remove(key);
        edit.apply();
    }
}
