/*
 * Sends event batches to the analytics server as a gzip-compressed POST, and offers a debug path
 * that answers a callback with a fixed result. The endpoint is built from BAConfig's server URL
 * and app key on first use and then cached in static fields.
 */
package com.mibelix.analytics.net;

import com.mibelix.analytics.BAConfig;
import com.mibelix.analytics.utils.SDKLog;
import com.selteto.common.net.HttpBuilder;
import com.selteto.common.net.HttpCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

public class HttpClient {

    private static String serverUrl;
    private static String appKey;

    public static boolean isSuccess;

    public static boolean isDebug = false;

    private static String getServerUrl() {
        // Built once and cached, so changes to BAConfig after the first report are not picked up;
        // the app key is appended unencoded as a query parameter.
        if (serverUrl == null) {
            serverUrl = BAConfig.shareInstance().mServerUrl + "/clientLog/report"
                    + "?appKey=" + BAConfig.shareInstance().appKey;
        }
        return serverUrl;
    }

    private static String getAppKey() {
        if (appKey == null) {
            appKey = BAConfig.shareInstance().appKey;
        }
        return appKey;
    }


    /**
     * 上报事件列表
     *
     * @param data     json数组
     * @param callback 回调函数
     */
    public static void reportEventList(String data, HttpCallback callback) {
        // When compression fails, gzip returns null, so no request is made and the callback is not
        // called.
        byte[] gzipData = gzip(data);
        if (gzipData != null) {
            HttpBuilder.newBuilder()
                    .setUrl(getServerUrl())
                    .setBytes(gzipData)
                    .setRequestProperty("Content-type", "application/gzip")
                    .doPost(callback)
                    .callHttp(false);
            SDKLog.w("BambooAnalytics", data);
            if (data.length() < 1) {
                new IllegalArgumentException().printStackTrace();
            }
        }
    }

    public static byte[] gzip(String value) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;
        byte[] bt = null;

        //压缩
        try {
            gzip = new GZIPOutputStream(byteArrayOutputStream);
            gzip.write(value.getBytes(StandardCharsets.UTF_8));
            // finish writes the gzip trailer; bytes taken before it would form a truncated stream.
            gzip.finish();
            bt = byteArrayOutputStream.toByteArray();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                byteArrayOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (null != gzip) {
                try {
                    gzip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null when writing or finishing threw.
        return bt;
    }

    /**
     * 调试模式网络请求回调
     *
     * @param str      请求
     * @param callback 回调
     */
    public static void debugNet(String str, HttpCallback callback) {
        SDKLog.debug("HttpClient Analytics", "debugNet  \u7f51\u7edc\u56de\u8c03"
                + (isSuccess ? "\u6210\u529f" : "\u5931\u8d25") + "  " + str);
        // isSuccess picks the outcome: true answers onSuccess with an empty JSON object, and false
        // answers onFail with code -1.
        if (isSuccess) {
            callback.onSuccess("{}");
        } else {
            callback.onFail(-1, "debug");
        }
    }
}
