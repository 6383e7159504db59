/*
 * Tracks the app's activities through Application lifecycle and component callbacks, and relays
 * each event to the registered ActivityLifecycleCallback listeners in registration order.
 * setApplication registers this object, so no lifecycle events arrive before it is called. It
 * keeps the last created, started, restarted or resumed activity as current, and the last resumed
 * activity whose class name contains one of two package prefixes as its own activity. A static
 * counter of started minus stopped activities backs isForeground. onActivityRestarted,
 * onRequestPermissionsResult, onNewIntent, onActivityResult and onKeyDown are not platform
 * overrides here and only relay when other code calls them.
 */
package com.selteto.common;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityManager implements Application.ActivityLifecycleCallbacks, ComponentCallbacks {

    private static final String TAG = "ActivityManager";
    /**
     * Not cleared on pause, stop or destroy, so it can point at a finishing or destroyed activity;
     * check it with isValid or use getValidActivity.
     */
    private Activity mCurrentActivity;

    /**
     * Static, so shared by every instance. Example: A starts (1), B starts (2), A stops (1), and
     * isForeground stays true until B stops (0).
     */
    private static int mShowActivityCount;

    public Activity getActivity() {
        return mCurrentActivity;
    }

    /**
     * Set only in onActivityResumed, and only for activity classes whose names contain one of the
     * two package prefixes.
     */
    private Activity mOwnActivity;
    /**
     * Non-null means the callbacks are already registered; setApplication uses this as its guard.
     */
    private Application application;

    public Activity getOwnActivity() {
        return mOwnActivity;
    }

    /**
     * 在获取的 activity 是销毁状态的时候，获取一个有效的 activity
     */
    public Activity getValidActivity(Activity activity) {
        // Fallback order: the given activity, then the current one, then the SDK's own; null only
        // when all three are null, finishing or destroyed.
        if (isValid(activity)) {
            return activity;
        }
        if (isValid(mCurrentActivity)) {
            return mCurrentActivity;
        }
        if (isValid(mOwnActivity)) {
            return mOwnActivity;
        }
        return null;
    }

    public static boolean isValid(Activity activity) {
        // Null-safe, and rejects an activity that is finishing but not yet destroyed.
        return activity != null && !activity.isDestroyed() && !activity.isFinishing();
    }

    public boolean isMainActivity() {
        if (isValid(mCurrentActivity)) {
            // Looks up the package's launcher component and compares its class name with the
            // current activity's class, so this is true only while the launch activity is current
            // and valid.
            ComponentName componentName = mCurrentActivity.getPackageManager().getLaunchIntentForPackage(mCurrentActivity.getPackageName()).getComponent();
            if (componentName != null) {
                return mCurrentActivity.getClass().getName().equals(componentName.getClassName());
            }
        }
        return false;
    }

    public static boolean isForeground(){
        return mShowActivityCount > 0;
    }

    /**
     * Iteration works on a snapshot, so a listener can register or unregister during dispatch
     * without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<ActivityLifecycleCallback> mCallbackList = new CopyOnWriteArrayList<>();

    public void setApplication(Application application) {
        // Only the first call takes effect; registering twice would deliver every event twice and
        // count each start and stop twice.
        if (this.application != null) {
            return;
        }
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);
        this.application.registerComponentCallbacks(this);
    }

    public void registerLifecycleCallback(ActivityLifecycleCallback callback) {
        // Null and duplicate listeners are ignored, so each listener gets an event at most once.
        if (callback != null && !mCallbackList.contains(callback)) {
            mCallbackList.add(callback);
        }
    }

    public void unregisterLifecycleCallback(ActivityLifecycleCallback callback) {
        if (callback != null) {
            mCallbackList.remove(callback);
        }
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        SDKLog.i(TAG, "onActivityCreated " + activity.getClass().getSimpleName());
        // Set before the listeners run, so they see the new activity through getActivity.
        this.mCurrentActivity = activity;

        for (ActivityLifecycleCallback callback : mCallbackList) {
            callback.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        SDKLog.i(TAG, "onActivityStarted " + activity.getClass().getSimpleName());
        this.mCurrentActivity = activity;
        // Paired with the decrement in onActivityStopped; the count is the number of started
        // activities not yet stopped.
        mShowActivityCount++;
        for (ActivityLifecycleCallback callback : mCallbackList) {
            callback.onActivityStarted(activity);
        }
    }

    public void onActivityRestarted(Activity activity) {
        SDKLog.i(TAG, "onActivityRestarted " + activity.getClass().getSimpleName());
        this.mCurrentActivity = activity;

        for (ActivityLifecycleCallback callback : mCallbackList) {
            callback.onActivityRestarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        SDKLog.i(TAG, "onActivityResumed " + activity.getClass().getSimpleName());
        this.mCurrentActivity = activity;
        String activityName = activity.getClass().getName();
        // A substring match on the fully qualified class name, so any class under either prefix
        // counts as the SDK's own.
        if (activityName.contains("com.renralix") || activityName.contains("com.mibelix")) {
            this.mOwnActivity = activity;
        }


        for (ActivityLifecycleCallback callback : mCallbackList) {
            callback.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        SDKLog.i(TAG, "onActivityPaused " + activity.getClass().getSimpleName());
        for (ActivityLifecycleCallback callback : mCallbackList) {
            callback.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        SDKLog.i(TAG, "onActivityStopped " + activity.getClass().getSimpleName());
        // mCurrentActivity is left unchanged here; only the count drops.
        mShowActivityCount--;
        for (ActivityLifecycleCallback callback : mCallbackList) {
            callback.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        SDKLog.i(TAG, "onActivitySaveInstanceState " + activity.getClass().getSimpleName());
        for (ActivityLifecycleCallback callback : mCallbackList) {
            callback.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Neither mCurrentActivity nor mOwnActivity is cleared, which is why getValidActivity
        // checks validity.
        SDKLog.i(TAG, "onActivityDestroyed " + activity.getClass().getSimpleName());

        for (ActivityLifecycleCallback callback : mCallbackList) {
            callback.onActivityDestroyed(activity);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKLog.i(TAG, "onConfigurationChanged");
        for (ActivityLifecycleCallback callback : mCallbackList) {
            callback.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Relays only; not logged and not tied to a lifecycle registration.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        for (ActivityLifecycleCallback callback : mCallbackList) {
            callback.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onLowMemory() {
        SDKLog.i(TAG, "onLowMemory");
        for (ActivityLifecycleCallback callback : mCallbackList) {
            callback.onLowMemory();
        }
    }

    protected void onNewIntent(Activity activity, Intent intent) {
        SDKLog.i(TAG, "onNewIntent " + activity.getClass().getSimpleName());
        for (ActivityLifecycleCallback callback : mCallbackList) {
            callback.onNewIntent(activity, intent);
        }
    }

    protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        SDKLog.i(TAG, "onActivityResult " + activity.getClass().getSimpleName());
        for (ActivityLifecycleCallback callback : mCallbackList) {
            callback.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        SDKLog.i(TAG, "onKeyDown");
        boolean result = false;
        // Every listener receives the key event even after one has handled it; the result is true
        // if at least one returned true.
        for (ActivityLifecycleCallback callback : mCallbackList) {
            if (callback.onKeyDown(keyCode, event)) {
                result = true;
            }
        }
        return result;
    }

}
