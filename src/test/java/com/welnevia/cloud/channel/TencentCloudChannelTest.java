package com.welnevia.cloud.channel;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mibelix.game.SdkTestSupport;
import com.tencent.wdminisdk.WDDataChannel;
import com.selteto.common.AppConfig;
import com.welnevia.cloud.CloudGameManager;
import com.welnevia.cloud.client.ClientReceiver;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.ConnectException;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The test is the cloud end: the client's channel listens on the port TencentCloudChannel names. */
@RunWith(RobolectricTestRunner.class)
public class TencentCloudChannelTest extends SdkTestSupport {

    @Test
    public void clientAnswersCloudRequest() throws Exception {
        // With no client hook registered, this start is expected to be the micro package with a
        // ClientReceiver, as the asserts check.
        CloudGameManager.get().init(Robolectric.buildActivity(Activity.class).setup().get(), null);
        try (Socket cloud = connect()) {
            assertEquals("MicroPackage", AppConfig.getInstance().getPackageType());
            assertTrue(CloudGameManager.get().getReceiver() instanceof ClientReceiver);
            cloud.getOutputStream().write("{\"type\":\"LOGIN\",\"params\":{\"type\":0}}\n".getBytes(UTF_8));
            BufferedReader in = new BufferedReader(new InputStreamReader(cloud.getInputStream(), UTF_8));
            // readLine blocks, so it runs off the test thread; the IOException is wrapped
            // unchecked to fit the Supplier.
            CompletableFuture<String> line = CompletableFuture.supplyAsync(() -> {
                try {
                    return in.readLine();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            // Once await sees the future done, line.get() returns without blocking.
            await("the client's answer", line::isDone);
            JSONObject answer = new JSONObject(line.get());
            assertEquals("LOGIN 2 3000", answer.getString("type") + " " + answer.getInt("stated") + " " + answer.getJSONObject("error").getInt("code"));

            // A send that throws is reported as failed.
            Writer linked = ReflectionHelpers.getField(WDDataChannel.get(), "mWriter");
            Writer closed = new OutputStreamWriter(new ByteArrayOutputStream());
            // Writing to a closed OutputStreamWriter throws an IOException, which onSend must turn
            // into false.
            closed.close();
            ReflectionHelpers.setField(WDDataChannel.get(), "mWriter", closed);
            assertFalse(new TencentCloudChannel().onSend("{}"));
            ReflectionHelpers.setField(WDDataChannel.get(), "mWriter", linked);
        } finally {
            CloudGameManager.get().exit();
        }
    }

    /**
     * Retries every 50 ms while the connection is refused; after ten seconds the last
     * ConnectException is rethrown, so the loop ends only by return or throw.
     */
    private static Socket connect() throws Exception {
        for (long end = System.currentTimeMillis() + 10_000; ; Thread.sleep(50)) {
            try {
                return new Socket("127.0.0.1", 8083);
            } catch (ConnectException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
        }
    }
}
