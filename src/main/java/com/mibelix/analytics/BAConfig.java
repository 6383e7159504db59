/*
 * Holds the app key, server URL and application context in one process-wide instance: the first
 * getInstance call creates it, and shareInstance returns it, or null if getInstance has not run
 * yet.
 */
package com.mibelix.analytics;

import android.content.Context;

public class BAConfig {

    public final Context mContext;
    public final String appKey;
    public final String mServerUrl;

    private static BAConfig _instance = null;

    /**
     * The arguments are used only on the first call; later calls return the existing instance
     * unchanged.
     */
    public static BAConfig getInstance(Context context, String appKey, String appUrl) {
        if (_instance == null){
            _instance = new BAConfig(context, appKey, appUrl);
            return _instance;
        } else {
            return _instance;
        }
    }

    public static BAConfig shareInstance() {
        return _instance;
    }

    private BAConfig(Context context, String mAppId, String mServerUrl){
        this.mContext = context.getApplicationContext();
        this.appKey = mAppId;
        this.mServerUrl = mServerUrl;
    }
}
