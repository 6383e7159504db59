// Stand-in for ThinkingAnalytics' client: ids, super and user properties and the tracked events, kept in the process.
package cn.thinkingdata.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingAnalyticsSDK {
    private static final String TAG = "ThinkingAnalyticsSDK";
    private static final Map<String, ThinkingAnalyticsSDK> sInstances = new HashMap<>();
    /** Server time minus device time, from calibrateTime. */
    private static volatile long sTimeOffset;

    public enum AutoTrackEventType {
        APP_INSTALL,
        APP_START,
        APP_END
    }

    private final TDConfig mConfig;
    private final SharedPreferences mPrefs;
    private final String mDeviceId;
    private final String mDistinctId;
    private String mAccountId = "";
    private final JSONObject mSuperProperties = new JSONObject();
    private JSONObject mUserProperties = new JSONObject();
    private final List<JSONObject> mEvents = new ArrayList<>();
    private final Map<String, Long> mTimedEvents = new HashMap<>();

    private ThinkingAnalyticsSDK(TDConfig config) {
        mConfig = config;
        mPrefs = config.mContext.getSharedPreferences(TAG + "_" + config.mAppId, Context.MODE_PRIVATE);
        String androidId = Settings.Secure.getString(config.mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        mDeviceId = TextUtils.isEmpty(androidId) ? savedId("device_id") : androidId;
        mDistinctId = savedId("distinct_id");
    }

    /**
     * One instance per app id and application; a new application (a new process) gets a new one.
     */
    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK sdk = sInstances.get(config.mAppId);
        if (sdk == null || sdk.mConfig.mContext != config.mContext) {
            sdk = new ThinkingAnalyticsSDK(config);
            sInstances.put(config.mAppId, sdk);
        }
        return sdk;
    }

    /** Later events carry the server's time. */
    public static void calibrateTime(long timestamp) {
        sTimeOffset = timestamp - System.currentTimeMillis();
    }

    private String savedId(String key) {
        String id = mPrefs.getString(key, "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            mPrefs.edit().putString(key, id).apply();
        }
        return id;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDistinctId() {
        return mDistinctId;
    }

    public TDPresetProperties getPresetProperties() {
        return new TDPresetProperties(mConfig.mContext, mDeviceId);
    }

    /**
     * Install is tracked once per device, start now and at each return to the foreground, end when
     * the last activity stops (the caller is taken to be in the foreground already).
     */
    public void enableAutoTrack(List<AutoTrackEventType> types) {
        if (types.contains(AutoTrackEventType.APP_INSTALL)) {
            track(new TDFirstEvent("ta_app_install", null));
        }
        if (types.contains(AutoTrackEventType.APP_START)) {
            track("ta_app_start", null);
        }
        ((Application) mConfig.mContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private int mStarted = 1;

            @Override
            public void onActivityStarted(Activity activity) {
                if (mStarted++ == 0 && types.contains(AutoTrackEventType.APP_START)) {
                    track("ta_app_start", null);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (--mStarted == 0 && types.contains(AutoTrackEventType.APP_END)) {
                    track("ta_app_end", null);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public synchronized void setSuperProperties(JSONObject properties) {
        merge(mSuperProperties, properties, true);
    }

    public synchronized void login(String accountId) {
        mAccountId = accountId;
    }

    public synchronized void logout() {
        mAccountId = "";
    }

    public synchronized void timeEvent(String eventName) {
        mTimedEvents.put(eventName, System.currentTimeMillis());
    }

    public void track(String eventName, JSONObject properties) {
        record("track", eventName, properties);
    }

    /** Recorded only the first time on this device, checked by the device id. */
    public void track(TDFirstEvent event) {
        String key = "first_" + event.mEventName;
        synchronized (this) {
            if (mPrefs.getBoolean(key, false)) {
                return;
            }
            mPrefs.edit().putBoolean(key, true).apply();
        }
        JSONObject recorded = record("track_first", event.mEventName, event.mProperties);
        try {
            recorded.put("#first_check_id", mDeviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * User property calls only change the local map in this stub, and none of them adds to
     * mEvents; the real SDK instead sends each user_ call to the server as an event of its own
     * type.
     */
    public synchronized void user_set(JSONObject properties) {
        merge(mUserProperties, properties, true);
    }

    public synchronized void user_setOnce(JSONObject properties) {
        merge(mUserProperties, properties, false);
    }

    /** Adds each number to the user's current value (0 when unset). */
    public synchronized void user_add(JSONObject properties) {
        Iterator<String> keys = properties.keys();
        try {
            while (keys.hasNext()) {
                String key = keys.next();
                double sum = mUserProperties.optDouble(key, 0) + properties.getDouble(key);
                mUserProperties.put(key, sum == Math.rint(sum) ? (Object) (long) sum : sum);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public synchronized void user_unset(String... keys) {
        for (String key : keys) {
            mUserProperties.remove(key);
        }
    }

    public synchronized void user_delete() {
        mUserProperties = new JSONObject();
    }

    /** The events tracked so far, oldest first. */
    public synchronized List<JSONObject> getEvents() {
        return new ArrayList<>(mEvents);
    }

    public synchronized JSONObject getUserProperties() {
        return merge(new JSONObject(), mUserProperties, true);
    }

    /**
     * Properties are the device's preset ones, then super properties, then the event's own; a timed
     * event also gets #duration in seconds.
     */
    private synchronized JSONObject record(String type, String eventName, JSONObject properties) {
        JSONObject props = merge(merge(getPresetProperties().toEventProperties(), mSuperProperties, true), properties, true);
        JSONObject event = new JSONObject();
        try {
            Long start = mTimedEvents.remove(eventName);
            if (start != null) {
                props.put("#duration", (System.currentTimeMillis() - start) / 1000.0);
            }
            event.put("#type", type).put("#event_name", eventName).put("#time", System.currentTimeMillis() + sTimeOffset)
                    .put("#distinct_id", mDistinctId).put("properties", props);
            if (!mAccountId.isEmpty()) {
                event.put("#account_id", mAccountId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Events only collect in this in-memory list, plus a log line in DEBUG mode, and nothing
        // is sent to mServerUrl, unlike the real SDK, which uploads tracked events to the
        // configured server.
        mEvents.add(event);
        if (mConfig.mMode == TDConfig.ModeEnum.DEBUG) {
            Log.d(TAG, event.toString());
        }
        return event;
    }

    private static JSONObject merge(JSONObject to, JSONObject from, boolean cover) {
        if (from == null) {
            return to;
        }
        Iterator<String> keys = from.keys();
        try {
            while (keys.hasNext()) {
                String key = keys.next();
                if (cover || !to.has(key)) {
                    to.put(key, from.get(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return to;
    }
}
