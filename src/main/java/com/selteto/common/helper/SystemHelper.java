package com.selteto.common.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.os.Process;

/**
 * Thread and process helpers.
 */
public class SystemHelper {

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Removes this app's tasks, so the system does not bring them back, then kills the process.
     */
    public static void killProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            for (ActivityManager.AppTask task : am.getAppTasks()) {
                task.finishAndRemoveTask();
            }
        }
        Process.killProcess(Process.myPid());
    }
}
