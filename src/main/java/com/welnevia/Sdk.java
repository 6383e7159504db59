/*
 * Relays the application's attach and create stages and the activity's init, agreement and exit
 * calls to one Advert instance. Results reach the game through WelneVia. In a cloud service
 * package, agreement and exit go to the cloud sender instead of local screens. Attribution becomes
 * active only after Advert accepts the agreement.
 */
package com.welnevia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.selteto.common.AppConfig;
import com.selteto.common.Common;
import com.selteto.common.SDKLog;
import com.selteto.common.WelneViaListener;
import com.selteto.common.exception.ErrorReporter;
import com.welnevia.advert.Advert;
import com.welnevia.advert.AdvertHelper;
import com.welnevia.cloud.CloudGameManager;
import com.welnevia.listener.AdvertListener;
import com.welnevia.ui.AgreementFragment;
import com.welnevia.ui.GameWindowManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK核心：把应用和页面的各个阶段交给Advert，结果通过WelneVia回调给游戏
 */
public class Sdk implements SdkApplicationInterface {
    private static final String TAG = "Sdk";
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static Sdk mInstance;
    private final AdvertInterface mAdvert = new Advert();
    private final GameWindowManager mGameWindowManager = new GameWindowManager();

    /**
     * Advert hands over the "Referrer" properties (with ta_distinct_id) once the agreement is
     * accepted; they start the BamBoo analytics.
     */
    private final AdvertListener mAdvertListener = new AdvertListener() {
        @Override
        public void onComplete(String key, String value) {
            // Other keys are ignored here.
            if (!"Referrer".equals(key)) return;
            try {
                // The value must be JSON text. A parse failure only prints the stack trace, and
                // the analytics stay unstarted.
                AdvertHelper.initBamBooAnalyticsSDK(Common.get().getContext(), new JSONObject(value));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private Sdk() {
    }

    public static Sdk getInstance() {
        if (mInstance == null) {
            mInstance = new Sdk();
        }
        return mInstance;
    }

    public AdvertInterface getAdvert() {
        return mAdvert;
    }

    public GameWindowManager getGameWindowManager() {
        return mGameWindowManager;
    }

    /**
     * AppConfig is read here already, so Advert can start Bugly on launches after consent.
     */
    @Override
    public void onApplicationAttachBaseContext(Application application, Context context) {
        AppConfig.getInstance().init(context);
        mAdvert.attachBaseContext(context);
    }

    @Override
    public void onApplicationConfigurationChanged(Configuration configuration) {
        // ActivityManager already receives it as the application's ComponentCallbacks.
    }

    @Override
    public void onApplicationCreate(Application application) {
        // Common is set up first, so its context exists before the error handler and Advert start.
        Common.get().init(application);
        ErrorReporter.setUncaughtExceptionHandler();
        mAdvert.applicationCreate(application, mAdvertListener);
    }

    public void init(Activity activity) {
        SDKLog.i(TAG, "init");
        // Common is given the activity before Advert's init runs.
        Common.get().init(activity);
        mAdvert.init(activity, new WelneViaListener<Void>() {
            @Override
            public void onComplete(Void unused) {
                WelneVia.getInstance().initSuccess();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                WelneVia.getInstance().initFail(errorCode, errorMsg);
            }
        });
        // Attribution starts right after init is called, without waiting for the init result.
        mAdvert.initAttribution(activity);
    }

    /**
     * Shows the agreement screen when asked; the advert steps run once it is accepted. A cloud
     * service package leaves consent to the cloud sender.
     */
    public void acceptAgreement(final Activity activity, boolean isShowAgreement) {
        SDKLog.i(TAG, "acceptAgreement " + isShowAgreement);
        if (CloudGameManager.isCloudServicePackage()) {
            CloudGameManager.getCloudSender().acceptAgreement(isShowAgreement);
            return;
        }
        // false skips the screen and runs the advert steps directly, as for a player who accepted
        // before.
        if (!isShowAgreement) {
            advertAcceptAgreement(activity);
            return;
        }
        AgreementFragment fragment = new AgreementFragment();
        fragment.setListener(new WelneViaListener<Void>() {
            @Override
            public void onComplete(Void unused) {
                advertAcceptAgreement(activity);
            }

            // An error from the screen is dropped, so no failure reaches the game from this path.
            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        });
        // The screen opens through the shared window manager on the given activity.
        mGameWindowManager.showFragment(activity, fragment);
    }

    /**
     * Advert completes on its task thread; the result is passed to the game on the main thread.
     */
    private void advertAcceptAgreement(final Activity activity) {
        mAdvert.acceptAgreement(activity, new WelneViaListener<Void>() {
            @Override
            public void onComplete(Void unused) {
                // activeAttribution runs before the game learns of the success.
                Common.getMainHandler().post(() -> {
                    mAdvert.activeAttribution(activity);
                    WelneVia.getInstance().acceptAgreementComplete();
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Common.getMainHandler().post(() -> WelneVia.getInstance().acceptAgreementFail(errorCode, errorMsg));
            }
        });
    }

    /**
     * Answers at once, except in a cloud service package, where the answer comes back through
     * CloudReceive.
     */
    public void exit(WelneViaListener<Void> listener) {
        SDKLog.i(TAG, "exit");
        if (CloudGameManager.isCloudServicePackage()) {
            // In this case neither the listener nor exitSuccess is called here.
            CloudGameManager.getCloudSender().exit();
            return;
        }
        if (listener != null) {
            // The listener answers before WelneVia's exitSuccess, and a null listener is allowed.
            listener.onComplete(null);
        }
        WelneVia.getInstance().exitSuccess();
    }
}
