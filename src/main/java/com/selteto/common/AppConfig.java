/*
 * Loads SDK settings once from the assets file app_config.json into one shared instance and serves
 * them through getters, with a few setters for values chosen at run time. init reads the file and
 * _writeConfig parses it. Depending on the key, a missing entry either resets its field to a fixed
 * default or leaves the field's initial value in place. getChannelFromLocal is meant to follow
 * init and resolves media source and ad position from the local_source SharedPreferences, then the
 * packaged channel string, then the config file. saveMediaSource and saveFirstChannel write
 * non-empty values back to that storage.
 */
package com.selteto.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.selteto.common.channel.ChannelReaderUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {
    private static final String TAG = "AppConfig";
    /**
     * Created lazily by getInstance; it holds only the defaults below until init has read the
     * config file.
     */
    private static AppConfig instance;
    /**
     * Set before the file is read, so later init calls do not retry a missing or unreadable
     * app_config.json.
     */
    private boolean isInit = false;
    private boolean isMiniGameOpen = false; //是否开启小游戏，默认关闭
    /**
     * These int flags come from config as numbers, and their getters treat only the value 1 as
     * true, so 0, 2 or -1 all read as false.
     */
    private int isLogDebug = 0;//是否是日志调试包
    private int isClosePay = 0;//是否关闭支付，默认打开
    private int isCloseRegister = 0;//是否关闭注册，默认打开
    private String sdkChannel = "";//渠道名称
    private String sourceChannel = "";
    private String mediaSource = "";
    private String adPosition = "";
    /**
     * Static, unlike the other channel fields: getChannelFromLocal loads them from storage,
     * saveFirstChannel overwrites them, and every instance sees the same values.
     */
    private static String firstChannel = "";
    private static String firstPosition = "";
    private static String firstPackage = "";
    /**
     * Config-file values that getChannelFromLocal uses only as the last fallback for mediaSource
     * and adPosition.
     */
    private String mediaSourceConfig = "";
    private String adPositionConfig = "";
    private boolean isOverseas; //是否是海外版本
    /**
     * These defaults stay in effect when app_config.json has no app_id or channel_app_id key.
     */
    private String appId = "1002";
    private String channelAppId = "1001";
    private String channelAppKey = "";
    private String merchantId = "";
    private String taAppId = "";
    private String taServerUrl = "";
    private String baAppId = "";
    private String baAppKey = "";
    private String baServerUrl = "";
    private boolean isPayTest; // 是否是支付测试
    private String gmApiUrl = "";
    private String bambooUrl = "";
    private String renralixUrl = "";
    /**
     * Null until _writeConfig runs, then the config value, or "" when the key is missing.
     */
    private String advertChannel; //广告归因渠道
    private String advertApiChannel;
    private String advertChannelId;
    private String advertChannelKey;
    private String facebookAppId = "";
    private String firebaseAppId = "";
    private String logUrl = "";
    private String appStore;
    /**
     * Loaded from is_fast_login when that key is present, and setIsFastLogin can change it
     * afterwards.
     */
    private boolean isFastLogin = false;
    private boolean isOpenAuth;
    private boolean enableMobileLogin = true;

    //小米、魅族、OPPO推送
    private String pushMiId;
    private String pushMiKey;
    private String pushMzId;
    private String pushMzKey;
    private String pushOppoId;
    private String pushOppoKey;

    /**
     * Name of the SharedPreferences file shared by getChannelFromLocal, saveMediaSource and
     * saveFirstChannel.
     */
    private final String SourceName = "local_source";
    /**
     * Set only by init; both save methods return without writing while it is null.
     */
    private Context currentContext;

    // 是否支持邮箱账号
    private boolean mEnableEmailAccount;
    private boolean verifyEmailCode;
    private boolean mAwaitAgreement;
    private boolean networkDiagnosis;
    private boolean isShowLoginTitle;
    private String mAiHelperAppId;
    private String mAiHelperAppKey;
    private boolean mAiHelperSupport;
    private boolean enableFloatBall;
    private String adjustToken;
    private boolean isApiAttribution;

    private boolean isDev = false;

    private boolean mCloudServerPackage;
    private String mPackageType;

    /**
     * Stays null unless the config holds a non-empty login_type array.
     */
    private String[] loginType;

    private String buglyAppId = "";
    private boolean isTimeSync = true;
    /**
     * In seconds; 5 * 60 gives 300 unless time_sync_second overrides it.
     */
    private int timeSyncSecond = 5 * 60; // 默认 5 分钟
    private String localPhoneAppId = "";
    private boolean mEnableGuest = true;

    private String agreementUrl = "";
    private String privacyUrl = "";

    private String renralixTimeZone = "GMT+08";

    /**
     * The two collector URLs set here are defaults that ta_server_url and ba_server_url in the
     * config replace.
     */
    private AppConfig() {
        taServerUrl = "https://receiver.ta.selteto.com";
        baServerUrl = "https://collect.selteto.com";
        isOverseas = false;
    }

    /**
     * Creates the instance on the first call without loading any config, so callers need init
     * before config-backed values mean anything.
     */
    public static AppConfig getInstance() {
        if (null == instance) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * Reads app_config.json line by line into one buffer and hands it to _writeConfig. An
     * IOException only logs and returns, while JSON errors are handled inside _writeConfig.
     */
    public void init(Context context) {
        Log.d(TAG, "init: " + isInit);
        if (isInit) {
            return;
        }
        isInit = true;
        currentContext = context;
        AssetManager am = context.getAssets();
        // try-with-resources closes the reader, and with it the asset stream, on both normal exit
        // and exception.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(am.open("app_config.json")))) {
            String line;
            StringBuilder buffer = new StringBuilder();
            while ((line = in.readLine()) != null) {
                // Lines are joined with no separator. JSON strings cannot hold raw line breaks, so
                // the parsed result is the same as it would be with the newlines kept.
                buffer.append(line);
            }

            _writeConfig(buffer);

        } catch (IOException e) {
            SDKLog.e(TAG, "app_config.json net found, Please confirm that app config.json has been placed in the assets directory");
            e.printStackTrace();
            return;
        }

    }

    /**
     * 是否是海外版本
     *
     * @return true or false
     */
    public boolean isOverseas() {
        return isOverseas;
    }

    public String getAppsflyerDevKey() {
        return appsflyerDevKey;
    }

    /**
     * Declared mid-class but initialised with the other field initialisers before the constructor
     * body runs, so it is "" until the appsflyer_dev_key key sets it.
     */
    private String appsflyerDevKey = "";

    public String getFacebookAppId() {
        return facebookAppId;
    }

    public String getFireBaseAppId() {
        return firebaseAppId;
    }

    public boolean isOpenAuth() {
        return isOpenAuth;
    }


    /**
     * 是否是日志调试包
     *
     * @return true or false
     */
    public boolean isLogDebug() {
        return isLogDebug == 1 ? true : false;
    }

    public void setLogDebug(int logDebug) {
        this.isLogDebug = logDebug;
    }

    public String getSdkChannel() {
        return sdkChannel;
    }

    /**
     * Changes only the in-memory value; nothing here persists it, and a later init does not reload
     * it.
     */
    public void setSourceChannel(String sourceChannel) {
        this.sourceChannel = sourceChannel;
    }

    public String getSourceChannel() {
        return sourceChannel;
    }

    public String getMediaSource() {
        return mediaSource;
    }

    public String getAdPosition() {
        return adPosition;
    }

    public String getFirstChannel() {
        return firstChannel;
    }

    public String getFirstPosition() {
        return firstPosition;
    }

    public String getFirstPackage() {
        return firstPackage;
    }

    public String getAppId() {
        return appId;
    }

    public String getChannelAppId() {
        return channelAppId;
    }

    public String getGmApiUrl() {
        return gmApiUrl;
    }

    public String getChannelAppKey() {
        return channelAppKey;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getTaAppId() {
        return taAppId;
    }

    public String getTaServerUrl() {
        return taServerUrl;
    }

    public String getBaAppId() {
        return baAppId;
    }

    public String getBaServerUrl() {
        return baServerUrl;
    }

    public String getLocalPhoneAppId() {
        return localPhoneAppId;
    }

    public boolean isPayTest() {
        return isPayTest;
    }

    public boolean isClosePay() {
        return isClosePay == 1 ? true : false;
    }

    public boolean isMiniGameOpen() {
        return isMiniGameOpen;
    }

    public String getAgreementUrl() {
        return agreementUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    /**
     * 设置小游戏是否开启
     */
    public void setMiniGameOpen(boolean show) {
        // Overrides the is_mini_game_open config value for this process only; nothing here stores
        // it.
        this.isMiniGameOpen = show;
    }

    public boolean isCloseRegister() {
        return isCloseRegister == 1 ? true : false;
    }

    public String getBaAppKey() {
        return baAppKey;
    }

    public String getLogUrl() {
        return logUrl;
    }

    public String getBambooUrl() {
        return bambooUrl;
    }

    public String getRenralixUrl() {
        return renralixUrl;
    }

    /**
     * Replacing this after init changes whether a later getChannelFromLocal call reads the
     * packaged channel.
     */
    public void setAdvertChannel(String advertChannel) {
        this.advertChannel = advertChannel;
    }

    public String getAdvertChannel() {
        return advertChannel;
    }

    public void setAdvertApiChannel(String advertApiChannel) {
        this.advertApiChannel = advertApiChannel;
    }

    public String getAdvertApiChannel() {
        return advertApiChannel;
    }

    public void setAdvertChannelId(String advertChannelId) {
        this.advertChannelId = advertChannelId;
    }

    public String getAdvertChannelId() {
        return advertChannelId;
    }

    public String getAdvertChannelKey() {
        return advertChannelKey;
    }

    public String getAppStore() {
        return appStore;
    }

    public void setBaAppKey(String baAppKey) {
        this.baAppKey = baAppKey;
    }

    public String getRenralixTimeZone() {
        return renralixTimeZone;
    }

    public boolean getIsTimeSync() {
        return isTimeSync;
    }

    public int getTimeSyncSecond() {
        return timeSyncSecond;
    }

    public boolean isEnableEmailAccount() {
        return mEnableEmailAccount;
    }

    public void setEnableEmailAccount(boolean enable) {
        mEnableEmailAccount = enable;
    }

    public boolean getIsFastLogin() {
        return isFastLogin;
    }

    public void setIsFastLogin(boolean fastLogin) {
        isFastLogin = fastLogin;
    }

    public boolean isEnableMobileLogin() {
        return enableMobileLogin;
    }

    public boolean isVerifyEmailCode() {
        return verifyEmailCode;
    }

    public boolean getIsDev() {
        return isDev;
    }

    public String getBuglyAppId() {
        return buglyAppId;
    }

    /**
     * @param renralixTimeZone GMT+08
     */
    public void setRenralixTimeZone(String renralixTimeZone) {
        this.renralixTimeZone = renralixTimeZone;
    }

    /**
     * Ai客服key
     */
    public String getAiHelperAppKey() {
        return mAiHelperAppKey;
    }

    public String getAiHelperAppId() {
        return mAiHelperAppId;
    }

    /**
     * ai助手是否支持
     *
     * @return ai_helper_support = false 就是关闭AI助手 默认true
     */
    public boolean getAiHelperSupport() {
        return mAiHelperSupport;
    }

    public boolean isAwaitAgreement() {
        return mAwaitAgreement;
    }

    public boolean isNetworkDiagnosis() {
        return networkDiagnosis;
    }

    public boolean isShowLoginTitle() {
        return isShowLoginTitle;
    }

    public void setShowLoginTitle(boolean showLoginTitle) {
        isShowLoginTitle = showLoginTitle;
    }

    public boolean enableFloatBall() {
        return enableFloatBall;
    }

    public String[] getLoginType() {
        return loginType;
    }

    public String getAdjustToken() {
        return adjustToken;
    }

    public boolean isApiAttribution() {
        return isApiAttribution;
    }

    public boolean isEnableGuest() {
        return mEnableGuest;
    }

    /**
     * Reports the cloud_server_package flag, which is independent of mPackageType.
     */
    public boolean isCloudServicePackage() {
        return mCloudServerPackage;
    }

    /**
     * Only this method sets mPackageType, because config loading never touches it, so it stays
     * null until called.
     */
    public void setPackageType(String packageType) {
        this.mPackageType = packageType;
    }

    public String getPackageType() {
        return mPackageType;
    }

    //*****************小米、魅族、OPPO推送************************
    // 小米
    public String getPushMiId() {
        return pushMiId;
    }

    public String getPushMiKey() {
        return pushMiKey;
    }

    // 魅族
    public String getPushMeizuId() {
        return pushMzId;
    }

    public String getPushMeizuKey() {
        return pushMzKey;
    }

    // OPPO
    public String getPushOppoId() {
        return pushOppoId;
    }

    public String getPushOppoKey() {
        return pushOppoKey;
    }

    /**
     * Meant to run after init: advertChannel is set only by _writeConfig and stays null otherwise,
     * which counts as not "package".
     */
    public void getChannelFromLocal(Context context) {
        // Reads the two saved attribution values and the three first-install values, each
        // defaulting to "" when never saved.
        SharedPreferences sharedPreferences = context.getSharedPreferences(SourceName, Context.MODE_PRIVATE);
        String localMediaSource = sharedPreferences.getString("media_source", "");
        String localAdPosition = sharedPreferences.getString("ad_position", "");
        // Overwritten from storage on every call, or set to "" when nothing was saved;
        // saveFirstChannel is what writes these keys.
        firstChannel = sharedPreferences.getString("first_channel", "");
        firstPosition = sharedPreferences.getString("first_position", "");
        firstPackage = sharedPreferences.getString("first_package", "");

        String newMediaSource = "";
        String newAdPosition = "";
        if ("package".equals(advertChannel)) {
            // Reached only when the config's advert_channel is "package"; a null result leaves
            // both new values empty.
            String packageChannel = ChannelReaderUtil.getChannel(context);
            if (packageChannel != null) {
                // Example: "abc__xyz" gives media source "abc" and position "xyz", and "a__b__c"
                // keeps "a" and "b" and drops "c". "__xyz" gives an empty media source, so the
                // media source falls through to the config value.
                String[] split = packageChannel.split("__");
                if (split.length >= 2) {
                    newMediaSource = split[0];
                    newAdPosition = split[1];
                } else {
                    // 没有分隔符时整串作为广告位
                    newAdPosition = packageChannel;
                }
            }
        }
        // Each value is chosen on its own: stored, then packaged, then config. Example: stored
        // media source "" with packaged "abc" gives "abc", while adPosition can still come from
        // storage.
        if (!localMediaSource.equals("")) { //首先使用本地保存的
            mediaSource = localMediaSource;
        } else if (!newMediaSource.equals("")) { //如果没有再使用本次检测的
            mediaSource = newMediaSource;
        } else {
            mediaSource = mediaSourceConfig;
        }
        if (!localAdPosition.equals("")) {
            adPosition = localAdPosition;
        } else if (!newAdPosition.equals("")) {
            adPosition = newAdPosition;
        } else {
            adPosition = adPositionConfig;
        }
    }

    /**
     * Each non-empty value is set in memory and persisted with apply, which writes to disk
     * asynchronously. Stored values win in getChannelFromLocal, so a saved value outlasts later
     * package or config values. Empty or null arguments change nothing.
     */
    public void saveMediaSource(String ms, String sc, String ap) {
        if (currentContext == null)
            return;
        SharedPreferences sharedPreferences = currentContext.getSharedPreferences(SourceName, Context.MODE_PRIVATE);
        if (!TextUtils.isEmpty(ms)) {
            mediaSource = ms;
            sharedPreferences.edit().putString("media_source", ms).apply();
        }
        if (!TextUtils.isEmpty(ap)) {
            adPosition = ap;
            sharedPreferences.edit().putString("ad_position", ap).apply();
        }
    }

    /**
     * Same pattern as saveMediaSource for the three first-install values; a null or empty argument
     * leaves that field and its stored copy as they were.
     */
    public void saveFirstChannel(String fc, String fp, String fpg) {
        if (currentContext == null)
            return;
        SharedPreferences sharedPreferences = currentContext.getSharedPreferences(SourceName, Context.MODE_PRIVATE);
        if (!TextUtils.isEmpty(fc)) {
            firstChannel = fc;
            sharedPreferences.edit().putString("first_channel", fc).apply();
        }
        if (!TextUtils.isEmpty(fp)) {
            firstPosition = fp;
            sharedPreferences.edit().putString("first_position", fp).apply();
        }
        if (!TextUtils.isEmpty(fpg)) {
            firstPackage = fpg;
            sharedPreferences.edit().putString("first_package", fpg).apply();
        }
    }

    /**
     * Two assignment styles apply here. The opt calls always assign, so a missing key resets the
     * field to the given default, while the has/get blocks leave the field at its current value
     * when the key is absent.
     */
    private void _writeConfig(StringBuilder sb) {
        JSONObject json;
        try {
            json = new JSONObject(sb.toString());

            mEnableEmailAccount = json.optBoolean("enable_email_login", false);
            // Example: with no verify_email_code key this field becomes true, but with no
            // enable_email_login key the field above becomes false.
            verifyEmailCode = json.optBoolean("verify_email_code", true);

            // optString without a fallback gives "" for a missing key, so once these lines run
            // these fields hold "" rather than null.
            mAiHelperAppKey = json.optString("ai_helper_key");
            mAiHelperAppId = json.optString("ai_helper_id");
            mAiHelperSupport = json.optBoolean("ai_helper_support", true);

            isOpenAuth = json.optBoolean("is_open_auth", true);
            mAwaitAgreement = json.optBoolean("await_agreement", false);
            networkDiagnosis = json.optBoolean("network_diagnosis", false);
            isShowLoginTitle = json.optBoolean("show_login_title", true);

            //广告归因渠道
            advertChannel = json.optString("advert_channel", "");
            advertChannelId = json.optString("advert_channel_id", "");
            advertChannelKey = json.optString("advert_channel_key", "");
            advertApiChannel = json.optString("advert_api_channel", "");

            // optBoolean without a fallback gives false when the key is missing.
            enableFloatBall = json.optBoolean("enable_float_ball");
            adjustToken = json.optString("adjust_token");

            //小米、魅族、OPPO推送
            pushMiId = json.optString("push_mi_id");
            pushMiKey = json.optString("push_mi_key");
            pushMzId = json.optString("push_meizu_id");
            pushMzKey = json.optString("push_meizu_key");
            pushOppoId = json.optString("push_oppo_id");
            pushOppoKey = json.optString("push_oppo_key");

            isApiAttribution = json.optBoolean("api_attribution", false);
            mEnableGuest = json.optBoolean("enable_guest", true);
            mCloudServerPackage = json.optBoolean("cloud_server_package", false);

            JSONArray loginTypes = json.optJSONArray("login_type");
            // An absent, non-array or empty login_type leaves loginType unchanged rather than
            // setting an empty array.
            if (loginTypes != null && loginTypes.length() > 0) {
                loginType = new String[loginTypes.length()];
                for (int i = 0; i < loginTypes.length(); i++) {
                    // A getString failure here throws JSONException, which skips every assignment
                    // below this loop.
                    loginType[i] = loginTypes.getString(i);
                }
            }

            // From here on, a present key of the wrong type throws, for example is_over_sea set to
            // "yes". Parsing stops there and every later key keeps its previous value.
            if (json.has("sdk_channel")) {
                sdkChannel = json.getString("sdk_channel");
            }
            if (json.has("bamboo_url")) {
                bambooUrl = json.getString("bamboo_url");
            }
            if (json.has("renralix_url")) {
                renralixUrl = json.getString("renralix_url");
            }
            if (json.has("source_channel")) {
                sourceChannel = json.getString("source_channel");
            }
            if (json.has("media_source")) {
                mediaSourceConfig = json.getString("media_source");
            }
            if (json.has("ad_position")) {
                adPositionConfig = json.getString("ad_position");
            }
            if (json.has("app_id")) {
                appId = json.getString("app_id");
            }
            if (json.has("channel_app_id")) {
                channelAppId = json.getString("channel_app_id");
            }
            if (json.has("channel_app_key")) {
                channelAppKey = json.getString("channel_app_key");
            }
            if (json.has("channel_merchant_id")) {
                merchantId = json.getString("channel_merchant_id");
            }
            if (json.has("ta_app_id")) {
                taAppId = json.getString("ta_app_id");
            }
            if (json.has("ta_server_url")) {
                taServerUrl = json.getString("ta_server_url");
            }
            if (json.has("ba_app_key")) {
                baAppKey = json.getString("ba_app_key");
            }
            if (json.has("ba_app_id")) {
                baAppId = json.getString("ba_app_id");
            }
            if (json.has("ba_server_url")) {
                baServerUrl = json.getString("ba_server_url");
            }
            if (json.has("is_over_sea")) {
                isOverseas = json.getBoolean("is_over_sea");
            }
            if (json.has("is_pay_test")) {
                isPayTest = json.getBoolean("is_pay_test");
            }
            if (json.has("is_close_register")) {
                isCloseRegister = json.getInt("is_close_register");
            }
            if (json.has("is_close_pay")) {
                isClosePay = json.getInt("is_close_pay");
            }
            if (json.has("gm_api_url")) {
                gmApiUrl = json.getString("gm_api_url");
            }
            if (json.has("is_log_debug")) {
                isLogDebug = json.getInt("is_log_debug");
            }

            if (json.has("appsflyer_dev_key")) {
                appsflyerDevKey = json.getString("appsflyer_dev_key");
            }

            if (json.has("facebook_app_id")) {
                facebookAppId = json.getString("facebook_app_id");
            }

            if (json.has("firebase_app_id")) {
                firebaseAppId = json.getString("firebase_app_id");
            }

            if (json.has("log_url")) {
                logUrl = json.getString("log_url");
            }

            if (json.has("renralix_time_zone")) {
                renralixTimeZone = json.getString("renralix_time_zone");
            }

            if (json.has("is_fast_login")) {
                isFastLogin = json.getBoolean("is_fast_login");
            }

            if (json.has("app_store")) {
                appStore = json.getString("app_store");
            }

            if (json.has("enable_mobile_login")) {
                enableMobileLogin = json.getBoolean("enable_mobile_login");
            }

            if (json.has("bugly_appid")) {
                buglyAppId = json.getString("bugly_appid");
            }
            if (json.has("is_time_sync")) {
                isTimeSync = json.getBoolean("is_time_sync");
            }
            if (json.has("time_sync_second")) {
                timeSyncSecond = json.getInt("time_sync_second");
            }
            if (json.has("local_phone_appid")) {
                localPhoneAppId = json.getString("local_phone_appid");
            }

            if (json.has("is_dev")) {
                isDev = json.getBoolean("is_dev");
            }

            if (json.has("is_mini_game_open")) {
                isMiniGameOpen = json.getBoolean("is_mini_game_open");
            }

            if (json.has("agreement_url")) {
                agreementUrl = json.getString("agreement_url");
            }

            if (json.has("privacy_url")) {
                privacyUrl = json.getString("privacy_url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static class LoginType {
        /**
         * Plain string constants whose values equal their names; nothing in this class checks
         * login_type entries against them.
         */
        public static final String HaoYouKuaiBao = "HaoYouKuaiBao";
        public static final String MoMoYu = "MoMoYu";
        public static final String TapTap = "TapTap";
    }

    public static class PackageType {
        /** 通用包 */
        public static final String GeneralPackage = "GeneralPackage";

        /** 微端包 */
        public static final String MicroPackage = "MicroPackage";

        /** 渠道云服务包 */
        public static final String CloudServicePackage = "CloudServicePackage";

        /** 渠道完整包 */
        public static final String CloudFullPackage = "CloudFullPackage";
    }
}
