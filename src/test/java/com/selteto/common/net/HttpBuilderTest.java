/*
 * Checks HttpBuilder requests against the stub backend and against a loopback HttpServer owned by
 * the test. The cases cover how args, raw bytes and headers are sent, how the response body picks
 * between onSuccess and onFail depending on the path, the number of attempts before 4004, the 4002
 * answer when there is no network, and delivery on the main looper. Recorder turns every callback
 * into a string, so each case is checked with one assertion.
 */
package com.selteto.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;

import com.mibelix.game.SdkTestSupport;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class HttpBuilderTest extends SdkTestSupport {
    private HttpServer server;
    /**
     * Written by the test thread and read on the server's handler thread, hence volatile.
     */
    private volatile String answer;
    /**
     * Counts every request that reaches the local server, dropped ones included.
     */
    private final AtomicInteger hits = new AtomicInteger();

    @After
    public void stopServer() {
        if (server != null) {
            // Stops without waiting for open exchanges, so the port is released between tests.
            server.stop(0);
        }
    }

    /** Every report, joined, so that a second report shows. */
    static class Recorder implements HttpCallback {
        /**
         * Callbacks may arrive on other threads, so the list is a concurrent one.
         */
        final List<String> out = new CopyOnWriteArrayList<>();

        @Override
        public void onSuccess(String data) {
            out.add("ok " + data);
        }

        @Override
        public void onFail(int code, String msg) {
            out.add(code + " " + msg);
        }

        @Override
        public String toString() {
            // A single callback prints as "ok data" or "code msg"; several are joined with "|", so
            // an unexpected second callback shows up in the comparison.
            return String.join("|", out);
        }
    }

    /** Runs the request on this thread. */
    private static String call(HttpBuilder.Builder builder, boolean post) {
        // The recorder is read as soon as callHttp(false) returns, so the result has to be
        // complete by then.
        Recorder recorder = new Recorder();
        (post ? builder.doPost(recorder) : builder.doGet(recorder)).callHttp(false);
        return recorder.toString();
    }

    /** A server of this test's own that answers `answer` with 200, or drops the connection when it is null. */
    private String local(String path) throws Exception {
        // Port 0 lets the system pick a free port; binding to loopback keeps the server local.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            hits.incrementAndGet();
            String body = answer;
            if (body == null) {
                // Closing before any headers are sent drops the connection, which the client sees
                // as a failed attempt.
                ex.close();
                return;
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Giving the exact length lets the client read precisely the body.
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void postsArgsBytesAndHeadersAndGets() {
        assertEquals("ok {\"code\":0}", call(HttpBuilder.newBuilder().setUrl(Backend.url() + "/pushToken/set")
                .putArgs("token", "t1").putArgs("app_id", 7).setRequestProperty("X-Sdk", "h"), true));
        Backend.Request form = Backend.requests("/pushToken/set").get(0);
        assertEquals("POST", form.method);
        // Args are form-encoded in insertion order, with the int written as 7.
        assertEquals("token=t1&app_id=7", form.body);
        assertEquals("h", form.header("X-Sdk"));

        // setArgs is given, yet setBytes decides the body: only the JSON bytes arrive, and the
        // non-ASCII character comes through intact as UTF-8.
        assertEquals("ok {\"code\":0}", call(HttpBuilder.newBuilder().setHost(Backend.url()).setPath("/log/error")
                .setArgs("a=1").setBytes("{\"k\":\"值\"}".getBytes(StandardCharsets.UTF_8))
                .setRequestProperty("Content-type", "application/json"), true));
        assertEquals("{\"k\":\"值\"}", Backend.requests("/log/error").get(0).body);

        // For GET the query stays in the URL, and the backend reads app_id from it.
        assertTrue(call(HttpBuilder.newBuilder().setUrl(Backend.url() + "/appConfig/get?app_id=9"), false)
                .startsWith("ok {\"code\":0,\"data\":"));
        Backend.Request get = Backend.requests("/appConfig/get").get(0);
        assertEquals("GET", get.method);
        assertEquals("9", get.param("app_id"));
    }

    @Test
    public void failsWithTheServersCodeAndMsg() {
        // A JSON body with a nonzero code fails with that code and the server's msg.
        assertEquals("1001 缺少参数 event_name", call(HttpBuilder.newBuilder()
                .setUrl(Backend.url() + "/analytics/event/report").putArgs("device_id", "d"), true));
        Backend.fail("/pushToken/set", 500);
        assertEquals("500 ", call(HttpBuilder.newBuilder().setUrl(Backend.url() + "/pushToken/set").putArgs("token", "t"), true));
    }

    @Test
    public void readsTheBodyByPath() throws Exception {
        String plain = local("/x");
        String logData = plain.replace("/x", "/log-data/create");
        // On a plain path, non-JSON text succeeds as it is and code 1 fails with an empty msg. On
        // log-data/create the same {"code":1} counts as success, while code 0 with a msg fails as
        // "0 m". An HTML body fails with 4003.
        answer = "success";
        assertEquals("ok success", call(HttpBuilder.newBuilder().setUrl(plain), true));
        answer = "{\"code\":1}";
        assertEquals("1 ", call(HttpBuilder.newBuilder().setUrl(plain), true));
        assertEquals("ok {\"code\":1}", call(HttpBuilder.newBuilder().setUrl(logData), true));
        answer = "{\"code\":0,\"msg\":\"m\"}";
        assertEquals("0 m", call(HttpBuilder.newBuilder().setUrl(logData), true));
        answer = "<html>";
        assertTrue(call(HttpBuilder.newBuilder().setUrl(plain), false).startsWith("4003 "));
    }

    @Test
    public void retriesThenFailsWith4004() throws Exception {
        String url = local("/x");
        // answer is null, so every attempt is dropped and the call ends with 4004.
        assertTrue(call(HttpBuilder.newBuilder().setUrl(url), true).startsWith("4004"));
        // Four attempts; HttpURLConnection may repeat a failed one once.
        assertTrue("attempts: " + hits, hits.get() >= 4 && hits.get() <= 8);
    }

    @Test
    public void answers4002WithoutNetwork() {
        // With no active network the call fails at once with 4002 and sends nothing at all.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("4002 ", call(HttpBuilder.newBuilder().setUrl(Backend.url() + "/pushToken/set").putArgs("token", "t"), true));
        assertTrue(Backend.requests("/pushToken/set").isEmpty());
    }

    @Test
    public void mainThreadCallbackDeliversOnTheMainLooper() {
        List<Boolean> onMain = new CopyOnWriteArrayList<>();
        // MainThreadHttpCallback wraps the recorder; onSuccess notes whether it ran on the main
        // looper's thread, and exactly one true is expected.
        HttpBuilder.newBuilder().setUrl(Backend.url() + "/pushToken/set").putArgs("token", "t")
                .doPost(new HttpBuilder.MainThreadHttpCallback(new Recorder() {
                    @Override
                    public void onSuccess(String data) {
                        onMain.add(Looper.getMainLooper().isCurrentThread());
                    }
                })).callHttp();
        await("the answer", () -> !onMain.isEmpty());
        assertEquals(List.of(true), onMain);
    }
}
