/*
 * Owns one process-wide Cronet engine and a Timer that puts a deadline on each request.
 * createCronetEngine must run first; sendRequest then pairs each new CronetCall with a timeout
 * task before starting it. If the request ends first, CronetCall cancels the task; if 15 seconds
 * pass first, the task cancels the request and reports 4004.
 */
package com.selteto.common.net;

import android.content.Context;
import android.os.Build;

import com.selteto.common.ResponseCode;
import com.selteto.common.SDKLog;
import com.selteto.common.helper.DeviceHelper;

import java.util.Timer;
import java.util.TimerTask;

import org.chromium.net.CronetEngine;
import org.chromium.net.UrlRequest;

/**
 * Cronet
 */
public class CronetBridge {
    private static final String TAG = "BambooNetwork";
    private static CronetBridge instance = null;
    private static final Object lock = new Object();
    //初始化Cronet
    public CronetEngine cronetEngine;
    public Timer mTimer;
    private  static int[] CRONET_CODE = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
    private static int TIMEOUT =15000;
    /**
     * Creates the single instance lazily; the lock makes concurrent first callers share one
     * object.
     */
    public static CronetBridge get() {
        if (instance == null) {
            synchronized(lock) {
                if (instance == null) {
                    instance = new CronetBridge();
                }
            }
        }
        return instance;
    }
    /**
     * Does nothing for a null context, a context whose class name contains ContextImpl, an engine
     * that already exists, or when isEnableCronet is false. A build failure is printed and leaves
     * cronetEngine null, which CronetCall.call reports as 4001.
     */
    public void createCronetEngine(Context context) {
        if (context != null) {
            if (!context.getClass().getName().contains("ContextImpl")) {
                if (cronetEngine == null) {
                    if (isEnableCronet()) {
                        try {
                            mTimer = new Timer();
                            cronetEngine = new CronetEngine.Builder(context)
                                    .enableHttp2(true)
                                    .enableQuic(true)
                                    .build();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }
    }
    /**
     * True only from API level 26 (Android O) on, and only when the lowercased board name lacks
     * the literal checked here.
     */
    public static boolean isEnableCronet() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !DeviceHelper.getBoard().toLowerCase().contains("huawei");
    }

    public void sendRequest(HttpBuilder.Builder builder){
        CronetCall cronetCall = new CronetCall();
        TimeoutTask timerTask=new TimeoutTask(cronetCall, builder);
        // mTimer is set only in createCronetEngine, so that method must have run; the delay is in
        // milliseconds, 15 seconds here, and starts before the call does.
        mTimer.schedule(timerTask,TIMEOUT);
        cronetCall.call(builder,timerTask);
    }

    static class TimeoutTask extends TimerTask{

        HttpBuilder.Builder builder;
        private final CronetCall cronetCall;
        TimeoutTask(CronetCall cronetCall, HttpBuilder.Builder builder) {
            this.cronetCall = cronetCall;
            this.builder = builder;
        }
        @Override
        public void run() {
            try {
                // Null when the call never built a request, e.g. with no engine; nothing is
                // cancelled then, but onFail still runs, on the Timer thread.
                UrlRequest urlRequest = cronetCall.getUrlRequest();
                if (urlRequest != null) {
                    SDKLog.w(TAG, "timeout " + builder.getUrl());
                    urlRequest.cancel();
                }
                HttpCallback httpCallback = builder.getCallback();
                if (httpCallback != null) {
                    httpCallback.onFail(ResponseCode.NET_TIMEOUT, "");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
