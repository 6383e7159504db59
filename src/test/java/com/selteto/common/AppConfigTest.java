/*
 * Checks how AppConfig reads its JSON config and how it picks the channel fields. feed hands a
 * JSON string to the private writer, either on a fresh instance or on the one the application
 * started. The key tests check that every key reaches its getter, that missing keys keep their
 * defaults and that a value of the wrong type ends reading. The channel test writes a tiny APK to
 * a temporary file, points the application's sourceDir at it, and checks which source wins for
 * media source and ad position.
 */
package com.selteto.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.mibelix.game.SdkTestSupport;
import com.selteto.common.channel.common.ChannelConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest extends SdkTestSupport {
    /**
     * Each string key is given its own name as its value, so the getter list in readsEveryKey must
     * follow this order exactly.
     */
    private static final List<String> STRINGS = Arrays.asList("ai_helper_key", "ai_helper_id", "advert_channel",
            "advert_channel_id", "advert_channel_key", "advert_api_channel", "adjust_token", "push_mi_id", "push_mi_key",
            "push_meizu_id", "push_meizu_key", "push_oppo_id", "push_oppo_key", "sdk_channel", "bamboo_url",
            "renralix_url", "source_channel", "app_id", "channel_app_id", "channel_app_key", "channel_merchant_id",
            "ta_app_id", "ta_server_url", "ba_app_key", "ba_app_id", "ba_server_url", "gm_api_url", "appsflyer_dev_key",
            "facebook_app_id", "firebase_app_id", "log_url", "renralix_time_zone", "app_store", "bugly_appid",
            "local_phone_appid", "agreement_url", "privacy_url");
    /** Each with the value that is not its default. */
    private static final List<String> BOOLEANS = Arrays.asList("enable_email_login", "!verify_email_code",
            "!ai_helper_support", "!is_open_auth", "await_agreement", "network_diagnosis", "!show_login_title",
            "enable_float_ball", "api_attribution", "!enable_guest", "cloud_server_package", "is_over_sea", "is_pay_test",
            "is_fast_login", "!enable_mobile_login", "!is_time_sync", "is_dev", "is_mini_game_open");

    /** A fresh AppConfig, or the started one, given the JSON as its file would give it. */
    private static AppConfig feed(boolean fresh, String json) throws Exception {
        if (fresh) {
            // Clearing the singleton lets the JSON land on a config that still holds its defaults,
            // which keepsDefaultsAndStopsAtAWrongType relies on.
            setStatic(AppConfig.class.getName(), "instance", null);
        }
        Method write = AppConfig.class.getDeclaredMethod("_writeConfig", StringBuilder.class);
        write.setAccessible(true);
        write.invoke(AppConfig.getInstance(), new StringBuilder(json));
        return AppConfig.getInstance();
    }

    @Test
    public void readsTheAssetFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject json = new JSONObject(new String(app.getAssets().open("app_config.json").readAllBytes(), StandardCharsets.UTF_8));
        // getString fails the test if ba_server_url is missing from the asset, while optString
        // gives an empty string for a missing ta_app_id, which the getter must then match.
        assertEquals(json.getString("ba_server_url"), AppConfig.getInstance().getBaServerUrl());
        assertEquals(json.optString("ta_app_id"), AppConfig.getInstance().getTaAppId());
    }

    @Test
    public void readsEveryKey() throws Exception {
        JSONObject json = new JSONObject().put("login_type", new org.json.JSONArray().put("TapTap"))
                .put("media_source", "ms").put("ad_position", "ap").put("is_close_register", 1).put("is_close_pay", 1)
                .put("is_log_debug", 1).put("time_sync_second", 60);
        for (String key : STRINGS) {
            json.put(key, key);
        }
        for (String key : BOOLEANS) {
            // A key marked with ! is written as false and an unmarked one as true, so each flag is
            // set to the opposite of its default.
            json.put(key.replace("!", ""), !key.startsWith("!"));
        }
        AppConfig c = feed(true, json.toString());
        assertEquals(STRINGS, Arrays.asList(c.getAiHelperAppKey(), c.getAiHelperAppId(),
                c.getAdvertChannel(), c.getAdvertChannelId(), c.getAdvertChannelKey(), c.getAdvertApiChannel(), c.getAdjustToken(),
                c.getPushMiId(), c.getPushMiKey(), c.getPushMeizuId(), c.getPushMeizuKey(), c.getPushOppoId(), c.getPushOppoKey(),
                c.getSdkChannel(), c.getBambooUrl(), c.getRenralixUrl(), c.getSourceChannel(), c.getAppId(), c.getChannelAppId(),
                c.getChannelAppKey(), c.getMerchantId(), c.getTaAppId(), c.getTaServerUrl(), c.getBaAppKey(), c.getBaAppId(),
                c.getBaServerUrl(), c.getGmApiUrl(), c.getAppsflyerDevKey(), c.getFacebookAppId(), c.getFireBaseAppId(),
                c.getLogUrl(), c.getRenralixTimeZone(), c.getAppStore(), c.getBuglyAppId(), c.getLocalPhoneAppId(),
                c.getAgreementUrl(), c.getPrivacyUrl()));
        Boolean[] flipped = new Boolean[BOOLEANS.size()];
        for (int i = 0; i < flipped.length; i++) {
            flipped[i] = !BOOLEANS.get(i).startsWith("!");
        }
        assertArrayEquals(flipped, new Boolean[]{c.isEnableEmailAccount(), c.isVerifyEmailCode(), c.getAiHelperSupport(),
                c.isOpenAuth(), c.isAwaitAgreement(), c.isNetworkDiagnosis(), c.isShowLoginTitle(), c.enableFloatBall(),
                c.isApiAttribution(), c.isEnableGuest(), c.isCloudServicePackage(), c.isOverseas(), c.isPayTest(),
                c.getIsFastLogin(), c.isEnableMobileLogin(), c.getIsTimeSync(), c.getIsDev(), c.isMiniGameOpen()});
        // The integer 1 is read as true for the three flags, and time_sync_second comes back as
        // the number 60.
        assertArrayEquals(new Object[]{true, true, true, 60}, new Object[]{c.isCloseRegister(), c.isClosePay(), c.isLogDebug(), c.getTimeSyncSecond()});
        assertArrayEquals(new String[]{"TapTap"}, c.getLoginType());
        // With the advert channel cleared, reading the channel keeps the config's own media_source
        // and ad_position, giving ms ap.
        c.setAdvertChannel("");
        c.getChannelFromLocal(RuntimeEnvironment.getApplication());
        assertEquals("ms ap", c.getMediaSource() + " " + c.getAdPosition());
    }

    @Test
    public void keepsDefaultsAndStopsAtAWrongType() throws Exception {
        AppConfig c = feed(true, "{}");
        assertEquals(Arrays.asList("1002", "1001", "https://receiver.ta.selteto.com", "https://collect.selteto.com", "GMT+08", "300"),
                Arrays.asList(c.getAppId(), c.getChannelAppId(), c.getTaServerUrl(), c.getBaServerUrl(), c.getRenralixTimeZone(), "" + c.getTimeSyncSecond()));
        assertArrayEquals(new Boolean[]{true, true, true, true, true, false, false},
                new Boolean[]{c.isVerifyEmailCode(), c.isEnableGuest(), c.isEnableMobileLogin(), c.getIsTimeSync(), c.isOpenAuth(), c.isOverseas(), c.isClosePay()});
        assertNull(c.getLoginType());

        // is_close_pay holds a string where a flag is expected; app_id is still read as 7, but
        // gm_api_url and privacy_url stay empty, so reading ends at the wrong type instead of
        // skipping it.
        c = feed(true, "{\"app_id\":\"7\",\"is_close_pay\":\"no\",\"gm_api_url\":\"g\",\"privacy_url\":\"p\"}");
        assertEquals(Arrays.asList("7", "", ""), Arrays.asList(c.getAppId(), c.getGmApiUrl(), c.getPrivacyUrl()));
    }

    /** A small zip whose central directory follows the given signing block and whose comment is given. */
    private static void apk(byte[] block, byte[] comment) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write(1);
            out.closeEntry();
        }
        byte[] bytes = zip.toByteArray();
        ByteBuffer eocd = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        // The zip has no comment yet, so its end-of-central-directory record is the last 22 bytes,
        // and offset 16 in that record holds the central directory's start.
        int cd = eocd.getInt(bytes.length - 22 + 16);
        // The start is moved past the inserted block, and the last two bytes, which are the
        // record's comment length, are set for the comment appended below.
        eocd.putInt(bytes.length - 22 + 16, cd + block.length).putShort(bytes.length - 2, (short) comment.length);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // The file is rebuilt as entries, then the block, then the central directory and end
        // record, then the comment, so a reader that looks just before the central directory finds
        // the block.
        file.write(bytes, 0, cd);
        file.write(block);
        file.write(bytes, cd, bytes.length - cd);
        file.write(comment);
        File apk = File.createTempFile("channel", ".apk");
        apk.deleteOnExit();
        Files.write(apk.toPath(), file.toByteArray());
        // Pointing sourceDir at the temporary file makes getChannelFromLocal read this package
        // instead of the application's own.
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();
    }

    private static byte[] signingBlock(String channel) {
        byte[] value = channel.getBytes(StandardCharsets.UTF_8);
        // size counts the pair's 8-byte length, the 4-byte id, the value, and the trailing 8-byte
        // size and 16-byte magic; the leading size field is not counted, hence the extra 8
        // allocated. For a 3-byte value, size is 39 and the block is 47 bytes.
        long size = 8 + 4 + value.length + 24;
        return ByteBuffer.allocate((int) size + 8).order(ByteOrder.LITTLE_ENDIAN).putLong(size).putLong(4 + value.length)
                .putInt(ChannelConstants.CHANNEL_BLOCK_ID).put(value).putLong(size)
                .put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII)).array();
    }

    private static byte[] comment(String channel) {
        byte[] value = channel.getBytes(StandardCharsets.UTF_8);
        // The comment ends with the magic, preceded by the value's length as a little-endian
        // short, so a reader can work backwards from the end of the file.
        return ByteBuffer.allocate(value.length + 2 + ChannelConstants.V1_MAGIC.length).order(ByteOrder.LITTLE_ENDIAN)
                .put(value).putShort((short) value.length).put(ChannelConstants.V1_MAGIC).array();
    }

    private static String channel() {
        AppConfig c = AppConfig.getInstance();
        c.getChannelFromLocal(RuntimeEnvironment.getApplication());
        return c.getMediaSource() + " " + c.getAdPosition();
    }

    @Test
    public void takesTheChannelFromThePackage() throws Exception {
        feed(false, "{\"advert_channel\":\"package\",\"media_source\":\"cms\",\"ad_position\":\"cap\"}");
        apk(signingBlock("ms__渠道__x"), new byte[0]);
        // The signing-block value is split on double underscores: the first part becomes the media
        // source, the second the ad position, and a third part is ignored.
        assertEquals("ms 渠道", channel());
        apk(new byte[0], comment("pos"));
        // A comment alone sets only the ad position; the media source stays the config's.
        assertEquals("cms pos", channel());
        apk(new byte[0], new byte[0]);
        // With neither a block nor a comment, both values come from the config.
        assertEquals("cms cap", channel());

        AppConfig.getInstance().saveMediaSource("saved", "", "spos");
        apk(signingBlock("ms__ap"), new byte[0]);
        // Once values have been saved, they win over the channel in the package.
        assertEquals("saved spos", channel());
    }
}
