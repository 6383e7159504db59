package com.mibelix.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.selteto.common.OnInitCallback;
import com.selteto.common.WelneViaListener;
import com.welnevia.cloud.BambooMicro;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

import stub.backend.Backend;

/**
 * Base of the Robolectric tests: the SDK's backend stand-in answers every request, and each test
 * starts with a fresh SDK (Robolectric keeps classes, and so their static state, between tests;
 * clearing it after each test lets the next test's application start the SDK anew).
 */
public abstract class SdkTestSupport {
    /** Static fields that hold the SDK's state, as "class#field". Singletons are cleared to null. */
    private static final String[] STATE = {
            "com.welnevia.WelneVia#mInstance",
            "com.welnevia.Sdk#mInstance",
            "com.welnevia.cloud.CloudGameManager#mInstance",
            "com.welnevia.cloud.CloudGameManager#mSender",
            "com.selteto.common.Common#mInstance",
            "com.selteto.common.AppConfig#instance",
            "com.selteto.common.BambooTask#instance",
            "com.selteto.common.net.CronetBridge#instance",
            "com.selteto.common.helper.NetworkHelper#sConnectivityManager",
            "com.selteto.common.SDKLog#mLogListener",
            "com.mibelix.analytics.DataHandler#mInstance",
            "com.mibelix.analytics.storage.EventCache#mInstance",
            "com.mibelix.analytics.BAPresetProperties#instance",
            "com.mibelix.analytics.BamBooAnalyticsSDK#mInstance",
            "com.mibelix.analytics.BAConfig#_instance",
            "com.selteto.common.model.DeviceInfo#oaid",
    };

    static {
        Backend.start();
    }

    @Before
    public void clearBackend() {
        Backend.reset();
    }

    @After
    public void clearSdkState() throws Exception {
        for (String entry : STATE) {
            String[] parts = entry.split("#");
            Field field = Class.forName(parts[0]).getDeclaredField(parts[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        setStatic("com.selteto.common.ActivityManager", "mShowActivityCount", 0);
        setStatic("com.mibelix.analytics.BamBooTimer", "isFront", false);
        setStatic("com.mibelix.analytics.BamBooTimer", "isDeviceInfo", false);
    }

    protected static void setStatic(String className, String name, Object value) throws Exception {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Starts the SDK as a game does: init, and once it completes, the agreement step. The answer's
     * first element turns true when the agreement has been accepted.
     */
    protected static boolean[] startSdk(Activity activity, boolean showAgreement) {
        boolean[] accepted = new boolean[1];
        BambooMicro.init(activity, new OnInitCallback() {
            public void onComplete() {
                BambooMicro.acceptAgreement(activity, showAgreement, new WelneViaListener<Void>() {
                    public void onComplete(Void unused) {
                        accepted[0] = true;
                    }

                    public void onError(int errorCode, String errorMsg) {
                    }
                });
            }

            public void onSplashEnd() {
            }

            public void onFail(int state, String msg) {
            }
        });
        return accepted;
    }

    /** Runs the main looper until the condition holds (background threads included), or fails after 10 s. */
    protected static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
