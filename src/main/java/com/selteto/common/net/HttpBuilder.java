/*
 * Gathers the URL, method, headers, form arguments or raw bytes and callback for one HTTP request
 * in a fluent Builder, then dispatches it. doGet or doPost ends the chain and returns an
 * HttpBuilder wrapping that same Builder; callHttp checks connectivity and runs an HttpCall for
 * it, either on the shared pool or on the caller's thread. The Builder's package-private getters
 * are what HttpCall and CronetCall read. The host helpers pick a domestic or overseas base URL
 * from AppConfig.
 */
package com.selteto.common.net;

import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;

import com.selteto.common.AppConfig;
import com.selteto.common.ResponseCode;
import com.selteto.common.SDKLog;
import com.selteto.common.helper.NetworkHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Http请求库
 */
public class HttpBuilder {
    /**
     * A cached pool adds threads on demand and reuses idle ones; callHttp and the Cronet callbacks
     * and uploads all share it.
     */
    static final ExecutorService mExecutorService = Executors.newCachedThreadPool();

    // 国内
    public static final String RENRALIX_CN_URL  = "https://sdk.cn.example";
    public static final String BAMBOO_CN_URL = "https://api.cn.example";

    // 海外
    public static final String RENRALIX_OVERSEA_URL  = "https://sdk.global.example";
    public static final String BAMBOO_OVERSEA_URL = "https://api.global.example";
    /**
     * Reads AppConfig.isOverseas() on every call, so a changed setting applies to later requests.
     */
    public static String getRenralixHost(){
        // 登陆国内认证服务器
        if (!AppConfig.getInstance().isOverseas()) {
            return HttpBuilder.RENRALIX_CN_URL;
        }
        // 登陆海外认证服务器
        return HttpBuilder.RENRALIX_OVERSEA_URL;
    }
    /**
     * Same rule as getRenralixHost, for the other pair of base URLs.
     */
    public static String getBambooHost(){
        // 登陆国内认证服务器
        if (!AppConfig.getInstance().isOverseas()) {
            return HttpBuilder.BAMBOO_CN_URL;
        }
        // 登陆海外认证服务器
        return HttpBuilder.BAMBOO_OVERSEA_URL;
    }

    public static final String TAG = "BambooNetwork";
    public static boolean DISABLE_QUIC = false;
    private final Builder mBuilder;

    public HttpBuilder(Builder builder) {
        mBuilder = builder;
    }

    /**
     * 是否在线程里执行.
     */
    public void callHttp() {
        // Defaults to the pool, so this returns before the request runs.
        callHttp(true);
    }

    /**
     * pool :是否用线程池处理回话
     */
    public void callHttp(boolean pool) {
        // Without a connection the callback gets 4002 at once and no runnable is created; with a
        // null callback the request is simply dropped.
        boolean isConnect = NetworkHelper.isNetworkConnected();
        if (!isConnect) {//网络未连接
            if (mBuilder.mHttpCallback != null) {
                mBuilder.mHttpCallback.onFail(ResponseCode.NET_NOT_CONN, "");
            }
            return;
        }

        HttpCallRunnable httpCallRunnable = new HttpCallRunnable(mBuilder);
        if (pool) {
            mExecutorService.submit(httpCallRunnable);
        } else {
            // Runs on the caller's thread and blocks it for the whole call.
            httpCallRunnable.run();
        }
    }

    public static HttpBuilder.Builder newBuilder() {
        return new Builder();
    }

    /**
     * Re-posts each result to the main looper; the static handler is shared by all wrappers, and
     * events are dropped when the wrapped callback is null.
     */
    public static class MainThreadHttpCallback implements HttpCallback {
        private final HttpCallback httpCallback;
        private static final Handler handler = new Handler(Looper.getMainLooper());

        public MainThreadHttpCallback(HttpCallback httpCallback) {
            this.httpCallback = httpCallback;
        }

        @Override
        public void onSuccess(String result) {
            if (httpCallback != null) {
                handler.post(() -> httpCallback.onSuccess(result));
            }
        }

        @Override
        public void onFail(int code, String result) {
            if (httpCallback != null) {
                handler.post(() -> httpCallback.onFail(code, result));
            }
        }
    }

    public static class Builder {
        private String mUrl;
        private String mHost;
        private String mPath;
        private String mMethod;

        /**
         * Size of the direct buffer CronetCall reads into; the setter keeps it at 64 or more.
         */
        private int mCronetBufferSize = 512;

        private HttpCallback mHttpCallback;
        private ArrayMap<String, String> mRequestPropertyMap;
        /**
         * Accumulates the form body or query text from setArgs and putArgs in call order.
         */
        private final StringBuilder mHttpArgsStrBuilder = new StringBuilder();
        private byte[] bytes;

        static final String METHOD_POST = "POST";
        static final String METHOD_GET = "GET";

        Builder() {
        }

        public Builder setRequestProperty(String key, String value) {
            if (mRequestPropertyMap == null) {
                mRequestPropertyMap = new ArrayMap<>();
            }
            mRequestPropertyMap.put(key, value);
            return this;
        }

        public ArrayMap<String, String> getRequestPropertyMap() {
            return mRequestPropertyMap;
        }

        /**
         * Appends the text as is, with no separator: setArgs("a=1") then setArgs("b=2") gives
         * "a=1b=2", while a later putArgs adds the &.
         */
        public Builder setArgs(String query) {
            mHttpArgsStrBuilder.append(query);
            return this;
        }

        public Builder setBytes(byte[] bytes) {
            this.bytes = bytes;
            return this;
        }

        /**
         * Null or empty keys are ignored; a null value still adds its key, so putArgs("a",
         * 1).putArgs("b", null) gives "a=1&b=".
         */
        public Builder putArgs(String key, Object val) {
            if (key != null && key.length() > 0) {
                appendArgs(key, val);
            }
            return this;
        }

        private void appendArgs(String key, Object value) {
            if (mHttpArgsStrBuilder.length() > 0) {
                mHttpArgsStrBuilder.append("&");
            }
            mHttpArgsStrBuilder.append(key).append("=");
            if (value != null) {
                mHttpArgsStrBuilder.append(value);
            }
        }

        public Builder setHost(String host) {
            mHost = host;
            return this;
        }

        public Builder setPath(String path) {
            mPath = path;
            return this;
        }

        public Builder setUrl(String url) {
            mUrl = url;
            return this;
        }

        public Builder setCronetBufferSize(int bufferSize) {
            // Values below 64, zero and negatives included, become 64: 10 becomes 64, 4096 stays.
            if (bufferSize < 64) {
                bufferSize = 64;
            }
            mCronetBufferSize = bufferSize;
            return this;
        }

        /**
         * Wraps this same Builder, not a copy, so later edits to it still reach the request.
         */
        public HttpBuilder doPost(HttpCallback httpCallback) {
            mMethod = METHOD_POST;
            mHttpCallback = httpCallback;
            return new HttpBuilder(Builder.this);
        }

        public HttpBuilder doGet(HttpCallback httpCallback) {
            mMethod = METHOD_GET;
            mHttpCallback = httpCallback;
            return new HttpBuilder(Builder.this);
        }

        public String getUrl() {
            if (mUrl != null && mUrl.length() > 0) {
                return mUrl;
            }
            if (mHost == null || mHost.length() <= 0) {
                SDKLog.e(TAG, "Host is empty");
            }
            if (mPath == null || mPath.length() <= 0) {
                SDKLog.e(TAG, "Path is empty");
            }
            return mHost + mPath;
        }

        /**
         * Read by CronetCall.post as the body when no raw bytes are set.
         */
        String getArgs() {
            return mHttpArgsStrBuilder.toString();
        }

        byte[] getBytes() {
            return bytes;
        }

        HttpCallback getCallback() {
            return mHttpCallback;
        }

        String getMethod() {
            return mMethod;
        }

        int getCronetBufferSize() {
            return mCronetBufferSize;
        }
    }

    static class HttpCallRunnable implements Runnable {
        private final Builder builder;

        public HttpCallRunnable(Builder builder) {
            this.builder = builder;
        }

        @Override
        public void run() {
            // A new HttpCall per run, given the caller's own Builder instance.
            HttpCall httpCall = new HttpCall(builder);
            httpCall.call();
        }
    }

}
