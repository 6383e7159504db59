/*
 * Covers several small SDK helpers, each in its own test. The tests check the share builder's
 * type, log-level gating of the listener and meta-data fallbacks. They also check escaping of
 * model fields in query strings and JSON, closing of the stream after a photo is saved, and the
 * order of queued background tasks. Each test calls its helper directly.
 */
package com.selteto.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.mibelix.game.SdkTestSupport;
import com.selteto.common.helper.CommonHelper;
import com.selteto.common.helper.PackageHelper;
import com.selteto.common.model.RoleInfo;
import com.selteto.common.model.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest extends SdkTestSupport {

    @Test
    public void lastShareCallDecidesTheType() {
        SharedContent.LinkContent link = new SharedContent.LinkContent();
        SharedContent.Builder builder = SharedContent.newBuilder().shareLink(link);
        // A null picture URL does not change the type; each later non-null share call replaces it,
        // and even addVideo with null sets the video type.
        assertEquals(SharedContent.SHARED_LINK, builder.addPictureUrl(null).build().getSharedType());
        assertEquals(SharedContent.SHARED_PICTURE_URL, builder.addPictureUrl(new SharedContent.PictureUrlContent()).build().getSharedType());
        assertEquals(SharedContent.SHARED_PICTURE_PATH, builder.addPictureLocal(new SharedContent.PictureLocalContent()).build().getSharedType());
        assertEquals(SharedContent.SHARED_APP, builder.sharedApp().build().getSharedType());
        SharedContent content = builder.addVideo(null).build();
        assertEquals(SharedContent.SHARED_VIDEO, content.getSharedType());
        // Switching type keeps what earlier calls added: the link stays, and the picture URL list
        // holds one entry after the null add and the real add.
        assertSame(link, content.getLinkContent());
        assertEquals(1, content.getPictureUrlList().size());
    }

    @Test
    public void logLevelGatesTheListener() {
        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        SDKLog.setLogListener(new LogListener() {
            @Override
            public void e(String log) {
                seen.add("e " + log);
            }

            @Override
            public void w(String log) {
                seen.add("w " + log);
            }

            @Override
            public void d(String log) {
                seen.add("d " + log);
            }

            @Override
            public void i(String log) {
                seen.add("i " + log);
            }

            @Override
            public void v(String log) {
                seen.add("v " + log);
            }
        });
        try {
            // At level 2 only e and w reach the listener, at 9 also i and d, and at -1 nothing; v
            // is forwarded at none of these levels.
            for (int level : new int[]{2, 9, -1}) {
                SDKLog.setLevel(level);
                SDKLog.e("T", "#" + level);
                SDKLog.w("T", "#" + level);
                SDKLog.i("T", "#" + level);
                SDKLog.d("#" + level);
                SDKLog.v("#" + level);
            }
        } finally {
            // Restored in finally so that later tests log at level 5 even if a call above throws.
            SDKLog.setLevel(5);
        }
        List<String> mine = new ArrayList<>();
        // Copying to an array first avoids iterating the synchronized list while other threads may
        // still add to it.
        for (String log : seen.toArray(new String[0])) {
            if (log.contains("#")) {
                mine.add(log);
            }
        }
        assertEquals(Arrays.asList("e T: #2", "w T: #2", "e T: #9", "w T: #9", "i T: #9", "d #9"), mine);
    }

    @Test
    public void metaDataLookupsFallBackWithoutMetaData() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("", PackageHelper.getMetaDataStr(app, "k"));
        // Without matching meta-data, the string lookup gives an empty string and the int and
        // boolean lookups give the defaults passed in.
        assertEquals(7, PackageHelper.getMetaDataInt(app, "k", 7));
        assertTrue(PackageHelper.getMetaDataBool(app, "k", true));
    }

    @Test
    public void modelsKeepQuotesAndAmpersandsInTheirValues() throws Exception {
        RoleInfo role = new RoleInfo();
        role.setRoleName("A&B=C 龙");
        role.setPartyName("x+y");
        // Parsing the query back shows that the ampersand, equals sign, plus and non-ASCII text
        // were encoded, and an unset friendList comes back as an empty value.
        Uri query = Uri.parse("http://h/?" + role.getQueryParams());
        assertEquals(Arrays.asList("A&B=C 龙", "x+y", ""), Arrays.asList(query.getQueryParameter("roleName"),
                query.getQueryParameter("partyName"), query.getQueryParameter("friendList")));
        UserInfo user = new UserInfo();
        user.setUserName("a\"b\\c&d");
        // The quote and backslash must be escaped in the JSON and encoded in the query for the
        // name to come back unchanged.
        assertEquals("a\"b\\c&d", new JSONObject(user.toJson()).getString("username"));
        assertEquals("a\"b\\c&d", Uri.parse("http://h/?" + user.getQueryParams()).getQueryParameter("username"));
    }

    @Test
    public void savingAPhotoClosesItsStream() throws Exception {
        CommonHelper.saveBitmapPhoto(Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888));
        File photo;
        try (Cursor saved = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            assertTrue(saved.moveToFirst());
            photo = new File(saved.getString(0));
        }
        assertTrue(photo.length() > 0);
        // /proc/self/fd lists this process's open file descriptors as links; none may resolve to
        // the photo, which shows the save closed its output stream.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(photo.getCanonicalPath(), fd.getCanonicalPath());
        }
    }

    @Test
    public void tasksRunInOrder() throws Exception {
        List<Integer> ran = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch done = new CountDownLatch(1);
        List<Integer> expected = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            int n = i;
            expected.add(n);
            BambooTask.addATask(() -> {
                ran.add(n);
                // Task 5 throws, yet every later task still runs and in order, so one failure does
                // not stop the queue.
                if (n == 5) {
                    throw new IllegalStateException("task 5");
                }
            });
        }
        // Queued last, the latch task counts down only after the 20 tasks before it have run,
        // given the queue keeps order as the test asserts.
        BambooTask.addATask(done::countDown);
        assertEquals(true, done.await(5, TimeUnit.SECONDS));
        assertEquals(expected, ran);
    }
}
