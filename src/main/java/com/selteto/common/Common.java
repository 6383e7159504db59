/*
 * Holds process-wide SDK state behind a lazily created singleton: the chosen context, the current
 * user, and an ActivityManager that receives every forwarded activity callback. init runs once,
 * picks the application context, loads AppConfig, starts NetworkHelper, hands the Application to
 * the ActivityManager and calls DeviceInfo.initDeviceInfo. acceptAgreement is a separate later
 * step that calls DeviceInfo.initDeviceIds.
 */
package com.selteto.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.selteto.common.helper.NetworkHelper;
import com.selteto.common.model.DeviceInfo;
import com.selteto.common.model.UserInfo;

public class Common {
    private static final String TAG = "Common";
    private static Common mInstance;
    /**
     * Static but assigned in the constructor, so getMainHandler returns null until get() has been
     * called once.
     */
    private static Handler mMainHandler;
    private final ActivityManager mActivityManager;
    private boolean mIsInit = false;
    private Context mContext;
    private UserInfo mUserInfo;
    private String mDistinctId;

    private Common() {
        mActivityManager = new ActivityManager();
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    public static Common get() {
        if (mInstance == null) {
            mInstance = new Common();
        }
        return mInstance;
    }

    public void init(Context context) {
        SDKLog.i(TAG, "INIT Version:2.2.157 " + mIsInit);
        // Later calls return here, so the context from the first call is kept; onApplicationCreate
        // is the only other place that replaces mContext.
        if (mIsInit) return;

        mIsInit = true;

        // Use the application context when available
        if (context.getApplicationContext() != null) {
            mContext = context.getApplicationContext();
        } else {
            mContext = context;
        }
        SDKLog.i(TAG, "init");
        AppConfig.getInstance().init(mContext);
        // Receives the context exactly as passed in, not the application context chosen above.
        NetworkHelper.listener(context);

        // If neither the context nor its application context is an Application, no application is
        // handed to mActivityManager.
        if (context instanceof Application) {
            mActivityManager.setApplication((Application) context);
        } else {
            Context applicationContext = context.getApplicationContext();
            if (applicationContext != null && applicationContext instanceof Application) {
                mActivityManager.setApplication((Application) applicationContext);
            }
        }

        DeviceInfo.initDeviceInfo();
    }

    public void acceptAgreement() {
        DeviceInfo.initDeviceIds();
    }

    public Context getContext() {
        return mContext;
    }


    public ActivityManager getActivityManager() {
        return mActivityManager;
    }

    public void registerLifecycleCallback(ActivityLifecycleCallback activityLifecycleCallback) {
        mActivityManager.registerLifecycleCallback(activityLifecycleCallback);
    }

    public void unregisterLifecycleCallback(ActivityLifecycleCallback activityLifecycleCallback) {
        mActivityManager.unregisterLifecycleCallback(activityLifecycleCallback);
    }

    /**
     * Replaces whatever context init picked and sets the application even when init never ran; it
     * does not load AppConfig.
     */
    public void onApplicationCreate(Application application) {
        mContext = application;
        mActivityManager.setApplication(application);
    }

    public void onActivityRestarted(Activity activity) {
        mActivityManager.onActivityRestarted(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        mActivityManager.onNewIntent(activity, intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        mActivityManager.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        mActivityManager.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        return mActivityManager.onKeyDown(keyCode, event);
    }

    public void setUserInfo(UserInfo info) {
        mUserInfo = info;
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public String getDeviceId() {
        return DeviceInfo.getDeviceId();
    }

    public static Handler getMainHandler() {
        return mMainHandler;
    }
}
