/*
 * Checks CronetBridge and CronetCall. A builder sent through the Cronet engine reaches the stub
 * backend with its args and headers and reports the answer to its callback. A network change, an
 * unreachable port and a timeout each end in one of the SDK's own codes instead.
 */
package com.selteto.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mibelix.game.SdkTestSupport;

import java.net.ServerSocket;
import java.util.TimerTask;

import org.chromium.net.NetworkException;
import org.chromium.net.UrlRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;

import stub.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class CronetBridgeTest extends SdkTestSupport {

    /**
     * Registers the recorder through doPost before the builder goes to the bridge, creates the
     * engine for the test application, then polls until any answer is recorded.
     */
    private static HttpBuilderTest.Recorder send(String url) {
        HttpBuilderTest.Recorder recorder = new HttpBuilderTest.Recorder();
        HttpBuilder.Builder builder = HttpBuilder.newBuilder().setUrl(url).putArgs("token", "t1").setRequestProperty("X-Sdk", "h");
        builder.doPost(recorder);
        CronetBridge.get().createCronetEngine(RuntimeEnvironment.getApplication());
        CronetBridge.get().sendRequest(builder);
        await("the answer", () -> !recorder.out.isEmpty());
        return recorder;
    }

    @Test
    public void sendsThroughTheEngine() {
        assertEquals("ok {\"code\":0}", send(Backend.url() + "/pushToken/set").toString());
        Backend.Request request = Backend.requests("/pushToken/set").get(0);
        assertEquals("t1", request.param("token"));
        assertEquals("h", request.header("X-Sdk"));

        Backend.fail("/pushToken/set", 500);
        // A 500 is reported with the status as the code and an empty message.
        assertEquals("500 ", send(Backend.url() + "/pushToken/set").toString());
    }

    @Test
    public void aNetworkChangeFailsWith4001() throws Exception {
        HttpBuilderTest.Recorder recorder = new HttpBuilderTest.Recorder();
        CronetCall call = new CronetCall();
        HttpBuilder.Builder builder = HttpBuilder.newBuilder().setUrl(Backend.url() + "/x");
        builder.doPost(recorder);
        // The call's fields are set directly, so its callback can be driven without a real
        // request.
        ReflectionHelpers.setField(call, "mHttpBuilder", builder);
        ReflectionHelpers.setField(call, "mTimerTask", new TimerTask() {
            public void run() {
            }
        });
        // NetworkException is abstract, hence the empty subclass; this failure must come out as
        // 4001.
        ReflectionHelpers.<UrlRequest.Callback>getField(call, "callback").onFailed(null, null, new NetworkException("network changed", null, 3, -21) {
        });
        assertEquals("4001 ", recorder.toString());
    }

    @Test
    public void timesOutAndFails() throws Exception {
        int port;
        // The socket is closed at once, which leaves a free port with nothing listening on it.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        assertTrue(send("http://127.0.0.1:" + port + "/x").toString().startsWith("4001 "));

        // TIMEOUT is cut to 300 ms against a 3000 ms server delay, so the timeout fires first;
        // finally puts back 15000.
        setStatic(CronetBridge.class.getName(), "TIMEOUT", 300);
        try {
            Backend.delay("/pushToken/set", 3000);
            assertEquals("4004 ", send(Backend.url() + "/pushToken/set").toString());
        } finally {
            setStatic(CronetBridge.class.getName(), "TIMEOUT", 15000);
        }
    }
}
