/*
 * Plays the message service the channel connects to: a loopback server socket on a free port,
 * whose number reaches the channel through the qianka.port system property. Each message crosses
 * the socket as one JSON line with the payload as a string under "d". The test reads the client's
 * INIT answer as the first line, writes a LOGIN request and reads the client's answer to it.
 */
package com.welnevia.cloud.channel;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.mibelix.game.SdkTestSupport;
import com.welnevia.cloud.client.ClientReceiver;
import com.welnevia.cloud.client.ClientSender;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The test is the message service the channel dials, and the cloud end behind it. */
@RunWith(RobolectricTestRunner.class)
public class QiankaCloudChannelTest extends SdkTestSupport {

    @Test
    public void clientAnswersCloudRequest() throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 1 suffices since only the channel
        // connects.
        try (ServerSocket service = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Bounds accept, so a channel that never dials fails the test after ten seconds
            // instead of hanging.
            service.setSoTimeout(10_000);
            // Set before the channel is built and initialised so it dials this port.
            System.setProperty("qianka.port", String.valueOf(service.getLocalPort()));
            QiankaCloudChannel channel = new QiankaCloudChannel();
            channel.onInit(Robolectric.buildActivity(Activity.class).setup().get());
            // As the client does at start: its INIT answer goes out right after onInit.
            new ClientSender(channel).init();
            new ClientReceiver(channel);
            // The service connects once the main thread is free.
            shadowOf(Looper.getMainLooper()).idle();
            try (Socket link = service.accept()) {
                link.setSoTimeout(10_000);
                BufferedReader reader = new BufferedReader(new InputStreamReader(link.getInputStream(), UTF_8));
                assertEquals("{\"type\":\"INIT\",\"stated\":0}", new JSONObject(reader.readLine()).getString("d"));
                String request = "{\"type\":\"LOGIN\",\"params\":{\"type\":0}}";
                // The request is wrapped as a string under "d" and ended by a newline, the same
                // framing the channel's own lines use.
                link.getOutputStream().write((new JSONObject().put("d", request) + "\n").getBytes(UTF_8));
                // Unwrapped twice: the outer frame first, then the "d" string parsed as the
                // answer.
                JSONObject answer = new JSONObject(new JSONObject(reader.readLine()).getString("d"));
                assertEquals("LOGIN 2 3000", answer.getString("type") + " " + answer.getInt("stated") + " " + answer.getJSONObject("error").getInt("code"));
            }
        }
    }
}
