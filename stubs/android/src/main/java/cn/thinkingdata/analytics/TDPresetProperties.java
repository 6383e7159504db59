// Stand-in for ThinkingAnalytics' TDPresetProperties: the device facts every event carries.
package cn.thinkingdata.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class TDPresetProperties {
    public final String os = "Android";
    public final String osVersion = Build.VERSION.RELEASE;
    public final String deviceId;
    public final String carrier;
    public final String networkType;
    /** Hours from UTC now, e.g. 8.0 for Beijing. */
    public final double zoneOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0;
    public final String bundleId;
    public final String appVersion;
    public final String systemLanguage = Locale.getDefault().getLanguage();
    public final String manufacture = Build.MANUFACTURER;
    public final String deviceModel = Build.MODEL;
    public final int screenWidth;
    public final int screenHeight;

    TDPresetProperties(Context context, String deviceId) {
        this.deviceId = deviceId;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        carrier = tm != null && tm.getNetworkOperatorName() != null ? tm.getNetworkOperatorName() : "";
        networkType = networkType(context);
        bundleId = context.getPackageName();
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(bundleId, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        appVersion = version != null ? version : "";
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /** "WIFI", "MOBILE" or "NULL" when offline. */
    private static String networkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        if (caps == null) {
            return "NULL";
        }
        // Any network other than Wi-Fi is reported as "MOBILE" in this stub, while ThinkingData
        // names the cellular generation, such as "4G" or "5G".
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ? "WIFI" : "MOBILE";
    }

    /** The fields as an event's "#"-named properties. */
    JSONObject toEventProperties() {
        JSONObject json = new JSONObject();
        try {
            json.put("#os", os).put("#os_version", osVersion).put("#device_id", deviceId)
                    .put("#carrier", carrier).put("#network_type", networkType).put("#zone_offset", zoneOffset)
                    .put("#bundle_id", bundleId).put("#app_version", appVersion)
                    .put("#system_language", systemLanguage).put("#manufacturer", manufacture)
                    .put("#device_model", deviceModel).put("#screen_width", screenWidth)
                    .put("#screen_height", screenHeight);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
