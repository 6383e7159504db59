/*
 * Gathers device and app facts once, when the object is built, and keeps the per-user state that
 * goes on events: account id, distinct id, clock offset and super properties, with the account id
 * and super properties kept in SPFStorage. The constructor restores the stored account id and
 * super properties. initParams then takes the distinct id and merges the remaining init properties
 * in. getMessage builds each outgoing event by combining the preset properties, the super
 * properties and the caller's properties under a header with type, ids, time and uuid. Login,
 * logout and the super-property setters change the shared state that every later getMessage call
 * reads.
 */
package com.mibelix.analytics;

import android.graphics.Point;
import android.util.Log;

import com.mibelix.analytics.storage.SPFStorage;
import com.selteto.common.Common;
import com.selteto.common.helper.DeviceHelper;
import com.selteto.common.helper.PackageHelper;
import com.selteto.common.helper.TimeHelper;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BAPresetProperties {
    private static final String TAG = "BamBooAnalyticsSDK";

    /**
     * volatile so the double-checked locking in shareInstance never hands out a partly built
     * instance.
     */
    private static volatile BAPresetProperties instance;
    /**
     * Offset in milliseconds, device clock minus server clock; at the default 0 the device clock
     * is used unchanged.
     */
    private long timeDiff = 0;
    private boolean isLogDebug = false;
    /**
     * Storage key for the super properties, saved as a JSON string.
     */
    private String SuperPropertiesName = "super_properties";

    // 预置字段
    private final String os;
    private final String sub_os;
    private final String bundleId;
    private final String androidId;
    private final String appVersion;
    private final int appVersionCode;
    private final String osVersion;
    private final String systemLanguage;
    private final String manufacturer;
    private final String deviceBrand;
    private final String deviceModel;
    private final String networkType;
    private final int zoneOffset;
    private final int screenWidth;
    private final int screenHeight;

    private final String cpuName;
    private final int isSimulator;
    private final String carrier;
    private final int totalSpace;
    private final int availableSpace;
    private final int totalMemory;
    private final int availableMemory;
    private final int deviceLevel;
    private final int cpuCore;
    private final int cpuFreq;
    private final int refreshRate;
    private final String openGLESVersion;

    /**
     * Loaded from storage at construction; when it is empty, getMessage leaves #account_id out.
     */
    private String accountId;
    /**
     * Empty until initParams finds a ta_distinct_id key; getMessage sends it as #distinct_id.
     */
    private String taDistinctId;

    // 超级属性
    private JSONObject superProperties;

    public static BAPresetProperties shareInstance() {
        if (instance == null) {
            synchronized (BAPresetProperties.class) {
                if (instance == null) {
                    instance = new BAPresetProperties();
                }
            }
        }
        return instance;
    }

    public void setIsLogDebug(boolean isLogDebug) {
        this.isLogDebug = isLogDebug;
    }

    /**
     * 初始化预置属性
     */
    public BAPresetProperties() {
        this.os = "Android";
        if (DeviceHelper.isHarmonyOS()) {
            this.sub_os = "HarmonyOS";
        } else {
            // For example, a manufacturer of "Xiaomi" gives "xiaomi"; HarmonyOS devices get the
            // fixed name instead.
            this.sub_os = DeviceHelper.getManufacturer().toLowerCase();
        }
        this.bundleId = PackageHelper.getPackageName();
        this.androidId = Common.get().getDeviceId();
        this.appVersion = PackageHelper.getAppVersion();
        this.appVersionCode = PackageHelper.getAppVersionCode();
        this.osVersion = DeviceHelper.getAndroidVersion();
        this.systemLanguage = DeviceHelper.getLanguage();
        this.manufacturer = DeviceHelper.getManufacturer();
        this.deviceBrand = DeviceHelper.getBrand();
        this.deviceModel = DeviceHelper.getDeviceModel();
        this.networkType = DeviceHelper.getNetworkState();
        this.zoneOffset = TimeHelper.getZoneOffset();
        DeviceHelper.StorageInfo storageInfo = DeviceHelper.queryStorage();
        // 屏幕高、宽
        Point point = DeviceHelper.getDisplaySize();
        this.screenWidth = point.x;
        this.screenHeight = point.y;
        this.cpuName = DeviceHelper.getCpuName();
        // Kept as 1 or 0 rather than a boolean, and sent that way as zz_is_simulator.
        this.isSimulator = (DeviceHelper.isSimulator(cpuName)) ? 1 : 0;
        this.carrier = DeviceHelper.getNetworkOperatorName();
        //检测并构建存储卡信息

        this.totalSpace = storageInfo.totalSpace;
        this.availableSpace = storageInfo.availableSpace;
        //检测并构建内存信息

        this.totalMemory = DeviceHelper.getTotalMemory();
        this.availableMemory = DeviceHelper.getAvailMemory();
        this.deviceLevel = DeviceHelper.judgeDeviceLevel();
        this.cpuCore = DeviceHelper.getNumberOfCPUCores();
        this.cpuFreq = DeviceHelper.getCPUMaxFreq();
        this.refreshRate = DeviceHelper.getRefreshRate();
        this.openGLESVersion = DeviceHelper.getGLESVersion();

        this.accountId = SPFStorage.getValue(SPFStorage.KEY_ACCOUNT_ID);
        this.taDistinctId = "";

        // 缓存的自定义超级属性
        String superPropertiesString = SPFStorage.getValue(SuperPropertiesName);
        // Restored only when the stored string is non-empty; if the JSON is malformed, the
        // exception is printed and superProperties stays null.
        if (!superPropertiesString.equals("")) {
            try {
                this.superProperties = new JSONObject(superPropertiesString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes ta_distinct_id from the caller's own object before merging, so it becomes the
     * distinct id and not a super property. Every other key goes through setSuperProperties and is
     * therefore persisted too.
     */
    public void initParams(JSONObject properties) {
        try {
            if (properties.has("ta_distinct_id")) {
                this.taDistinctId = properties.getString("ta_distinct_id");
                properties.remove("ta_distinct_id");
            }
            // 设置传入的自定义超级属性
            setSuperProperties(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回预置属性的简洁版
     */
    public JSONObject getPresetProperties() {
        return getPresetProperties(false);
    }

    /**
     * 返回预置属性的完整版带fullData参数
     */
    public JSONObject getPresetProperties(boolean hasFullData) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("#bundle_id", bundleId);
            properties.put("#app_version", appVersion);
            properties.put("#os", os);
            properties.put("#lib", os);
            properties.put("#os_version", osVersion);
            properties.put("#system_language", systemLanguage);
            properties.put("#manufacturer", manufacturer);
            properties.put("#device_model", deviceModel);
            properties.put("#network_type", networkType);
            properties.put("#zone_offset", zoneOffset);
            properties.put("#screen_width", screenWidth);
            properties.put("#screen_height", screenHeight);
            properties.put("#carrier", carrier);
            properties.put("#device_id", androidId);
            properties.put("device_brand", deviceBrand);
            properties.put("zz_is_simulator", isSimulator);
            properties.put("zz_device_level", deviceLevel);
            properties.put("zz_sub_os", sub_os);
            if (hasFullData) {
                properties.put("zz_app_version_code", appVersionCode);
                properties.put("zz_refresh_rate", refreshRate);
                properties.put("zz_opengles_version", openGLESVersion);
                properties.put("zz_cpu_name", cpuName);
                properties.put("zz_cpu_core", cpuCore);
                properties.put("cpu_freq", cpuFreq);
                properties.put("zz_total_mem", totalMemory);
                properties.put("zz_available_mem", availableMemory);
                properties.put("zz_total_space", totalSpace);
                properties.put("zz_available_space", availableSpace);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return properties;
    }

    public void setTimeDiff(long diff) {
        this.timeDiff = diff;
    }

    /**
     * 返回设置的超级表现属性
     * @return 超级表现属性
     */
    public JSONObject getSuperProperties() {
        return superProperties;
    }

    /**
     * 返回DistinctId
     * @return DistinctId
     */
    public String getDistinctId() {
        return this.taDistinctId;
    }

    /**
     * 设置accountId
     * @param accountId accountId
     */
    public void setAccountId(String accountId) {
        SPFStorage.saveValue(SPFStorage.KEY_ACCOUNT_ID, accountId);
        this.accountId = accountId;
    }

    /**
     * 设置自定义超级属性
     *
     * @param superProperties superProperties
     */
    public void setSuperProperties(JSONObject superProperties) {
        // The first call stores a top-level copy, so adding or removing keys on the caller's
        // object later does not change the stored set. Later calls merge with overwrite, so a
        // newer value replaces an older one under the same key.
        if (this.superProperties == null) {
            this.superProperties = shallowCopy(superProperties);
        } else {
            // 已有30个及以上属性时不再合并
            if (this.superProperties.length() < 30) {
                mergeProperties(this.superProperties, superProperties, true);
            }
        }

        // 缓存设置的超级属性
        SPFStorage.saveValue(SuperPropertiesName, this.superProperties.toString());
    }

    /**
     * 超级属性清空
     */
    public void clearSuperProperties() {
        // Clears both the in-memory copy and the stored one, so a later restart does not restore
        // them.
        this.superProperties = null;
        SPFStorage.delValue(SuperPropertiesName);
    }

    /**
     * logout时删除缓存数据
     */
    public void logout() {
        // The distinct id and time offset are kept; only the account and super properties are
        // dropped.
        this.accountId = "";
        SPFStorage.delValue(SPFStorage.KEY_ACCOUNT_ID);
        clearSuperProperties();
    }

    /**
     * 返回完整消息体
     */
    public JSONObject getMessage(String eventName, JSONObject properties) {

        // A null argument becomes an empty object, so the merge steps and the final put always
        // have an object to work on.
        if (properties == null) {
            properties = new JSONObject();
        }

        JSONObject presetProperties;
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonData = new JSONObject();
        try {
            // 拼事件名数据,以及自定义属性数据
            switch (eventName) {
                // User operations use the event name as #type and get no #event_name; their
                // properties are sent exactly as given, with no preset or super properties added.
                case "user_set":
                case "user_set_once":
                case "user_add":

                    jsonData.put("#type", eventName);
                    break;
                default:
                    // Only the device-info event carries the full preset set, including the CPU,
                    // memory and storage fields.
                    if (eventName.equals("ba_app_device")) {
                        presetProperties = getPresetProperties(true);
                    } else {
                        presetProperties = getPresetProperties();
                    }

                    // 已有的键不被后合并的属性覆盖
                    if (this.superProperties != null) {
                        // Because the merge keeps existing keys, preset keys win over super
                        // properties, and super properties win over the event's own properties.
                        // For example, super {"level":1} with event {"level":2} sends level 1. The
                        // target is the fresh preset object, so neither superProperties nor the
                        // caller's object is modified.
                        properties = mergeProperties(mergeProperties(presetProperties, this.superProperties, false), properties, false);
                    } else {
                        properties = mergeProperties(presetProperties, properties, false);
                    }
                    jsonData.put("#type", "track");
                    jsonData.put("#event_name", eventName);
                    break;
            }

            if (!accountId.equals("")) {
                jsonData.put("#account_id", accountId);
            }

            // Always present, as an empty string if initParams never supplied one.
            jsonData.put("#distinct_id", taDistinctId);

            // 添加通过服务器获取的时间差，使用现在时间戳减去该时间差
            jsonData.put("#time", TimeHelper.getTimeByDiff(this.timeDiff));
            jsonData.put("#uuid", TimeHelper.makeMessageId());

            jsonData.put("properties", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a JSONException occurred above, the partly filled object is still returned.
        jsonObject = jsonData;

        if (this.isLogDebug) {
            try {
                // toString(1) prints the JSON indented by one space per level, for readability in
                // the debug log.
                Log.d(TAG, jsonObject.toString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonObject;
    }

    /**
     * Changes and returns oriProperties itself. With cover true, incoming values overwrite
     * existing ones; with false, only keys not already present are added. If an exception occurs,
     * the keys copied so far stay in place.
     */
    private JSONObject mergeProperties(JSONObject oriProperties, JSONObject additionProperties, boolean cover) {
        try {
            Iterator<String> it = additionProperties.keys();
            while (it.hasNext()) {
                String key = it.next();
                if (cover) {
                    oriProperties.put(key, additionProperties.get(key));
                } else {
                    if (!oriProperties.has(key)) {
                        oriProperties.put(key, additionProperties.get(key));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return oriProperties;
    }

    /**
     * Copies top-level keys only; nested JSONObject or JSONArray values are shared with the
     * source.
     */
    private JSONObject shallowCopy(JSONObject oriProp) {
        JSONObject properties = new JSONObject();
        try {
            Iterator<String> it = oriProp.keys();
            while (it.hasNext()) {
                String key = it.next();
                properties.put(key, oriProp.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return properties;
    }

}
