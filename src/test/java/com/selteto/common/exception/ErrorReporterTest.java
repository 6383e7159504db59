/*
 * Checks ErrorReporter against the stub backend. Each report kind becomes a JSON POST to log/error
 * that carries the level, module, tag, a URL-encoded message and device fields. A report the
 * server rejects stays in the CommonLog cache file until a later upload is accepted. The installed
 * crash handler reports a crash and then passes the throwable to the earlier default handler, dev
 * mode neither sends nor stores, and reading the cache on resume leaves no descriptor open.
 * Uploads are asynchronous, so the assertions poll with await.
 */
package com.selteto.common.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mibelix.game.SdkTestSupport;
import com.selteto.common.AppConfig;
import com.selteto.common.Common;
import com.selteto.common.net.HttpCallback;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stub.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ErrorReporterTest extends SdkTestSupport {

    @Test
    public void reportsPostTheirFieldsToLogError() throws Exception {
        // Three calls with distinct tags; uploads are asynchronous, so each report is found by its
        // tag rather than by request order.
        ErrorReporter.reportException("game", "login", new IllegalStateException("boom"));
        ErrorReporter.reportError("game", "pay", "bad sign");
        ErrorReporter.reportLog("game", "net", "slow");
        JSONObject exception = awaitReport("login");
        assertEquals("exception", exception.getString("zz_log_level"));
        // The message is URL-encoded before it is sent, so ": " arrives as %3A%20; startsWith
        // allows for more text after the exception's own.
        assertTrue(exception.getString("zz_msg").startsWith("java.lang.IllegalStateException%3A%20boom"));
        JSONObject error = awaitReport("pay");
        assertEquals("error", error.getString("zz_log_level"));
        assertEquals("bad%20sign", error.getString("zz_msg"));
        // reportLog is sent with level error as well, not with a level of its own.
        assertEquals("error", awaitReport("net").getString("zz_log_level"));
        assertEquals("game", error.getString("zz_module"));
        assertEquals(AppConfig.getInstance().getAppId(), error.getString("zz_app_id"));
        assertEquals(Common.get().getDeviceId(), error.opt("zz_device_id"));
        assertEquals("Android", error.getString("zz_os"));
        assertTrue(error.has("zz_app_version") && error.has("zz_os_version") && error.has("zz_device_model"));
        // Any log/error request serves for the transport checks, since all three reports are
        // posted to the same path.
        Backend.Request request = Backend.requests("log/error").get(0);
        assertEquals("POST", request.method);
        assertEquals("application/json", request.header("Content-type"));
    }

    @Test
    public void aReportStaysStoredUntilTheServerAcceptsIt() throws Exception {
        // Every upload answers 500 until Backend.reset, so the crash report fails and has to be
        // kept.
        Backend.fail("log/error", 500);
        List<Integer> failures = new CopyOnWriteArrayList<>();
        ErrorReporter.reportCrash("game", new IllegalStateException("kept-1"), new HttpCallback() {
            @Override
            public void onSuccess(String json) {
            }

            @Override
            public void onFail(int code, String msg) {
                failures.add(code);
            }
        });
        // onFail is awaited first, so the storage check below runs after the failed attempt.
        await("the failed upload", () -> !failures.isEmpty());
        await("the failed report kept", () -> storedLogs().contains("kept-1"));
        Backend.reset();
        // A new report after the backend recovers sets off the resend of the stored one; once that
        // is accepted, the cache no longer holds it.
        ErrorReporter.reportError("game", "next", "accepted");
        await("the stored report sent again", () -> !bodies("kept-1").isEmpty());
        await("the accepted report dropped", () -> !storedLogs().contains("kept-1"));
    }

    @Test
    public void theCrashHandlerReportsAndHandsTheThrowableOn() throws Exception {
        // The default handler is shared by the whole JVM, so it is saved here and put back in
        // finally for the tests that follow.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn.add(throwable));
        try {
            // Installed after the recording handler, so that handler is the earlier one the
            // reporter should pass the crash on to.
            ErrorReporter.setUncaughtExceptionHandler();
            RuntimeException crash = new RuntimeException("crash-1");
            Thread thread = new Thread(() -> {
                throw crash;
            });
            thread.start();
            // The wait is bounded at ten seconds; the uncaught handler runs on the dying thread
            // itself, so handedOn is filled by the time join returns.
            thread.join(10_000);
            assertEquals(List.of(crash), handedOn);
            await("the crash report", () -> !bodies("crash-1").isEmpty());
            JSONObject report = new JSONObject(bodies("crash-1").get(0));
            assertEquals("crash", report.getString("zz_log_level"));
            assertEquals("Crash", report.getString("zz_module"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void nothingIsSentInDevMode() throws Exception {
        // isDev has no setter, so it is flipped by reflection on the shared AppConfig instance and
        // turned back off below.
        Field isDev = AppConfig.class.getDeclaredField("isDev");
        isDev.setAccessible(true);
        isDev.set(AppConfig.getInstance(), true);
        // With uploads failing, a report made outside dev mode would be stored; dev-only being
        // absent from the cache shows it was dropped, not merely left unsent.
        Backend.fail("log/error", 500);
        ErrorReporter.reportError("game", "dev", "dev-only");
        assertFalse(storedLogs().contains("dev-only"));
        isDev.set(AppConfig.getInstance(), false);
        Backend.reset();
        ErrorReporter.reportError("game", "live", "after dev");
        // Waiting for the live report shows the uploader has run, so an empty result for dev-only
        // means something.
        awaitReport("live");
        assertTrue(bodies("dev-only").isEmpty());
    }

    @Test
    public void readingTheStoredReportsOnResumeLeavesNoFileOpen() throws Exception {
        // Calls the storage's lifecycle hook directly with a null activity, as a resume would,
        // which makes it read the cached reports.
        ReflectionHelpers.<LoggerStorage>getStaticField(ErrorReporter.class, "loggerStorage").onActivityResumed(null);
        // /proc/self/fd holds one link per open descriptor of this process; none of them may
        // resolve to the CommonLog file.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(fd.getCanonicalPath().endsWith("CommonLog"));
        }
    }

    /** The stored reports as the crash handler writes them to the CommonLog file. */
    private static String storedLogs() {
        // cacheLog runs before the read, so the file holds what ErrorReporter has at this point;
        // any read failure becomes a test failure.
        ErrorReporter.cacheLog();
        try {
            return new String(Files.readAllBytes(new File(Common.get().getContext().getCacheDir(), "CommonLog").toPath()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Bodies of every log/error request seen so far that contain the text, in the order they
     * arrived.
     */
    private static List<String> bodies(String text) {
        List<String> bodies = new ArrayList<>();
        for (Backend.Request request : Backend.requests("log/error")) {
            if (request.body.contains(text)) {
                bodies.add(request.body);
            }
        }
        return bodies;
    }

    private static JSONObject awaitReport(String tag) throws JSONException {
        // Matches the exact serialized zz_tag pair, so the tag text appearing in another field
        // does not count; the first matching body is parsed.
        String text = "\"zz_tag\":\"" + tag + "\"";
        await("the report " + tag, () -> !bodies(text).isEmpty());
        return new JSONObject(bodies(text).get(0));
    }
}
