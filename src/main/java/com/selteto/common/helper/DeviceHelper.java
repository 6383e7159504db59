/*
 * Collects device facts for reporting. Build fields and the locale come straight from the
 * platform. Network, display, memory and GL figures go through system services on the context
 * Common holds. CPU name and frequency are parsed from /proc and /sys files. Service lookups check
 * for a missing context or service and fall back, and the file and reflection reads catch their
 * own errors. judgeDeviceLevel combines total memory and core count into a tier.
 */
package com.selteto.common.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;

import com.selteto.common.Common;
import com.selteto.common.SDKLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Locale;

/**
 * Device facts read from the platform. Units: memory and storage in MB, CPU frequency in MHz,
 * refresh rate in Hz. Where the platform has no value the answer is "", 0 or a default.
 */
public class DeviceHelper {
    private static final String TAG = "DeviceHelper";

    /**
     * Both sizes stay 0 when the data partition cannot be queried.
     */
    public static class StorageInfo {
        public int totalSpace;
        public int availableSpace;
    }

    /**
     * The callers below treat a null context as meaning the service is unavailable.
     */
    private static Context context() {
        return Common.get().getContext();
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The API level, e.g. "35".
     */
    public static String getOsVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getBoard() {
        return Build.BOARD;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static boolean isHarmonyOS() {
        try {
            Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
            // The Class object passed as receiver is ignored when the method is static. Otherwise
            // the call throws and the result is false.
            Object brand = buildEx.getMethod("getOsBrand").invoke(buildEx);
            return "harmony".equalsIgnoreCase(String.valueOf(brand));
        } catch (Throwable e) {
            return false;
        }
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Language and country of the default locale, e.g. "zh-TW"; the language alone when there is
     * no country.
     */
    public static String getRegionLanguage() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }

    /**
     * "2G" to "5G" on mobile data, "WIFI" on any other network, "NULL" without a connected one.
     */
    public static String getNetworkState() {
        Context context = context();
        if (context == null) {
            return "NULL";
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NULL";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "WIFI";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is counted with LTE as 4G.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            // Every other subtype, unknown and newer ones included, falls to 3G.
            default:
                return "3G";
        }
    }

    public static String getNetworkOperatorName() {
        Context context = context();
        TelephonyManager tm = context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        // Without a context or telephony service the answer is the empty string.
        return name == null ? "" : name;
    }

    /**
     * Null when there is no context or display service; callers then use defaults.
     */
    private static Display getDisplay() {
        Context context = context();
        DisplayManager dm = context == null ? null : (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        return dm == null ? null : dm.getDisplay(Display.DEFAULT_DISPLAY);
    }

    /**
     * The full screen size in pixels, system bars included.
     */
    public static Point getDisplaySize() {
        Point point = new Point();
        Display display = getDisplay();
        if (display != null) {
            display.getRealSize(point);
        } else {
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            point.set(metrics.widthPixels, metrics.heightPixels);
        }
        return point;
    }

    public static int getRefreshRate() {
        Display display = getDisplay();
        // 60 Hz is assumed without a display, and a reported 59.94 rounds to 60.
        return display == null ? 60 : Math.round(display.getRefreshRate());
    }

    private static ActivityManager getActivityManager() {
        Context context = context();
        return context == null ? null : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * e.g. "3.2"; "" when unknown.
     */
    public static String getGLESVersion() {
        ActivityManager am = getActivityManager();
        ConfigurationInfo info = am == null ? null : am.getDeviceConfigurationInfo();
        // getGlEsVersion gives the packed required GL ES version as text.
        return info == null ? "" : info.getGlEsVersion();
    }

    /**
     * The "Hardware" (or else "model name") line of /proc/cpuinfo, falling back to Build.HARDWARE.
     */
    public static String getCpuName() {
        String modelName = "";
        // Lines without a colon, such as blank separators, are skipped.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim();
                // Hardware returns at once. For model name only the first line is kept when
                // several appear.
                if (key.equals("Hardware")) {
                    return line.substring(colon + 1).trim();
                }
                if (key.equals("model name") && modelName.isEmpty()) {
                    modelName = line.substring(colon + 1).trim();
                }
            }
        } catch (Exception e) {
            SDKLog.w(TAG, "read cpuinfo: " + e.getMessage());
        }
        // Build.HARDWARE is used when neither key is found or the file cannot be read.
        return modelName.isEmpty() ? Build.HARDWARE : modelName;
    }

    /**
     * True for a PC processor (Intel, AMD) or the emulator's hardware (goldfish, ranchu).
     */
    public static boolean isSimulator(String cpuName) {
        // Build.HARDWARE is added so the emulator is caught whatever cpuinfo says; for example,
        // hardware ranchu returns true for any CPU name. Matching is a plain substring test.
        String text = (cpuName + " " + Build.HARDWARE).toLowerCase(Locale.ROOT);
        return text.contains("intel") || text.contains("amd")
                || text.contains("goldfish") || text.contains("ranchu");
    }

    public static int getNumberOfCPUCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * The highest cpuinfo_max_freq of all cores, in MHz; 0 when none can be read.
     */
    public static int getCPUMaxFreq() {
        int maxKHz = 0;
        // Cores 0 to availableProcessors - 1 are tried. A missing or unreadable file leaves the
        // maximum unchanged.
        for (int i = 0; i < getNumberOfCPUCores(); i++) {
            String path = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
            try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
                maxKHz = Math.max(maxKHz, Integer.parseInt(reader.readLine().trim()));
            } catch (Exception ignored) {
                // 该核心没有频率文件
            }
        }
        // The files hold kHz, so 2841600 becomes 2841 MHz after integer division.
        return maxKHz / 1000;
    }

    private static ActivityManager.MemoryInfo getMemoryInfo() {
        // Without an ActivityManager the empty MemoryInfo comes back, so both memory methods
        // report 0.
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager am = getActivityManager();
        if (am != null) {
            am.getMemoryInfo(info);
        }
        return info;
    }

    public static int getTotalMemory() {
        // Integer division rounds down to whole MB.
        return (int) (getMemoryInfo().totalMem / (1024 * 1024));
    }

    public static int getAvailMemory() {
        return (int) (getMemoryInfo().availMem / (1024 * 1024));
    }

    /**
     * 3 high (8 cores and over 5 GB, as a 6 GB device reports), 2 middle (4 cores and over 3 GB),
     * otherwise 1 low.
     */
    public static int judgeDeviceLevel() {
        int memory = getTotalMemory();
        int cores = getNumberOfCPUCores();
        // 5600 MB with 8 cores gives 3. The same memory with 6 cores fails this test and gives 2.
        if (memory >= 5 * 1024 && cores >= 8) {
            return 3;
        }
        if (memory >= 3 * 1024 && cores >= 4) {
            return 2;
        }
        return 1;
    }

    /**
     * Space of the data partition, where the app's files live.
     */
    public static StorageInfo queryStorage() {
        StorageInfo storageInfo = new StorageInfo();
        try {
            // If StatFs throws, the catch below leaves both sizes at 0.
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            storageInfo.totalSpace = (int) (statFs.getTotalBytes() / (1024 * 1024));
            storageInfo.availableSpace = (int) (statFs.getAvailableBytes() / (1024 * 1024));
        } catch (Exception e) {
            SDKLog.w(TAG, "query storage: " + e.getMessage());
        }
        return storageInfo;
    }
}
