/*
 * Robolectric tests that start the analytics SDK the way Sdk does, then inspect what the stub
 * Backend recorded at /clientLog/report. They check event fields and properties, preset device
 * facts, timed events and user calls. They also check the cache refill after a failed upload, the
 * ten-event batch limit, and when events held in the foreground are sent, including after a
 * restart. Helpers poll the recorded batches until a named event appears, and read the EventCache
 * on its own thread to know that queued work is done.
 */
package com.mibelix.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Looper;

import com.mibelix.analytics.storage.EventCache;
import com.mibelix.game.SdkTestSupport;
import com.selteto.common.AppConfig;
import com.selteto.common.Common;
import com.welnevia.advert.AdvertHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import stub.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class BamBooAnalyticsSDKTest extends SdkTestSupport {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Starts the analytics as Sdk does with Advert's "Referrer" properties. */
    private BamBooAnalyticsSDK init() throws JSONException {
        // The JSON stands for Advert's Referrer result: ta_distinct_id becomes each event's
        // #distinct_id and media_source a property, as the first test checks.
        return AdvertHelper.initBamBooAnalyticsSDK(app, new JSONObject("{\"ta_distinct_id\":\"ta-1\",\"media_source\":\"shop\"}"));
    }

    @Test
    public void trackSendsGzipBatchWithPresetSuperPropertiesAndAccount() throws Exception {
        BamBooAnalyticsSDK ba = init();
        ba.setSuperProperties(new JSONObject("{\"vip\":3}"));
        ba.login("u-1");
        ba.track("level_up", new JSONObject("{\"level\":5}"));
        JSONObject event = awaitEvent("level_up");
        // The first report request carries the gzip content type and the appKey parameter.
        Backend.Request request = Backend.requests("/clientLog/report").get(0);
        assertEquals("application/gzip", request.header("Content-type"));
        assertEquals(AppConfig.getInstance().getBaAppKey(), request.param("appKey"));
        assertEquals("track", event.getString("#type"));
        assertEquals("ta-1", event.getString("#distinct_id"));
        assertEquals("u-1", event.getString("#account_id"));
        assertTrue(event.has("#time") && event.has("#uuid"));
        JSONObject properties = event.getJSONObject("properties");
        assertEquals(5, properties.getInt("level"));
        assertEquals(3, properties.getInt("vip"));
        assertEquals("shop", properties.getString("media_source"));
        assertEquals("Android", properties.getString("#os"));
        assertEquals(Common.get().getDeviceId(), properties.opt("#device_id"));
        // ta_distinct_id is used for #distinct_id, not copied into properties.
        assertFalse(properties.has("ta_distinct_id"));

        // Logout clears both the account id and the super properties set before login, while the
        // distinct id from the referrer stays.
        ba.logout();
        ba.track("after_logout");
        event = awaitEvent("after_logout");
        assertFalse(event.has("#account_id"));
        assertFalse(event.getJSONObject("properties").has("vip"));
        assertEquals("ta-1", event.getString("#distinct_id"));
    }

    /** 360x640 dp at xxhdpi: the screen is 1080x1920 pixels. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void presetPropertiesCarryTheDeviceFacts() throws Exception {
        ShadowBuild.setManufacturer("Maker");
        ShadowBuild.setModel("M-1");
        JSONObject properties = BAPresetProperties.shareInstance().getPresetProperties(true);
        assertEquals("1080 1920", properties.getInt("#screen_width") + " " + properties.getInt("#screen_height"));
        // 1.0.0 and 1 are the test app's version name and code.
        assertEquals("1.0.0 1", properties.getString("#app_version") + " " + properties.getInt("zz_app_version_code"));
        assertEquals(app.getPackageName(), properties.getString("#bundle_id"));
        // zz_sub_os is the manufacturer in lower case: Maker gives maker.
        assertEquals("Maker M-1 maker", String.join(" ", properties.getString("#manufacturer"),
                properties.getString("#device_model"), properties.getString("zz_sub_os")));
        assertEquals(Build.VERSION.RELEASE, properties.getString("#os_version"));
        assertEquals(Common.get().getDeviceId(), properties.getString("#device_id"));
    }

    @Test
    public void timeEventAddsWholeSecondsOnce() throws Exception {
        BamBooAnalyticsSDK ba = init();
        ba.timeEvent("battle");
        ba.track("battle", new JSONObject("{\"round\":1}"));
        ba.timeEvent("battle");
        Thread.sleep(1200);
        ba.track("battle", new JSONObject("{\"round\":2}"));
        ba.track("battle", new JSONObject("{\"round\":3}"));
        // Waiting for round 3 first means all three have been sent before checking.
        awaitEvent("battle", "round", 3);
        assertFalse(awaitEvent("battle", "round", 1).getJSONObject("properties").has("#duration"));
        assertEquals(1, awaitEvent("battle", "round", 2).getJSONObject("properties").getLong("#duration"));
        assertFalse(awaitEvent("battle", "round", 3).getJSONObject("properties").has("#duration"));
    }

    @Test
    public void userCallsCarryOnlyTheGivenProperties() throws Exception {
        BamBooAnalyticsSDK ba = init();
        ba.userSet(new JSONObject("{\"name\":\"a\"}"));
        ba.userSetOnce(new JSONObject("{\"first_pay\":1}"));
        ba.userAdd(new JSONObject("{\"coins\":5}"));
        String[][] expected = {{"user_set", "{\"name\":\"a\"}"}, {"user_set_once", "{\"first_pay\":1}"},
                {"user_add", "{\"coins\":5}"}};
        for (String[] pair : expected) {
            JSONObject event = awaitEvent(pair[0]);
            assertEquals(pair[1], event.getJSONObject("properties").toString());
            assertFalse(event.has("#event_name"));
            assertEquals("ta-1", event.getString("#distinct_id"));
        }
    }

    @Test
    public void failedUploadPutsTheBatchBack() throws Exception {
        // Every upload returns 500, so the failed batch, with lost_once and the automatic
        // ta_app_start and ba_app_device events, must return to the cache; lost_once is still
        // found because failed requests are recorded too.
        Backend.fail("/clientLog/report", 500);
        BamBooAnalyticsSDK ba = init();
        ba.track("lost_once");
        await("the failed batches back in the cache", () -> {
            String cached = cached();
            return cached.contains("lost_once") && cached.contains("ta_app_start") && cached.contains("ba_app_device");
        });
        awaitEvent("lost_once");
        Backend.reset();
        ba.track("next");
        // After reset, the batch that carries next also carries the event whose upload failed.
        assertTrue(batchOf("next").toString().contains("lost_once"));
    }

    @Test
    public void batchHoldsAtMostTenEvents() throws Exception {
        // Twelve old events are written straight into the cache file before init. With x and the
        // start events added there are more than ten, so at least one batch fills to ten and none
        // may exceed it.
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            lines.append("{\"#type\":\"track\",\"#event_name\":\"old").append(i).append("\"}\n");
        }
        Files.write(new File(app.getCacheDir(), "AnalyticsEvent").toPath(), lines.toString().getBytes(StandardCharsets.UTF_8));
        BamBooAnalyticsSDK ba = init();
        drain();
        ba.track("x");
        await("a full batch", () -> batches().stream().anyMatch(batch -> batch.length() >= 10));
        for (JSONArray batch : batches()) {
            assertTrue(batch.toString(), batch.length() <= 10);
        }
    }

    @Test
    public void foregroundEventsWaitUnlessListedAndTheCacheSurvivesRestart() throws Exception {
        BamBooAnalyticsSDK ba = init();
        awaitEvent("ta_app_start");
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        ba.track("shop_open");
        ba.track("bamboo_role_create");
        // shop_open is held in the foreground and leaves only in the batch that bamboo_role_create
        // triggers.
        assertTrue(batchOf("bamboo_role_create").toString().contains("shop_open"));
        // The timer then finds the cache empty; the next foreground event still goes out within 10 s.
        drain();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // idleFor moves the main looper's clock 10 s so the send timer fires.
        main.idleFor(10, TimeUnit.SECONDS);
        drain();
        ba.track("bag_full");
        main.idleFor(10, TimeUnit.SECONDS);
        awaitEvent("bag_full");

        ba.track("bag_kept");
        // Backgrounding keeps bag_kept in the cache; clearing the SDK state and initialising again
        // acts as a restart, and bag_kept must still arrive afterwards from the cache file.
        activity.pause().stop();
        drain();
        clearSdkState();
        AppConfig.getInstance().init(app);
        ba = init();
        drain();
        ba.track("after_restart");
        awaitEvent("bag_kept");
    }

    /** The cached events, read on the cache's own thread after the tasks queued before. */
    private static String cached() {
        StringBuilder text = new StringBuilder();
        // The latch waits at most 10 s; on timeout the text gathered so far, maybe empty, is
        // returned instead of failing.
        CountDownLatch done = new CountDownLatch(1);
        EventCache.getInstance().getEvent(list -> {
            text.append(list);
            done.countDown();
        });
        try {
            done.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return text.toString();
    }

    /** Twice, so that the events read from the file (queued by the first read) are in. */
    private static void drain() {
        cached();
        cached();
    }

    private static List<JSONArray> batches() {
        List<JSONArray> batches = new ArrayList<>();
        for (Backend.Request request : Backend.requests("/clientLog/report")) {
            try {
                // Each recorded body must parse as one JSON array of events.
                batches.add(new JSONArray(request.body));
            } catch (JSONException e) {
                throw new AssertionError("not a gzip JSON batch: " + request.body, e);
            }
        }
        return batches;
    }

    private static JSONArray batchOf(String name) {
        // Returns the whole batch that holds the event.
        return (JSONArray) find(name, null, null)[0];
    }

    private static JSONObject awaitEvent(String name) {
        return awaitEvent(name, null, null);
    }

    private static JSONObject awaitEvent(String name, String key, Object value) {
        return (JSONObject) find(name, key, value)[1];
    }

    /** Awaits the sent event of that name (track name or user #type), with the property if one is given. */
    private static Object[] find(String name, String key, Object value) {
        // found is filled inside the polling lambda, which cannot assign locals: slot 0 holds the
        // batch, slot 1 the event. The name is matched against #event_name or, when that is
        // absent, #type; with a key, value must be non-null. Example: ("battle", "round", 2)
        // matches only the event whose properties hold round 2.
        Object[] found = new Object[2];
        await(name + " " + value, () -> {
            for (JSONArray batch : batches()) {
                for (int i = 0; i < batch.length(); i++) {
                    JSONObject event = batch.optJSONObject(i);
                    if (name.equals(event.optString("#event_name", event.optString("#type")))
                            && (key == null || value.equals(event.optJSONObject("properties").opt(key)))) {
                        found[0] = batch;
                        found[1] = event;
                        return true;
                    }
                }
            }
            return false;
        });
        return found;
    }
}
