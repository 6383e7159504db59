/*
 * Drives Advert through full SDK starts, as MainActivity does, with the agreement accepted. It
 * checks what Advert emits: analytics events read back from the ThinkingAnalyticsSDK instance, and
 * the requests seen by the stub backend. The cases cover device and retention events across
 * restarts, login retention by day, the addiction rule from the app config, purchase deduplication
 * by cp_order_id, the once-a-day replay at hour 00, the click-id match and its saved first
 * channel, when an OAID is sent, and the Android 9 phone-state dialog. restart stands in for a new
 * process: SDK state is cleared while preferences carry over.
 */
package com.welnevia.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.TextView;

import cn.thinkingdata.analytics.TDConfig;
import cn.thinkingdata.analytics.ThinkingAnalyticsSDK;

import com.mibelix.game.MainActivity;
import com.mibelix.game.SdkTestSupport;
import com.selteto.common.AppConfig;
import com.welnevia.R;
import com.welnevia.Sdk;
import com.welnevia.ui.BambooDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stub.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AdvertTest extends SdkTestSupport {
    private final Application app = RuntimeEnvironment.getApplication();

    private Advert start(boolean api) throws Exception {
        return start(api, null);
    }

    /**
     * Starts the SDK as MainActivity does and accepts on the agreement screen. api starts the app
     * anew with API attribution on (see restart).
     */
    private Advert start(boolean api, String sourceChannel) throws Exception {
        // Only the API case restarts; a plain start builds on whatever state is already there, so
        // repeated calls within one test add up.
        if (api) {
            restart(true, sourceChannel);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // startSdk returns the flag it sets on completion; the screen is clicked through first and
        // the flag is awaited afterwards.
        boolean[] accepted = startSdk(activity, true);
        accept(activity);
        await("agreement", () -> accepted[0]);
        // Cast to Advert to reach taEvent and its fields.
        return (Advert) Sdk.getInstance().getAdvert();
    }

    private static void accept(Activity activity) {
        // The accept button appears asynchronously, so it is awaited before the click.
        await("the agreement screen", () -> activity.findViewById(R.id.bamboo_core_sdk_agreement_accept) != null);
        activity.findViewById(R.id.bamboo_core_sdk_agreement_accept).performClick();
    }

    /**
     * A new process on the same device: the SDK's state goes, the saved preferences stay. api turns
     * on API attribution with the "api" advert channel, and sourceChannel sets the source channel,
     * where app_config.json would, before the application starts.
     */
    private void restart(boolean api, String sourceChannel) throws Exception {
        // SDK state is cleared first and then the application lifecycle is replayed; the config is
        // changed between attach and create, so onApplicationCreate already sees the new values.
        clearSdkState();
        Sdk.getInstance().onApplicationAttachBaseContext(app, app);
        if (api) {
            // isApiAttribution has no setter, so it is set by reflection.
            Field field = AppConfig.class.getDeclaredField("isApiAttribution");
            field.setAccessible(true);
            field.set(AppConfig.getInstance(), true);
            AppConfig.getInstance().setAdvertChannel("api");
        }
        if (sourceChannel != null) {
            AppConfig.getInstance().setSourceChannel(sourceChannel);
        }
        Sdk.getInstance().onApplicationCreate(app);
    }

    private List<JSONObject> events() {
        // Events come back from the analytics instance for the configured app id, in the order
        // they were tracked.
        return ThinkingAnalyticsSDK.sharedInstance(TDConfig.getInstance(app, AppConfig.getInstance().getTaAppId(), "")).getEvents();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (JSONObject event : events()) {
            names.add(event.optString("#event_name"));
        }
        return names;
    }

    private int count(String name) {
        return Collections.frequency(names(), name);
    }

    private List<Backend.Request> reports(String eventName) {
        List<Backend.Request> found = new ArrayList<>();
        for (Backend.Request request : Backend.requests("/analytics/event/report")) {
            // Matches on the event_name request parameter, not on the body.
            if (eventName.equals(request.param("event_name"))) {
                found.add(request);
            }
        }
        return found;
    }

    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    @Test
    public void agreementSendsDeviceFirstOnceThenRetention2OnNextStart() throws Exception {
        // The first start sends bamboo_device_first and bamboo_device_add once each, and no
        // retention2.
        start(false);
        assertEquals(1, count("bamboo_device_first"));
        assertEquals(1, count("bamboo_device_add"));
        assertEquals(0, count("retention2"));
        // Two further starts: bamboo_device_add never repeats, and retention2 goes out on the
        // second start only, so its count is still 1 after the third.
        for (int i = 0; i < 2; i++) {
            restart(false, null);
            start(false);
            assertEquals(1, count("bamboo_device_add"));
            assertEquals(1, count("retention2"));
        }
        // Without API attribution no match request is made.
        assertTrue(Backend.requests("/analytics/match").isEmpty());
    }

    /** Without a ThinkingAnalytics app id there is no analytics, yet the device events still go out. */
    @Test
    public void agreementWithoutAnalyticsStillSendsDeviceEvents() throws Exception {
        restart(false, null);
        // The id is blanked after restart, so this start runs without analytics; first_start
        // turning false shows the device step still finished.
        ReflectionHelpers.setField(AppConfig.getInstance(), "taAppId", "");
        start(false);
        assertFalse(app.getSharedPreferences(Advert.SP_NAME, 0).getBoolean("first_start", true));
    }

    @Test
    public void loginRetentionOnDays2And3And7() throws Exception {
        Advert advert = start(false);
        // Preferences for the user u1 hold the saved retention day and the time of the last login.
        SharedPreferences days = app.getSharedPreferences("login_day:u1", 0);
        long now = System.currentTimeMillis() / 1000;
        // Start of the current day, in epoch seconds, on a clock eight hours (28800 s) ahead of
        // UTC. For example, now = 100000 gives 128800 % 86400 = 42400, so today = 57600.
        long today = now - (now + 28800) % 86400;
        // {day saved at the last login, days since it, event expected}
        Object[][] cases = {{1, 1, "retention2"}, {2, 0, null}, {2, 1, "retention3"}, {3, 1, null}, {3, 4, "retention7"}};
        for (Object[] c : cases) {
            // Each case writes the saved day and a time a whole number of days back, then logs in
            // once.
            days.edit().putInt("day", (int) c[0]).putLong("time", today - 86400L * (int) c[1]).commit();
            int before = events().size();
            advert.taEvent("bamboo_account_login", json("{\"open_id\":\"u1\"}"));
            List<String> sent = names().subList(before, names().size());
            // The login event itself is always sent, and an expected retention event comes before
            // it, so there are two events with one and one event without. For example, day 3 with
            // the last login four days back gives retention7, while day 2 on the same day gives
            // nothing.
            assertEquals(c[2] == null ? 1 : 2, sent.size());
            if (c[2] != null) {
                assertEquals(c[2], sent.get(0));
                // The retention event carries the open_id of the login.
                assertEquals("u1", events().get(before).getJSONObject("properties").getString("open_id"));
            }
        }
    }

    @Test
    public void addictionEventWithAndWithoutFieldCondition() throws Exception {
        // The config names an event, a field and a value; the rule is awaited as saved in the
        // WelneVia preferences before any events are tracked.
        Backend.setData("/appConfig/get", "{\"addiction_name\":\"level_up\",\"addiction_field\":\"level\",\"addiction_value\":\"10\"}");
        Advert advert = start(true);
        SharedPreferences sp = app.getSharedPreferences("WelneVia", 0);
        await("addiction config", () -> sp.getString("addiction_value", "").equals("10"));
        // Wrong value, missing field and wrong name do not count; only level_up with level 10
        // gives the single BAMBOO_ADDICTION report.
        advert.taEvent("level_up", json("{\"level\":\"9\"}"));
        advert.taEvent("level_up", json("{}"));
        advert.taEvent("level_down", json("{\"level\":\"10\"}"));
        advert.taEvent("level_up", json("{\"level\":\"10\"}"));
        await("addiction report", () -> reports("BAMBOO_ADDICTION").size() == 1);

        // With only a name configured, every pay_open event counts, whatever its fields.
        Backend.setData("/appConfig/get", "{\"addiction_name\":\"pay_open\"}");
        advert = start(true);
        await("addiction config", () -> sp.getString("addiction_name", "").equals("pay_open"));
        advert.taEvent("pay_open", json("{}"));
        await("addiction report", () -> reports("BAMBOO_ADDICTION").size() == 2);
    }

    @Test
    public void purchaseWithSameCpOrderIdIsAttributedOnce() throws Exception {
        Advert advert = start(true);
        // The money is the event's 1-based position. The second A1 (money 2) is dropped as a
        // repeat, while empty ids are not treated as repeats, so 1, 3, 4 and 5 are reported.
        String[] orders = {"A1", "A1", "A2", "", ""};
        for (int i = 0; i < orders.length; i++) {
            advert.taEvent("bamboo_pay_success", json("{\"cp_order_id\":\"" + orders[i] + "\",\"money\":" + (i + 1) + "}"));
        }
        List<String> amounts = new ArrayList<>();
        await("purchase reports", () -> {
            amounts.clear();
            reports("PURCHASE").forEach(r -> amounts.add(r.param("amount")));
            return amounts.containsAll(List.of("1", "3", "4", "5"));
        });
        // Exactly four amounts, so no duplicate slipped in beside the expected ones.
        assertEquals(4, amounts.size());
    }

    /** A zone whose clock now reads 00:30 plus the given minutes. */
    private static TimeZone zone(int plusMinutes) {
        // Minutes past midnight UTC right now.
        int utc = (int) (System.currentTimeMillis() / 60000 % 1440);
        // The offset that puts local time at 00:30, kept within -660..779 minutes by the floorMod
        // shift. For example, at 10:00 UTC (600), floorMod(90, 1440) - 660 = -570, which is
        // GMT-09:30 with local time 00:30; adding 60 gives 01:30.
        int offset = Math.floorMod(30 - utc + 660, 1440) - 660 + plusMinutes;
        int abs = Math.abs(offset);
        // Written as GMT±hh:mm, a form TimeZone parses.
        return TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", abs / 60, abs % 60));
    }

    @Test
    public void crossDayReplayOnlyAtHour00AndOnceADay() throws Exception {
        // The start happens at local 23:30, on the day before the hour-00 clock used below.
        AppConfig.getInstance().setRenralixTimeZone(zone(-60).getID());
        Advert advert = start(false);
        advert.taEvent("bamboo_account_login", json("{\"open_id\":\"u2\"}"));
        int before = events().size();
        // The Advert's timeZone field is swapped by reflection to move its clock without waiting.
        Field clock = Advert.class.getDeclaredField("timeZone");
        clock.setAccessible(true);
        // At 01:30 there is no replay, so e0 goes out alone.
        clock.set(advert, zone(60));
        advert.taEvent("e0", new JSONObject());
        // At 00:30 the first event replays the login and ta_app_start once, before e1; e2 gets no
        // replay, since the day is already marked.
        clock.set(advert, zone(0));
        advert.taEvent("e1", new JSONObject());
        advert.taEvent("e2", new JSONObject());
        List<String> sent = names().subList(before, names().size());
        assertEquals(List.of("e0", "bamboo_account_login", "ta_app_start", "e1", "e2"), sent);
        // %tF renders yyyy-MM-dd in that zone's calendar; cross_day must hold today's date there.
        String day = String.format("%tF", java.util.Calendar.getInstance(zone(0)));
        assertEquals(day, app.getSharedPreferences("cross_day", 0).getString("event_day", ""));
    }

    @Test
    public void matchClickIdSavesFirstChannel() throws Exception {
        // The match answer supplies the click id, the channel, the package and the ad fields.
        Backend.setData("/analytics/match", "{\"click_id\":7,\"source_channel\":\"toutiao_01\",\"package_name\":\"com.ad.app\",\"ads_source\":\"tt\",\"ads_promotion_id\":\"33\"}");
        start(true);
        await("device events", () -> count("bamboo_device_add") == 1);
        // The match goes to its own host, not to the main backend host.
        assertEquals("match.example", Backend.requests("/analytics/match").get(0).host);
        assertEquals("toutiao_01", AppConfig.getInstance().getFirstChannel());
        assertEquals("com.ad.app", AppConfig.getInstance().getFirstPackage());
        assertEquals("toutiao_01", app.getSharedPreferences("local_source", 0).getString("first_channel", ""));
        JSONObject user = ThinkingAnalyticsSDK.sharedInstance(TDConfig.getInstance(app, AppConfig.getInstance().getTaAppId(), "")).getUserProperties();
        assertEquals("tt", user.getString("ads_source"));
        assertEquals("33", user.getString("ads_promotion_id"));

        // A second start sends no new match and keeps the first channel saved by the first start.
        start(true);
        await("retention2", () -> count("retention2") == 1);
        assertEquals(1, Backend.requests("/analytics/match").size());
        assertEquals("toutiao_01", AppConfig.getInstance().getFirstChannel());
    }

    /** The app ships no certificate for the OAID SDK: only the channels that take the SDK's older form get an OAID. */
    @Test
    public void oaidOnlyWhereTheOlderSdkFormIsUsed() throws Exception {
        // The OAID is supplied through the msa.oaid system property and cleared again in finally.
        System.setProperty("msa.oaid", "oaid-42");
        // The match answers 500 here; only the oaid param of the request is checked.
        Backend.fail("/analytics/match", 500);
        try {
            start(true);
            await("device events", () -> count("bamboo_device_add") == 1);
            // The default channel sends an empty oaid.
            assertEquals("", Backend.requests("/analytics/match").get(0).param("oaid"));

            // Each listed source channel, set before the application starts, sends the OAID; the
            // backend is reset and failed again, so each pass sees exactly one match request.
            for (String channel : new String[]{"cn_bl", "cn_samsung"}) {
                Backend.reset();
                Backend.fail("/analytics/match", 500);
                start(true, channel);
                await("the match", () -> Backend.requests("/analytics/match").size() == 1);
                assertEquals("oaid-42", Backend.requests("/analytics/match").get(0).param("oaid"));
            }
        } finally {
            System.clearProperty("msa.oaid");
        }
    }

    /** Android 9 without READ_PHONE_STATE: the dialog explains, and either answer goes on to the match. */
    @Test
    public void phoneStateDialogOnAndroid9LeadsToTheMatchEitherWay() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 28 (Android 9) and restored in finally.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            for (boolean request : new boolean[]{false, true}) {
                // A fresh install each time: the SDK's and the game's saved state go.
                app.getSharedPreferences(Advert.SP_NAME, 0).edit().clear().commit();
                app.getSharedPreferences("game", 0).edit().clear().commit();
                Backend.reset();
                restart(true, null);
                MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
                accept(main);
                await("the dialog", () -> ShadowDialog.getLatestDialog() instanceof BambooDialog);
                Dialog dialog = ShadowDialog.getLatestDialog();
                assertEquals("设备权限请求说明", ((TextView) dialog.findViewById(R.id.bamboo_core_dialog_title)).getText().toString());
                assertEquals("用于识别设备，进行信息推送和安全保障等功能。", ((TextView) dialog.findViewById(R.id.bamboo_core_dialog_content)).getText().toString());
                // While the dialog is showing, no match has been sent yet.
                assertTrue(Backend.requests("/analytics/match").isEmpty());
                if (request) {
                    dialog.findViewById(R.id.bamboo_core_dialog_confirm).performClick();
                    // Confirm asks for READ_PHONE_STATE alone; the result is fed back as denied,
                    // and the denial still leads on to the match.
                    ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
                    assertEquals(List.of(Manifest.permission.READ_PHONE_STATE), List.of(asked.requestedPermissions));
                    main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
                } else {
                    dialog.findViewById(R.id.bamboo_core_dialog_cancel).performClick();
                }
                await("the match", () -> Backend.requests("/analytics/match").size() == 1);
                // The answer is handled on the HTTP thread; its last effect is the first start being kept.
                await("the first start", () -> !app.getSharedPreferences(Advert.SP_NAME, 0).getBoolean("first_start", true));
                assertFalse(dialog.isShowing());
                // Resetting lets the next pass's await see only its own dialog.
                ShadowDialog.reset();
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
