/*
 * Checks the game shell's start-up against the SDK. Both application classes must install the
 * SDK's crash handler, hand their context to Common and load the asset config. The splash must
 * wait more than one second but no more than 1.6 before opening the main activity and finishing.
 * The main activity must show the agreement and keep it across a rotation, register its phone-call
 * listener only after accept, and skip the agreement on a later launch in the same process.
 */
package com.mibelix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Color;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.selteto.common.AppConfig;
import com.selteto.common.Common;
import com.selteto.common.exception.DefaultUncaughtExceptionHandler;
import com.welnevia.R;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest extends SdkTestSupport {

    /** The handler outlives the sandbox; cleared so that each start has to install it again. */
    @BeforeClass
    public static void clearCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @After
    public void clearCrashHandlerAfter() {
        clearCrashHandler();
    }

    /** The manifest's application starts the SDK; so does the other one, attached to the same context as the system would. */
    @Test
    public void bothApplicationsStartTheSdk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(GameApplication.class, app.getClass());
        assertStarted(app);
        // Clearing the SDK statics and the handler here makes the second assertStarted prove that
        // this application started the SDK itself, not that the first one's state is still there.
        clearSdkState();
        clearCrashHandler();
        Application leaf = new com.lorritix.leaf.GameApplication();
        // attach is hidden from the public framework API, so it is reached by reflection; it gives
        // the application its base context the way the system does before onCreate.
        Method attach = Application.class.getDeclaredMethod("attach", Context.class);
        attach.setAccessible(true);
        attach.invoke(leaf, app.getBaseContext());
        leaf.onCreate();
        assertStarted(leaf);
    }

    private static void assertStarted(Application app) throws Exception {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof DefaultUncaughtExceptionHandler);
        assertSame(app.getApplicationContext(), Common.get().getContext());
        // The expected ids are read from the same asset the SDK loads, so the test follows any
        // change to app_config.json.
        JSONObject json = new JSONObject(new String(app.getAssets().open("app_config.json").readAllBytes(), StandardCharsets.UTF_8));
        assertEquals(json.getString("ta_app_id"), AppConfig.getInstance().getTaAppId());
        assertEquals(json.getString("ba_app_key"), AppConfig.getInstance().getBaAppKey());
    }

    @Test
    public void splashOpensMainAndFinishes() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(Color.WHITE, ((ColorDrawable) splash.findViewById(R.id.bamboo_core_splash_base).getBackground()).getColor());
        // Nothing is started after 1000 ms and the main activity is started after 1600 ms, which
        // pins the splash delay to more than 1000 and at most 1600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainRegistersThePhoneListenerOnlyAfterAcceptKeepsItsScreenOnRotationAndSkipsItOnRelaunch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE));
        await("the agreement screen", () -> main.getFragmentManager().getBackStackEntryCount() > 0);
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // Getting the same instance after a configuration change means the activity was not
        // recreated, so the agreement fragment and its back stack survive the rotation.
        assertSame(main, controller.get());
        assertNull(phone.getListener());
        main.findViewById(R.id.bamboo_core_sdk_agreement_accept).performClick();
        await("the phone-call listener", () -> phone.getListener() != null);
        // Accepting pops the agreement fragment off the back stack.
        assertEquals(0, main.getFragmentManager().getBackStackEntryCount());

        // Finished with back, then launched again in the same process: no agreement, the listener at once.
        main.finish();
        controller.pause().stop().destroy();
        // The SDK statics are not cleared between these two launches, so the accepted agreement is
        // remembered and the new activity goes straight to its listener.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowTelephonyManager againPhone = shadowOf((TelephonyManager) again.getSystemService(Context.TELEPHONY_SERVICE));
        // The player is the first child of the content view; the await below compares it with the
        // listener's this$0, the inner class's reference to its outer instance, so the listener
        // must belong to this new player and not to the destroyed one.
        View player = ((ViewGroup) again.findViewById(android.R.id.content)).getChildAt(0);
        // The listener is the player's own (an inner class of it).
        await("the second player's phone-call listener", () -> againPhone.getListener() != null
                && ReflectionHelpers.getField(againPhone.getListener(), "this$0") == player);
        assertEquals(0, again.getFragmentManager().getBackStackEntryCount());
    }
}
