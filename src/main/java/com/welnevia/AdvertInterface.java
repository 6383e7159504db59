/*
 * Declares what Sdk drives through Advert: hooks for the application stages, init with a result
 * listener, attribution steps, agreement acceptance, and analytics calls that set user, device and
 * super properties and record events.
 */
package com.welnevia;

import android.app.Activity;
import android.content.Context;

import com.selteto.common.WelneViaListener;
import com.welnevia.listener.AdvertListener;
import com.welnevia.listener.FCMNotificationListener;
import com.welnevia.model.BBPresetProperties;

import org.json.JSONObject;

/**
 * 归因与TA统计
 */
public interface AdvertInterface {
    /**
     * Sdk passes a listener that receives keyed results, among them the Referrer properties.
     */
    void applicationCreate(Context context, AdvertListener listener);

    void attachBaseContext(Context context);

    void init(Context context, WelneViaListener<Void> listener);

    void setFCMNotificationListener(FCMNotificationListener listener);

    void initAttribution(Activity activity);

    void activeAttribution(Activity activity);

    /**
     * Sdk moves this listener's results to the main thread, so an implementation may answer from
     * any thread.
     */
    void acceptAgreement(Activity activity, WelneViaListener<Void> listener);

    BBPresetProperties getBBPresetProperties();

    void setSuperProperties(JSONObject properties);

    void taCalibrateTime(long millis);

    void taLogin(String openID);

    void taLogout();

    void taUserAdd(JSONObject property);

    void taUserSet(JSONObject property);

    void taDeviceSet(JSONObject property);

    void taUserUnSet(String... keys);

    void taUserDelete();

    void taUserSetOnce(JSONObject property);

    void taEvent(String eventName, JSONObject properties);

    void timeEvent(String eventName);
}
