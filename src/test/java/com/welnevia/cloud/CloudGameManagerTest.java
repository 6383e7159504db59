/*
 * Checks how CloudGameManager decides the package type on a fresh start, and how a micro package
 * answers requests from the cloud. run() clears the manager's static instance and sender, can
 * register the client send hook that collects into sent, then inits the manager and reads the type
 * AppConfig holds. The first test goes through general, cloud service, micro and full packages in
 * order, because each later step reads AppConfig state left by an earlier one. The second test
 * feeds requests into the local SDK and checks its INIT answer, the analytics event it records and
 * the web page it opens.
 */
package com.welnevia.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import cn.thinkingdata.analytics.TDConfig;
import cn.thinkingdata.analytics.ThinkingAnalyticsSDK;

import com.mibelix.game.SdkTestSupport;
import com.selteto.common.AppConfig;
import com.welnevia.R;
import com.welnevia.ui.WebViewFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudGameManagerTest extends SdkTestSupport {
    private final List<String> sent = new ArrayList<>();

    @Test
    public void packageTypeAndMicroConfig() throws Exception {
        // With no client send hook and the cloud-service flag off, a start is taken as the general
        // package.
        assertEquals("GeneralPackage", run(false));
        assertTrue(CloudGameManager.get().isGeneralPackage());

        // The cloud-service flag has no public setter used here, so it is set by reflection and
        // put back to false right after, so the later runs in this test are not taken as cloud
        // service.
        Field cloudService = AppConfig.class.getDeclaredField("mCloudServerPackage");
        cloudService.setAccessible(true);
        cloudService.set(AppConfig.getInstance(), true);
        assertEquals("CloudServicePackage", run(false));
        cloudService.set(AppConfig.getInstance(), false);

        AppConfig config = AppConfig.getInstance();
        // These four channels are stored during the micro run and are what the full-package start
        // further down must give back.
        config.setSourceChannel("sc");
        config.setAdvertChannel("ac");
        config.setAdvertChannelId("aci");
        config.setAdvertApiChannel("aac");
        assertEquals("MicroPackage", run(true));
        CloudGameManager.get().initConfig();
        // The client's SendData carries the client's answers to the cloud.
        BambooMicro.setClientReceiveData(null, "{\"type\":\"LOGIN\",\"params\":{\"type\":0}}");
        // Answers reach sent through the hook run(true) registered; the first entry is this LOGIN
        // answer, assembled below as type, stated and error code.
        JSONObject answer = new JSONObject(sent.get(0));
        assertEquals("LOGIN 2 3000", answer.getString("type") + " " + answer.getInt("stated") + " " + answer.getJSONObject("error").getInt("code"));

        // A later start without the client's channel is the full package, and takes the saved channels back.
        setStatic(AppConfig.class.getName(), "instance", null);
        // Clearing AppConfig's instance above means this run starts from a new config, so the
        // channels can only come from what the micro run saved.
        assertEquals("CloudFullPackage", run(false));
        CloudGameManager.get().initConfig();
        config = AppConfig.getInstance();
        // Expected in the order source, advert, advert id, advert api: sc ac aci aac.
        assertEquals("sc ac aci aac", String.join(" ", config.getSourceChannel(), config.getAdvertChannel(),
                config.getAdvertChannelId(), config.getAdvertApiChannel()));
    }

    /** The local SDK carries out the cloud's requests that reach it through setClientReceiveData, and answers. */
    @Test
    public void clientAnswersInitAndCarriesOutEventsAndPages() throws Exception {
        // Registering the hook before the start makes this a micro start, so the SDK's INIT answer
        // with stated 0 is the first entry in sent.
        BambooMicro.setClientSendData(sent::add);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The returned one-element flag turns true once the agreement listener fires, which the
        // await below waits for.
        boolean[] accepted = startSdk(activity, false);
        assertEquals("{\"type\":\"INIT\",\"stated\":0}", sent.get(0));
        await("the agreement", () -> accepted[0]);

        BambooMicro.setClientReceiveData(activity, "{\"type\":\"TA_EVENT\",\"params\":{\"eventName\":\"level_up\",\"properties\":{\"level\":3}}}");
        // The analytics instance is looked up with the same app id the SDK uses, so its event list
        // is the one the TA_EVENT request wrote to, and the newest event is the last.
        List<JSONObject> events = ThinkingAnalyticsSDK.sharedInstance(TDConfig.getInstance(activity, AppConfig.getInstance().getTaAppId(), "")).getEvents();
        JSONObject event = events.get(events.size() - 1);
        assertEquals("level_up 3", event.getString("#event_name") + " " + event.getJSONObject("properties").getInt("level"));

        BambooMicro.setClientReceiveData(activity, "{\"type\":\"OPEN_PAGE\",\"params\":{\"tp\":1,\"url\":\"https://pages.example/notice\"}}");
        // An OPEN_PAGE request with tp 1 is expected to put a WebViewFragment in the content area;
        // it appears later, hence the await.
        await("the web page", () -> activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof WebViewFragment);
        WebView web = activity.findViewById(R.id.webview);
        assertEquals("https://pages.example/notice", shadowOf(web).getLastLoadedUrl());
    }

    /** Starts the manager afresh, as a new start of the app would, and returns the package type it decided. */
    private String run(boolean micro) throws Exception {
        // Both statics must be null so get() builds a new manager and init picks a sender again
        // instead of reusing the one from the previous run.
        setStatic(CloudGameManager.class.getName(), "mInstance", null);
        setStatic(CloudGameManager.class.getName(), "mSender", null);
        if (micro) {
            BambooMicro.setClientSendData(sent::add);
        }
        CloudGameManager.get().init(Robolectric.buildActivity(Activity.class).setup().get(), null);
        // The decision is read back from AppConfig, where init stores it.
        return AppConfig.getInstance().getPackageType();
    }
}
