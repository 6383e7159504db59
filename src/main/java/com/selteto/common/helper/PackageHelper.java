/*
 * Reads facts about the running app from the Android PackageManager: manifest meta-data values,
 * the package name, the version name and code, the launcher activity class, and whether the
 * current process is the main one. Every method is static and keeps no state. The meta-data and
 * launcher methods take a Context from the caller; the others fetch it from the shared Common
 * instance. Lookup failures are printed and turned into fallback values ("", 0 or the given
 * default) instead of being thrown. getAppVersion and isMainProcess both depend on getPackageName
 * for their lookup or comparison.
 */
package com.selteto.common.helper;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.selteto.common.Common;

public class PackageHelper {
    // 获取ApplicationInfo的MetaData属性value
    public static String getMetaDataStr(Context context, String name) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // A key that is absent yields null, not "", so callers must handle both null and "";
            // an app with no meta-data at all gets "".
            if (appInfo.metaData != null) {
                // Bundle.getString also returns null when the key holds another type such as an
                // integer, so numeric meta-data reads as null here.
                return appInfo.metaData.getString(name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * defaultVal is used only when the package lookup fails or the app has no meta-data; a missing
     * key returns Bundle.getInt's own 0.
     */
    public static int getMetaDataInt(Context context, String name, int defaultVal) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);

            if (appInfo.metaData != null) {
                // Bundle.getInt yields 0 for an absent key or for a value of another type, so a
                // caller cannot tell a stored 0 from a missing key.
                return appInfo.metaData.getInt(name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return defaultVal;
    }

    public static boolean getMetaDataBool(Context context, String name, boolean defaultVal) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                // An absent key returns Bundle's own false, not defaultVal.
                return appInfo.metaData.getBoolean(name);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return defaultVal;
    }

    public static String getPackageName() {
        String pkg = "";
        try {
            Context context = Common.get().getContext();
            PackageManager pm = context.getPackageManager();
            // Flags 0 asks for no extra sections, since only packageName is read. Any failure
            // leaves pkg as "", so the method returns "" and never null.
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            pkg = info.packageName;
            if (pkg == null) {
                pkg = "";
            }
            return pkg;
        } catch (Exception e) {
            e.printStackTrace();
            if (pkg == null) {
                pkg = "";
            }
            return pkg;
        }
    }

    public static String getAppVersion() {
        Context context = Common.get().getContext();
        PackageManager packageManager = context.getPackageManager();
        try {
            // The lookup goes through getPackageName(), which returns "" on failure; that case
            // ends in NameNotFoundException and an empty version.
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String version = packageInfo.versionName;
            if (version != null && version.length() >= 1) {
                return version;
            }
            return "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int getAppVersionCode() {
        int versionCode = 0;
        Context ctx = Common.get().getContext();
        PackageManager pm = ctx.getPackageManager();

        try {
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            // On any failure versionCode keeps its starting 0, which is what the method returns.
            versionCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    // 获取当前启动的主Activity
    public static String getMainActivity(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Only the class name of the launch intent's component is returned; an intent without a
        // component gives "".
        ComponentName cn = intent.getComponent();
        if (cn != null) {
            return cn.getClassName();
        }
        return "";
    }

    // 是否是主进程
    public static boolean isMainProcess(Context context) {
        String processName = null;
        try {
            // The loop scans the running processes for this pid, and the last match wins. If the
            // scan throws, processName stays null and the comparison below returns false.
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    processName = appProcess.processName;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The main process runs under the package name itself, so a secondary process named like
        // "pkg:remote" compares false.
        return getPackageName().equals(processName);
    }
}
