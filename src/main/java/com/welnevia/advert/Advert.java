/*
 * Connects the host game to ThinkingAnalytics, Bugly crash reporting, an optional Huawei analytics
 * sink loaded by reflection and an optional ad attribution backend. Before the user accepts the
 * agreement, init only starts Bugly, and only when a stored AcceptAgreement flag shows an earlier
 * acceptance. acceptAgreement does the real setup on a BambooTask: it starts analytics, loads the
 * addiction rule, resolves OAID or phone-state permission, then matches the install with the
 * server and sends first-launch events. Game events enter through taEvent, which checks the
 * addiction rule, replays cross-day events, maps some events to attribution events and finally
 * tracks them. Most flags persist in the SP_NAME preferences.
 */
package com.welnevia.advert;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import cn.thinkingdata.analytics.TDFirstEvent;
import cn.thinkingdata.analytics.TDPresetProperties;
import cn.thinkingdata.analytics.ThinkingAnalyticsSDK;

import com.welnevia.AdvertInterface;
import com.welnevia.listener.AdvertListener;
import com.selteto.common.WelneViaListener;
import com.welnevia.listener.FCMNotificationListener;
import com.welnevia.model.BBPresetProperties;
import com.welnevia.oaid.OAID1025Adapter;
import com.welnevia.ui.BambooDialog;
import com.tencent.bugly.crashreport.CrashReport;
import com.selteto.common.ActivityLifecycleCallback;
import com.selteto.common.AppConfig;
import com.selteto.common.BambooTask;
import com.selteto.common.Common;
import com.selteto.common.SDKLog;
import com.selteto.common.helper.DeviceHelper;
import com.selteto.common.helper.JSONHelper;
import com.selteto.common.helper.PackageHelper;
import com.selteto.common.helper.SPHelper;
import com.selteto.common.helper.TimeHelper;
import com.selteto.common.model.DeviceInfo;
import com.selteto.common.net.HttpCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Advert implements AdvertInterface {
    private static final String TAG = "AdvertCN";
    public static final String SP_NAME = "renralix_game_sdk";
    /**
     * Request code passed to requestPermissions in requestPhoneState. AdvertActivityLifecycle
     * continues activation only for results carrying this code.
     */
    private static final int PERMISSION_CODE = 1001;
    /**
     * Latest properties of bamboo_account_login and bamboo_role_enter, keyed by event name. A
     * later event of the same name overwrites the entry. crossDayEvent replays the entries at
     * midnight. The map lives only in memory, so after a restart nothing is replayed until those
     * events fire again.
     */
    private final HashMap<String, JSONObject> eventMap = new HashMap<>();
    /**
     * Set in init. tickRetention, crossDayEvent and setCrossDay return early while it is null, and
     * the CrashReport calls pass it through.
     */
    private Context appContext;
    private ThinkingAnalyticsSDK mThinkingAnalytics;

    /**
     * Resolved lazily from AppConfig's time zone id by crossDayEvent or setCrossDay, then reused
     * for the process lifetime.
     */
    private TimeZone timeZone;
    /**
     * In-memory copy of the last day marked by setCrossDay or crossDayEvent. While it equals
     * today, crossDayEvent returns before touching preferences.
     */
    private String curEventDay;
    /**
     * Built once in acceptAgreement from channel, media source and ad position, then extended with
     * ta_distinct_id. Its string form goes to advertListener under "Referrer".
     */
    private JSONHelper initProperties;
    private AdvertListener advertListener;
    private BambooDialog bambooDialog;
    private BambooAttribution bambooAttribution;
    private BambooNotification notification;
    private FCMNotificationListener notificationListener;
    private AdvertInterface huaweiAnalytics;

    /**
     * Ad position sent with Network.advertMatch. initAttribution fills it from initChannel, and
     * acceptAgreement fills it for the "package" advert channel. Otherwise it stays empty.
     */
    private String packageAdPosition = "";
    /**
     * The three addiction fields form one rule checked in taEvent. An empty event name disables
     * the rule. An empty field name makes every event with that name match. Otherwise the named
     * property must equal addictionFieldValue.
     */
    private String addictionEventName = "";
    private String addictionFieldName = "";
    private String addictionFieldValue = "";
    /**
     * Set by acceptAgreement and never persisted. Permission results that arrive while it is false
     * are ignored, and the lifecycle callback stays registered.
     */
    private boolean mIsAcceptAgreement;

    /**
     * 应用创建时调用，按渠道加载msaoaidsec库
     */
    @Override
    public void applicationCreate(Context context, AdvertListener listener) {
        // Kept for acceptAgreement, which reports initProperties through it once setup finishes.
        advertListener = listener;
        // OAID on Android Q and above needs the native msaoaidsec library, except in channels that
        // use OAID1025Adapter instead. A missing library makes loadLibrary throw
        // UnsatisfiedLinkError, which is caught so that the start goes on.
        if (AdvertHelper.isApiAttribution() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Log.d(TAG, "loadLibrary msaoaidsec ");
            try {
                String sourceChannel = AppConfig.getInstance().getSourceChannel();
                // The same four substrings make activeByDeviceId use OAID1025Adapter instead of
                // the native library. The two lists have to change together.
                if (!sourceChannel.contains("cn_bl")
                        && !sourceChannel.contains("bilibili")
                        && !sourceChannel.contains("samsung")
                        && !sourceChannel.contains("sanxiang")) {
                    System.loadLibrary("msaoaidsec");
                }
            } catch (Exception | UnsatisfiedLinkError e) {
                e.fillInStackTrace();
            }
        }
    }

    /**
     * Reads the flag that acceptAgreement writes last. Bugly therefore starts this early only on
     * launches after an agreement was already accepted.
     */
    @Override
    public void attachBaseContext(Context context) {
        //已同意协议时初始化bugly
        if (context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean("AcceptAgreement", false)) {
            AdvertHelper.initBugly(context);
        }
    }

    @Override
    public void init(Context context, WelneViaListener<Void> listener) {
        SDKLog.i(TAG, "INIT Version:2.2.141");
        appContext = context;

        // On API 23 through 29 the code relies on the READ_PHONE_STATE runtime permission rather
        // than OAID. The callback is registered only while that permission is missing, so it can
        // catch the result of the request made from requestPhoneState's dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            //检测权限，未授权时
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                Common.get().registerLifecycleCallback(new AdvertActivityLifecycle());
            }
        }

        if (context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean("AcceptAgreement", false)) {
            //已同意协议时初始化bugly
            AdvertHelper.initBugly(context);

        }
        // Completes synchronously, before any agreement and before the Huawei sink is created. The
        // same listener object is then handed to the Huawei init.
        listener.onComplete(null);


        // The Huawei class is looked up by name. If it is absent the exception is printed and
        // huaweiAnalytics stays null, and every forwarding method below then skips it. newInstance
        // needs an accessible no-argument constructor.
        if ("huawei".equals(AppConfig.getInstance().getSdkChannel())) {
            try {
                Class<?> bClass = Class.forName("com.welnevia.huawei.HuaweiAnalytics");
                huaweiAnalytics = (AdvertInterface) bClass.newInstance();
                huaweiAnalytics.init(context, listener);
            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes itself after handling a PERMISSION_CODE result, so at most one activation comes from
     * this path.
     */
    private class AdvertActivityLifecycle extends ActivityLifecycleCallback {

        @Override
        public void onRequestPermissionsResult(Activity activity, int requestCode,
                                               String[] permissions, int[] grantResults) {
            Log.e(TAG, "PermissionsResult: mIsAcceptAgreement " + mIsAcceptAgreement);
            if (!mIsAcceptAgreement) return;

            Context appContext = activity.getApplicationContext();
            for (int i = 0; i < permissions.length; i++) {
                if (Manifest.permission.READ_PHONE_STATE.equals(permissions[i])) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        break;
                    }
                }
            }

            // Activation goes on whether the permission was granted or denied. bambooDialog is the
            // one built by requestPhoneState, which is the only place in this class that issues
            // PERMISSION_CODE.
            if (requestCode == PERMISSION_CODE) {
                bambooDialog.dismiss();
                sendActivateApp(appContext);
                Common.get().unregisterLifecycleCallback(this);
            }
        }

    }

    /**
     * 设置通知监听
     */
    @Override
    public void setFCMNotificationListener(FCMNotificationListener listener) {
        // The listener may arrive before acceptAgreement has created notification. Storing it lets
        // acceptAgreement attach it later.
        notificationListener = listener;
        if (notification != null) {
            notification.setNotificationListener(listener);
        }
    }

    /**
     * 初始化投放
     */
    @Override
    public void initAttribution(Activity activity) {
        // Only the first successful load takes effect. If the class is missing, the field stays
        // null, so a later call tries again.
        if (bambooAttribution != null) return;

        String advertChannel = AppConfig.getInstance().getAdvertChannel();
        // Only the "tt" advert channel gets an attribution object. For every other channel,
        // activeAttribution and advertAttribute skip the backend.
        if (advertChannel.equals("tt")) {
            try {
                Class<?> bClass = Class.forName("com.welnevia.bytedance.BytedanceAttribution");
                bambooAttribution = (BambooAttribution) bClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (bambooAttribution != null) {
                try {
                    // The returned position overrides packageAdPosition for the later advertMatch
                    // call. A thrown exception leaves the previous value in place.
                    packageAdPosition = bambooAttribution.initChannel(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 激活投放
     */
    @Override
    public void activeAttribution(Activity activity) {
        if (bambooAttribution != null) {
            // The backend's reason string is recorded as "stated" on sdk_attribution_active. That
            // event passes through taEvent, so the cross-day and addiction checks also see it.
            String reason = bambooAttribution.sendActive(activity, AppConfig.getInstance().isLogDebug());

            JSONHelper properties = new JSONHelper();
            properties.put("stated", reason);
            taEvent("sdk_attribution_active", properties.jsonObject());
        }
    }

    /**
     * 用户同意隐私协议后调用
     */
    @Override
    public void acceptAgreement(final Activity activity, final WelneViaListener<Void> listener) {
        SDKLog.i(TAG, "acceptAgreement: ");
        // Set before the task is queued, so a permission result arriving during setup is already
        // accepted.
        mIsAcceptAgreement = true;
        final Context context = activity.getApplicationContext();
        // Runs on the calling thread before the task is queued.
        AppConfig.getInstance().getChannelFromLocal(context);
        // Inside the task, Bugly, Common and Network are initialised first. loadAppConfig,
        // syncServerTime and the advertMatch request all go through Network afterwards.
        BambooTask.addATask(new Runnable() {
            @Override
            public void run() {
                AdvertHelper.initBugly(context);
                Common.get().init(context);
                Network.init();
                String sourceChannel = AppConfig.getInstance().getSourceChannel();
                String mediaSource = AppConfig.getInstance().getMediaSource();
                String adPosition = AppConfig.getInstance().getAdPosition();

                try {
                    // Built only on the first call. ThinkingAnalytics is still re-initialised on
                    // every call with these same first values.
                    if (initProperties == null) {
                        initProperties = new JSONHelper();
                        initProperties.put("source_channel", sourceChannel);
                        initProperties.put("media_source", mediaSource);
                        initProperties.put("ad_position", adPosition);
                        if ("CloudFullPackage".equals(AppConfig.getInstance().getPackageType())) {
                            initProperties.put("cloud_full_package", 1);
                        }
                    }
                    // mThinkingAnalytics can be null after this; every step below allows for that.
                    mThinkingAnalytics = AdvertHelper.initThinkingAnalytics(context, initProperties.jsonObject());
                    // The distinct id is added after startup, so the Referrer payload carries it.
                    // DeviceInfo keeps the device id that taLogin later gives to Bugly.
                    if (mThinkingAnalytics != null) {
                        String distinctId = mThinkingAnalytics.getDistinctId();
                        initProperties.put("ta_distinct_id", distinctId);
                        DeviceInfo.setDeviceIds(mThinkingAnalytics.getDeviceId(), distinctId);
                    }

                    Common.get().acceptAgreement();
                    // Only the "renralix" channel loads the addiction config. For other channels the
                    // addiction fields stay empty and matching is disabled.
                    if (AppConfig.getInstance().getSdkChannel().equals("renralix")) {
                        loadAppConfig();
                    }

                    JSONHelper deviceProperties = new JSONHelper();
                    deviceProperties.put("ads_os", 0);
                    String advertChannel = AppConfig.getInstance().getAdvertChannel();
                    // For the "package" channel, the configured ad position is stored as a
                    // one-time user property and also reused for advertMatch.
                    if (advertChannel.equals("package")) {
                        deviceProperties.put("ba_ad_position", adPosition);
                        packageAdPosition = adPosition;
                    }
                    taUserSetOnce(deviceProperties.jsonObject());
                    syncServerTime();
                    // Today is marked before activation sends bamboo_device_first and related
                    // events. Because of this, those events cannot trigger a cross-day replay on
                    // the day of setup.
                    setCrossDay();
                    activeByDeviceId(activity, context);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Created after the try block. taEvent uses notification for login and role-enter
                // events, so those events need this step to have run.
                notification = new BambooNotification();
                notification.init(context);
                if (notificationListener != null) {
                    notification.setNotificationListener(notificationListener);
                }
                advertListener.onComplete("Referrer", initProperties.toString());
                // Written last, so attachBaseContext and init start Bugly early only after a setup
                // that reached this point.
                activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean("AcceptAgreement", true).apply();

                listener.onComplete(null);
                // The Huawei sink is told of the agreement only after this class has already
                // completed the same listener.
                if (huaweiAnalytics != null) {
                    huaweiAnalytics.acceptAgreement(activity, listener);
                }
            }
        });
    }

    private void loadAppConfig() {
        // When AdvertHelper.isLoadConfig() is true, the rule comes from values cached by an
        // earlier fetch. Otherwise it is fetched asynchronously, and events sent before the
        // response are not matched.
        if (AdvertHelper.isLoadConfig()) {
            addictionEventName = SPHelper.get("addiction_name", "");
            addictionFieldName = SPHelper.get("addiction_field", "");
            addictionFieldValue = SPHelper.get("addiction_value", "");
        } else {
            Network.getAppConfig(new HttpCallback() {
                @Override
                public void onSuccess(String res) {
                    JSONHelper json = (new JSONHelper(res)).getJSONObject("data");
                    if (json.has("checkAgreement")) {
                        // Stored with a default of 0 when the value cannot be read as an int.
                        SPHelper.save("checkAgreement", json.getInt("checkAgreement", 0));
                    }
                    if (json.has("addiction_name")) {
                        addictionEventName = json.getString("addiction_name");
                        // Empty server values clear the in-memory field but leave the cache alone.
                        // For example, an empty addiction_name disables matching now, while the
                        // cached name would be used on a later launch that reads the cache.
                        if (!addictionEventName.equals("")) {
                            SPHelper.save("addiction_name", addictionEventName);
                        }
                    }
                    if (json.has("addiction_field")) {
                        addictionFieldName = json.getString("addiction_field");
                        if (!addictionFieldName.equals("")) {
                            SPHelper.save("addiction_field", addictionFieldName);
                        }
                    }
                    if (json.has("addiction_value")) {
                        addictionFieldValue = json.getString("addiction_value");
                        if (!addictionFieldValue.equals("")) {
                            SPHelper.save("addiction_value", addictionFieldValue);
                        }
                    }
                }

                @Override
                public void onFail(int code, String message) {
                }

            });
        }
    }

    private void activeByDeviceId(final Activity activity, final Context context) {
        final SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String oaid = sp.getString("oaid", "");
        // The OAID lookup runs only for API attribution when the stored OAID is empty or a single
        // character. In every other case the install match is skipped and only device events are
        // sent.
        if (AdvertHelper.isApiAttribution() && (oaid == null || oaid.length() <= 1)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String sourceChannel = AppConfig.getInstance().getSourceChannel();
                if (sourceChannel.contains("cn_bl") || sourceChannel.contains("bilibili")
                        || sourceChannel.contains("samsung") || sourceChannel.contains("sanxiang")) {
                    // Both callbacks continue to sendActivateApp, so a failed lookup never blocks
                    // activation. This path does not store the OAID in preferences, so the lookup
                    // runs again on each setup.
                    OAID1025Adapter.getOAID(context, new OAID1025Adapter.Listener() {
                        @Override
                        public void onSuccess(String oaid) {
                            DeviceInfo.setOaid(oaid);
                            sendActivateApp(context);
                        }

                        @Override
                        public void onError() {
                            Log.e(TAG, "OAID获取失败");
                            sendActivateApp(context);
                        }
                    });
                } else {
                    // A non-empty OAID is persisted and reported by sendDeviceOaid, which lets
                    // later setups skip the lookup. Activation continues either way.
                    new OAIDHelper(context, oaid1 -> {
                        DeviceInfo.setOaid(oaid1);
                        if (!oaid1.equals("")) {
                            sendDeviceOaid(context, oaid1);
                        }
                        sendActivateApp(context);
                    });
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    sendActivateApp(context);
                } else {
                    if (sp.getBoolean("RequestPermissions", false)) {
                        sendActivateApp(context);
                    } else {
                        activity.runOnUiThread(() -> requestPhoneState(activity));
                    }
                }
            } else {
                sendActivateApp(context);
            }
        } else {
            sendDeviceEvent(context);
        }
    }

    /**
     * Cancel activates immediately. Confirm leaves activation to AdvertActivityLifecycle, which
     * init registers only on API 23 through 29 while the permission is missing.
     */
    private void requestPhoneState(final Activity activity) {
        bambooDialog = new BambooDialog(activity);
        bambooDialog.setTitle("设备权限请求说明");
        bambooDialog.setContent("用于识别设备，进行信息推送和安全保障等功能。");
        bambooDialog.setCancelBtn("取消", new BambooDialog.ClickListener() {
            @Override
            public void onClick() {
                sendActivateApp(activity);
                bambooDialog.dismiss();
            }
        });

        bambooDialog.setConfirmBtn("请求", new BambooDialog.ClickListener() {
            @Override
            public void onClick() {
                String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE};

                activity.requestPermissions(permissions, PERMISSION_CODE);
                bambooDialog.dismiss();
            }
        });
        bambooDialog.show();
        // Saved when the dialog is shown, so activeByDeviceId asks at most once per install and
        // afterwards activates without asking.
        activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean("RequestPermissions", true).apply();
    }

    /**
     * 广告投放归属
     */
    private void advertAttribute(String eventId, JSONHelper property) {
        // Purchases are deduplicated by cp_order_id in a "-"-joined list. For example, stored ""
        // plus "A1" saves "-A1", which splits to ["", "A1"]. A second "A1" then returns before any
        // reporting, while "B2" saves "-A1-B2". A missing or empty id skips the check.
        if ("PURCHASE".equals(eventId)) {
            String cpOrderId = property.getString("cp_order_id");
            if (cpOrderId != null && cpOrderId.length() > 0) {
                String orderIds = SPHelper.get("AdvertCPOrderId", "");
                if (orderIds.length() > 0) {
                    String[] ids = orderIds.split("-");
                    if (ids.length > 0) {
                        for (String id : ids) {
                            if (id.equals(cpOrderId)) {
                                return;
                            }
                        }
                    }
                }
                SPHelper.save("AdvertCPOrderId", orderIds + "-" + cpOrderId);
            }
        }

        // An exception from the backend is recorded as "exception" on the follow-up event. Only
        // PURCHASE, REGISTER_ACCOUNT and BAMBOO_ADDICTION produce a follow-up event.
        // ACCOUNT_LOGIN, REGISTER_ROLE and RETENTION2 reach the backend without one.
        if (bambooAttribution != null) {
            JSONHelper eventProperties = new JSONHelper();
            try {
                bambooAttribution.sendEvent(eventId, property);
            } catch (Exception e) {
                e.printStackTrace();
                eventProperties.put("exception", e.getMessage());
            }
            switch (eventId) {
                case "PURCHASE":
                    taEvent("sdk_attribution_purchase", eventProperties.jsonObject());
                    break;
                case "REGISTER_ACCOUNT":
                    taEvent("sdk_attribution_register", eventProperties.jsonObject());
                    break;
                case "BAMBOO_ADDICTION":
                    taEvent("sdk_attribution_addiction", eventProperties.jsonObject());
                    break;
            }
        }
        if (AdvertHelper.isApiAttribution()) {
            // The server event carries "money" only for PURCHASE, defaulting to 0. Every other
            // event is sent with amount 0.
            if (AppConfig.getInstance().getAdvertChannel().equals("api")) {
                int amount = 0;
                if (eventId.equals("PURCHASE")) {
                    amount = property.getInt("money", 0);
                }
                Network.advertEvent(eventId, amount);
            }
        }
    }

    private void syncServerTime() {
        if (mThinkingAnalytics == null) return;
        String deviceId = mThinkingAnalytics.getDeviceId();
        // Without ThinkingAnalytics or its device id there is nothing to sync, so the request is
        // skipped.
        if (deviceId.length() == 0) {
            return;
        }
        // A positive server_ms feeds taCalibrateTime, and a positive device_active_ms becomes the
        // device_active_time super property. Missing or zero values are skipped, and a failed
        // request is ignored.
        Network.syncServerTime(AppConfig.getInstance().getTaServerUrl(), deviceId, new HttpCallback() {
            @Override
            public void onSuccess(String res) {
                JSONHelper json = (new JSONHelper(res)).getJSONObject("data");
                long serverMS = json.getLong("server_ms", 0);
                long deviceActiveMs = json.getLong("device_active_ms", 0);
                if (serverMS > 0) {
                    taCalibrateTime(serverMS);
                }
                if (deviceActiveMs > 0) {
                    JSONHelper properties = new JSONHelper();
                    properties.put("device_active_time", TimeHelper.getTimeByUnixMs(deviceActiveMs));
                    setSuperProperties(properties.jsonObject());
                }
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    @Override
    public BBPresetProperties getBBPresetProperties() {
        BBPresetProperties bbProperties = new BBPresetProperties();
        // Without ThinkingAnalytics every field keeps its default, including the DeviceHelper and
        // PackageHelper values that need no analytics instance.
        if (mThinkingAnalytics != null) {
            TDPresetProperties props = mThinkingAnalytics.getPresetProperties();
            bbProperties.os = props.os;
            bbProperties.os_version = props.osVersion;
            bbProperties.device_id = props.deviceId;
            bbProperties.carrier = props.carrier;
            bbProperties.network_type = props.networkType;
            bbProperties.zone_offset = props.zoneOffset;
            bbProperties.distinct_id = mThinkingAnalytics.getDistinctId();
            bbProperties.bundle_id = props.bundleId;
            bbProperties.app_version = props.appVersion;
            bbProperties.system_language = props.systemLanguage;
            bbProperties.manufacture = props.manufacture;
            bbProperties.device_model = props.deviceModel;
            bbProperties.screen_width = props.screenWidth;
            bbProperties.screen_height = props.screenHeight;

            bbProperties.is_simulator = DeviceHelper.isSimulator(DeviceHelper.getCpuName()) ? 1 : 0;
            bbProperties.device_level = DeviceHelper.judgeDeviceLevel();
            bbProperties.total_space = DeviceHelper.queryStorage().totalSpace;
            bbProperties.total_memory = DeviceHelper.getTotalMemory();
            bbProperties.refresh_rate = DeviceHelper.getRefreshRate();
            bbProperties.app_version_code = PackageHelper.getAppVersionCode();
            bbProperties.cpu_name = DeviceHelper.getCpuName();
        }

        return bbProperties;
    }

    /**
     * 公共属性
     */
    @Override
    public void setSuperProperties(JSONObject properties) {
        // Same fan-out as the ta* methods below: each sink is skipped while null. Before
        // acceptAgreement, calls reach at most the Huawei sink, which init may already have
        // created.
        if (mThinkingAnalytics != null) {
            mThinkingAnalytics.setSuperProperties(properties);
        }
        if (huaweiAnalytics != null) {
            huaweiAnalytics.setSuperProperties(properties);
        }
    }

    /**
     * 时间同步
     */
    @Override
    public void taCalibrateTime(long millis) {
        // Calibrates only when time sync is enabled and the drift is beyond the configured
        // seconds. For example, with a 60 s threshold a device 30 s off is left alone, while one
        // 90 s off is calibrated.
        if (!AppConfig.getInstance().getIsTimeSync()) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        long diff = Math.abs(currentTime - millis);
        if (diff > AppConfig.getInstance().getTimeSyncSecond() * 1000) {
            Log.d(TAG, "time sync diff");
            if (mThinkingAnalytics != null) {
                ThinkingAnalyticsSDK.calibrateTime(millis);
            }
        }
    }

    /**
     * 用户登录id
     */
    @Override
    public void taLogin(String openID) {
        // Bugly errors are caught so that analytics login still happens. The device id comes from
        // DeviceInfo, which acceptAgreement fills.
        try {
            CrashReport.setUserId(openID);
            CrashReport.setDeviceId(appContext, DeviceInfo.getDeviceId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mThinkingAnalytics != null) {
            mThinkingAnalytics.login(openID);
        }
        if (huaweiAnalytics != null) {
            huaweiAnalytics.taLogin(openID);
        }
    }

    /**
     * 用户注销
     */
    @Override
    public void taLogout() {
        if (mThinkingAnalytics != null) {
            mThinkingAnalytics.logout();
        }
        if (huaweiAnalytics != null) {
            huaweiAnalytics.taLogout();
        }
    }

    /**
     * 数值类型属性设置，支持累加
     */
    @Override
    public void taUserAdd(JSONObject property) {
        if (mThinkingAnalytics != null) {
            mThinkingAnalytics.user_add(property);
        }
        if (huaweiAnalytics != null) {
            huaweiAnalytics.taUserAdd(property);
        }
    }

    /**
     * 用户属性设置
     */
    @Override
    public void taUserSet(JSONObject property) {
        if (mThinkingAnalytics != null) {
            mThinkingAnalytics.user_set(property);
        }
        if (huaweiAnalytics != null) {
            huaweiAnalytics.taUserSet(property);
        }
    }

    @Override
    public void taDeviceSet(JSONObject property) {
        // ThinkingAnalytics receives a plain user_set here, the same as taUserSet. Only the Huawei
        // sink gets a distinct device-set call.
        if (mThinkingAnalytics != null) {
            mThinkingAnalytics.user_set(property);
        }
        if (huaweiAnalytics != null) {
            huaweiAnalytics.taDeviceSet(property);
        }
    }

    /**
     * unSet属性设置
     */
    @Override
    public void taUserUnSet(String... keys) {
        if (mThinkingAnalytics != null) {
            mThinkingAnalytics.user_unset(keys);
        }
        if (huaweiAnalytics != null) {
            huaweiAnalytics.taUserUnSet(keys);
        }
    }

    /**
     * 删除用户
     */
    @Override
    public void taUserDelete() {
        if (mThinkingAnalytics != null) {
            mThinkingAnalytics.user_delete();
        }
        if (huaweiAnalytics != null) {
            huaweiAnalytics.taUserDelete();
        }
    }

    /**
     * 只设置一次的用户属性
     */
    @Override
    public void taUserSetOnce(JSONObject property) {
        if (mThinkingAnalytics != null) {
            mThinkingAnalytics.user_setOnce(property);
        }
        if (huaweiAnalytics != null) {
            huaweiAnalytics.taUserSetOnce(property);
        }
    }

    /**
     * 事件追踪
     */
    @Override
    public void taEvent(String eventName, JSONObject properties) {
        taEvent(eventName, properties, true);
    }

    /**
     * isCross is false for crossDayEvent's replays. Without it, each replay would call
     * crossDayEvent again before curEventDay is updated and replay again.
     */
    public void taEvent(String eventName, JSONObject properties, boolean isCross) {
        // Renamed before any other check, so the addiction rule and the switch below see
        // "tutorial_completion".
        if (eventName.equals("af_tutorial_completion")) {
            eventName = "tutorial_completion";
        }

        // Example rule: name "level_up", field "level", value "10". A level_up event with level
        // "10" fires BAMBOO_ADDICTION, one with "9" does not, and one without the field throws and
        // is caught.
        if (!addictionEventName.equals("")) {
            if (eventName.equals(addictionEventName)) {
                if (addictionFieldName.equals("")) {
                    advertAttribute("BAMBOO_ADDICTION", new JSONHelper(properties));
                } else {
                    try {
                        String value = properties.getString(addictionFieldName);
                        if (value.equals(addictionFieldValue)) {
                            advertAttribute("BAMBOO_ADDICTION", new JSONHelper(properties));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (isCross) {
            sendCrossEvent(eventName, properties);
        }

        if (huaweiAnalytics != null) {
            huaweiAnalytics.taEvent(eventName, properties);
        }

        String role_id = "";
        String server_id = "";
        String role_level = "";
        // Role fields are read in order for any bamboo_role_ event. If role_id is missing,
        // getString throws first, so server_id and role_level also stay empty.
        if (eventName.contains("bamboo_role_")) {
            try {
                role_id = properties.getString("role_id");
                server_id = properties.getString("server_id");
                role_level = properties.getString("role_level");

                CrashReport.setSdkExtraData(appContext, "role_id", role_id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        switch (eventName) {
            case "bamboo_account_register":
                advertAttribute("REGISTER_ACCOUNT", new JSONHelper(properties));
                break;
            case "bamboo_account_login":
                // optString yields an empty string when open_id is absent. Retention is then
                // counted under the empty id.
                String open_id = properties.optString("open_id");

                advertAttribute("ACCOUNT_LOGIN", (new JSONHelper()).put("user_id", open_id));
                CrashReport.setSdkExtraData(appContext, "open_id", open_id);
                // Needs notification, which acceptAgreement creates. A missing plat_user_id skips
                // only that one user-info call.
                notification.setUserInfo(appContext, "ACCOUNT_OPEN_ID", open_id);
                try {
                    String plat_user_id = properties.getString("plat_user_id");
                    notification.setUserInfo(appContext,"ACCOUNT_SDK_UID", plat_user_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                tickRetention(open_id);
                break;
            case "bamboo_role_create":
                JSONHelper roleProperties = new JSONHelper();
                roleProperties.put("user_os", "Android");
                roleProperties.put("server_id", server_id);
                taUserSetOnce(roleProperties.jsonObject());
                advertAttribute("REGISTER_ROLE", new JSONHelper(properties));
                break;
            case "bamboo_role_enter":
                JSONHelper enterProperties = new JSONHelper();
                enterProperties.put("role_level", role_level);
                taUserSet(enterProperties.jsonObject());
                // Passing null makes roleSetOnce read the match stored by sendActivateApp.
                roleSetOnce(null);
                notification.setUserInfo(appContext, "ACCOUNT_ROLE", role_id);
                break;
            case "bamboo_pay_success":
                advertAttribute("PURCHASE", new JSONHelper(properties));
                break;
            case "retention2":
                advertAttribute("RETENTION2", new JSONHelper(properties));
                break;
            case "bamboo_addiction":
                advertAttribute("BAMBOO_ADDICTION", new JSONHelper(properties));
                break;
        }

        // Tracking happens last. Follow-up events such as sdk_attribution_purchase are therefore
        // tracked before the event that caused them. bamboo_device_first uses ThinkingAnalytics'
        // first-event type.
        if (mThinkingAnalytics != null) {
            if ("bamboo_device_first".equals(eventName)) {
                mThinkingAnalytics.track(new TDFirstEvent(eventName, properties));
            } else {
                mThinkingAnalytics.track(eventName, properties);
            }
        }
    }

    /**
     * With a non-empty stored match, its ads_* ids become one-time user properties. Without one,
     * and outside API attribution, the configured source channel and ad position are used instead.
     * Otherwise nothing is set.
     */
    private void roleSetOnce(JSONHelper advertPackage) {
        if (advertPackage == null) {
            SharedPreferences sp = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            String match = sp.getString("advert_match", "");
            advertPackage = new JSONHelper(match);
        }
        if (advertPackage.notEmpty()) {
            String ads_source = advertPackage.getString("ads_source");
            String ads_account_id = advertPackage.getString("ads_account_id");
            String ads_project_id = advertPackage.getString("ads_project_id");
            String ads_promotion_id = advertPackage.getString("ads_promotion_id");
            JSONHelper adsProperties = new JSONHelper();
            adsProperties.put("ads_os", 0);
            adsProperties.put("ads_source", ads_source);
            adsProperties.put("ads_account_id", ads_account_id);
            adsProperties.put("ads_project_id", ads_project_id);
            adsProperties.put("ads_promotion_id", ads_promotion_id);
            taUserSetOnce(adsProperties.jsonObject());
        } else if (!AppConfig.getInstance().isApiAttribution()) {
            JSONHelper properties = new JSONHelper();
            properties.put("ads_source", AppConfig.getInstance().getSourceChannel());
            properties.put("ads_promotion_id", AppConfig.getInstance().getAdPosition());
            taUserSetOnce(properties.jsonObject());

        }
    }

    @Override
    public void timeEvent(String eventName) {
        if (mThinkingAnalytics != null) {
            mThinkingAnalytics.timeEvent(eventName);
        }
        if (huaweiAnalytics != null) {
            huaweiAnalytics.timeEvent(eventName);
        }
    }

    private void sendDeviceOaid(Context appContext, String oaid) {
        // Empty ids are ignored. Once an id is stored, activeByDeviceId skips the lookup on later
        // setups.
        if (oaid.equals("")) {
            return;
        }
        SharedPreferences sp = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putString("oaid", oaid).apply();
        JSONHelper properties = new JSONHelper();
        properties.put("oaid", oaid);
        taEvent("bamboo_device_oaid", properties.jsonObject());
    }

    private void sendActivateApp(Context context) {
        // 尚未匹配过时，向服务器匹配投放信息
        final SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // The match is asked for only until a response with code 0 arrives. A failure or a
        // non-zero code leaves the flag unset, so the next activation retries. Every path ends in
        // sendDeviceEvent.
        boolean apiAttribute = sp.getBoolean("api_attribute", false);
        if (!apiAttribute) {
            Network.advertMatch(packageAdPosition, new HttpCallback() {
                @Override
                public void onSuccess(String res) {
                    Log.d(TAG, "advert math success " + res);
                    JSONHelper jsonRes = new JSONHelper(res);
                    int errorCode = jsonRes.getInt("code", -1);
                    if (errorCode == 0) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean("api_attribute", true);
                        JSONHelper data = jsonRes.getJSONObject("data");
                        int click_id = data.getInt("click_id", 0);

                        // A successful response whose click_id is 0 still sets api_attribute, so
                        // that install is never matched again and no advert_match is stored.
                        if (click_id != 0) {
                            String sourceChannel = data.getString("source_channel");
                            String packageName = data.getString("package_name");
                            // An empty server source channel falls back to the configured one
                            // before saveFirstChannel.
                            if (sourceChannel.equals("")) {
                                sourceChannel = AppConfig.getInstance().getSourceChannel();
                            }
                            AppConfig.getInstance().saveFirstChannel(sourceChannel, "", packageName);
                            editor.putString("advert_match", data.toString());

                            roleSetOnce(data);
                        }
                        editor.apply();
                    } else {
                        Log.e(TAG, "match error");
                    }
                    sendDeviceEvent(context);
                }

                @Override
                public void onFail(int code, String message) {
                    sendDeviceEvent(context);
                }
            });
        } else {
            sendDeviceEvent(context);
        }
    }

    private void sendDeviceEvent(Context appContext) {
        // Unlike the first-launch events, this event is sent on every call for cloud full
        // packages.
        if ("CloudFullPackage".equals(AppConfig.getInstance().getPackageType())) {
            taEvent("bamboo_cloud_full_package", new JSONObject());
        }
        sendFirstEvent(appContext);
    }

    private void sendFirstEvent(Context appContext) {
        final SharedPreferences sp = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // The first run sends bamboo_device_first and bamboo_device_add. The second run sends a
        // device-level retention2 with no open_id. Later runs send nothing. Both retention2
        // sources reach the RETENTION2 attribution through taEvent.
        boolean isFirst = sp.getBoolean("first_start", true);
        if (isFirst) {
            sp.edit().putBoolean("first_start", false).apply();
            taEvent("bamboo_device_first", new JSONObject());
            taEvent("bamboo_device_add", new JSONObject());
        } else {
            isFirst = sp.getBoolean("retention2", true);
            if (isFirst) {
                sp.edit().putBoolean("retention2", false).apply();
                taEvent("retention2", new JSONObject());
            }
        }
    }

    /**
     * 留存统计
     */
    private void tickRetention(String openId) {
        // incrementDay returns 0 when this id was already counted today, and only days 2, 3 and 7
        // produce events.
        if (appContext == null) return;

        int day = incrementDay(appContext, openId);
        JSONHelper properties = new JSONHelper();
        properties.put("open_id", openId);
        if (day == 2) {
            taEvent("retention2", properties.jsonObject());
        } else if (day == 3) {
            taEvent("retention3", properties.jsonObject());
        } else if (day == 7) {
            taEvent("retention7", properties.jsonObject());
        }
    }

    private void sendCrossEvent(String eventName, JSONObject properties) {
        // Login and role-enter events store their properties and mark today as done. Every other
        // event may trigger the replay.
        if (eventName.equals("bamboo_account_login") || eventName.equals("bamboo_role_enter")) {
            eventMap.put(eventName, properties);
            setCrossDay();
        } else {
            crossDayEvent();
        }
    }

    private void crossDayEvent() {
        if (appContext == null) return;

        if (timeZone == null) {
            String timeZoneId = AppConfig.getInstance().getRenralixTimeZone();
            timeZone = TimeZone.getTimeZone(timeZoneId);
        }
        String day = TimeHelper.getDateByTimeZone(timeZone);

        // Replay needs three things: a day that differs from curEventDay, an hour of "00" in the
        // configured zone, and a stored event_day that is not today. For example, after a login at
        // 23:50 on day D, an event at 00:10 on D+1 replays the login. If the first event on D+1
        // comes at 01:00, nothing replays that day.
        if (curEventDay != null && curEventDay.equals(day)) {
            return;  //没有跨天，不做处理
        }

        String hour = TimeHelper.getHourByTimeZone(timeZone);
        if (!hour.equals("00")) {
            //不处于零点时，不做处理
            return;
        }

        SharedPreferences sp = appContext.getSharedPreferences("cross_day", Context.MODE_PRIVATE);
        String event_day = sp.getString("event_day", "");
        if (event_day.equals(day)) {
            return;
        }
        Log.d(TAG, "send cross data:" + day + " " + event_day);

        for (Map.Entry<String, JSONObject> entry : eventMap.entrySet()) {
            taEvent(entry.getKey(), entry.getValue(), false);
        }
        // ta_app_start follows the replayed events, and both day markers are updated afterwards.
        taEvent("ta_app_start", new JSONObject(), false);
        sp.edit().putString("event_day", day).apply();
        curEventDay = day;
    }

    /**
     * Marks today as done in both preferences and memory, which stops crossDayEvent from replaying
     * until the date changes.
     */
    private void setCrossDay() {
        if (appContext == null) return;

        if (timeZone == null) {
            String timeZoneId = AppConfig.getInstance().getRenralixTimeZone();
            timeZone = TimeZone.getTimeZone(timeZoneId);
        }

        SharedPreferences sp = appContext.getSharedPreferences("cross_day", Context.MODE_PRIVATE);
        String day = TimeHelper.getDateByTimeZone(timeZone);
        sp.edit().putString("event_day", day).apply();
        curEventDay = day;
    }

    /**
     * 用户登录天数累加
     *
     * @return 累计天数，当天已记录时为0
     */
    private int incrementDay(Context context, String id) {
        // Each id gets its own preferences file, which holds the running day count and the day
        // start last counted.
        SharedPreferences sp = context.getSharedPreferences("login_day:" + id, Context.MODE_PRIVATE);
        int day = sp.getInt("day", 0);
        long prevTime = sp.getLong("time", 0);
        long time = System.currentTimeMillis() / 1000;
        // 取UTC+8当天零点的秒数
        time = time - (time + 28800) % 86400;

        boolean putTime = false;
        if (prevTime == 0) {
            day = 1;
            putTime = true;
        } else if (time != prevTime) {
            // Elapsed calendar days are added, so the count follows days since first login rather
            // than number of logins. For example, logins on day 1, day 2 and day 4 give 1, 2 and
            // 4, and day 3 is never reported. An earlier clock date lowers the count.
            day += (time - prevTime) / 86400;
            putTime = true;
        }

        if (putTime) {
            sp.edit().putInt("day", day).apply();
            sp.edit().putLong("time", time).apply();
            Log.d(TAG, "login day:" + day + " time:" + time);
            return day;
        }

        return 0;
    }
}
