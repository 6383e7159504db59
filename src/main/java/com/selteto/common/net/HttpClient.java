/*
 * Builds and posts error reports. getUrl chooses a base address from the overseas flag in the app
 * configuration. errorReport collects the log entry and device details into a JSON body and sends
 * it through HttpBuilder to the log/error path.
 */
package com.selteto.common.net;

import android.net.Uri;

import com.selteto.common.AppConfig;
import com.selteto.common.Common;
import com.selteto.common.exception.BambooLog;
import com.selteto.common.helper.DeviceHelper;
import com.selteto.common.helper.PackageHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {
    private static final String TAG = "HttpClient";

    private static String getUrl(){
        String baseUrl = null;
        if (AppConfig.getInstance().isOverseas()) {
            baseUrl = "https://overseas.sdk-service.example/";
        } else {
            baseUrl = "https://sdk-service.example/";
        }
        return baseUrl;
    }

    public static void errorReport(BambooLog bambooLog, HttpCallback httpCallback){
        // A null log entry returns without a request, so the callback is never invoked.
        if(bambooLog == null){
            return;
        }
        String url = getUrl() + "log/error";
        JSONObject params = new JSONObject();
        try {
            // putOpt skips null values, and if a put throws, the fields added before it are still
            // sent.
            params.putOpt("zz_module",bambooLog.getModel());
            params.putOpt("zz_app_id", AppConfig.getInstance().getAppId());
            params.putOpt("zz_device_id", Common.get().getDeviceId());
            params.putOpt("zz_os", "Android");
            params.putOpt("zz_app_version", PackageHelper.getAppVersion());
            params.putOpt("zz_os_version", DeviceHelper.getOsVersion());
            params.putOpt("zz_device_model", DeviceHelper.getBoard() + DeviceHelper.getDeviceModel());
            params.putOpt("zz_tag",bambooLog.getTag());
            // The error type's string form is lowercased, so a type printing as ERROR is sent as
            // error.
            params.putOpt("zz_log_level",bambooLog.getErrorType().toString().toLowerCase());
            // Uri.encode percent-escapes the log text before JSON quoting; for example, a space
            // becomes %20.
            params.putOpt("zz_msg", Uri.encode(bambooLog.getLogs()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpBuilder.newBuilder()
                .setArgs(params.toString())
                .setUrl(url)
                .setRequestProperty("Content-type","application/json")
                .doPost(httpCallback)
                .callHttp(true);
    }

}
