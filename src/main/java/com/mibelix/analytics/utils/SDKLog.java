/*
 * Static logging wrapper that passes messages to Android Log only while one shared enable flag is
 * set, and that flag starts false.
 */
package com.mibelix.analytics.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKLog {
    private static final String TAG = "BambooAnalytics";
    /**
     * Every logging method reads this flag, so nothing is logged until setEnable(true) is called.
     */
    private static boolean mEnable = false;

    public static void setEnable(boolean enable) {
        mEnable = enable;
    }

    public static void json(String tag, JSONArray log) {
        if (!mEnable) {
            return;
        }

        try {
            // Pretty-prints with an indent of 10 spaces per nesting level; a JSONException goes to
            // the stack trace instead of the log.
            Log.d(tag, log.toString(10));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void json(String tag, JSONObject log) {
        if (!mEnable) {
            return;
        }

        try {
            Log.d(tag, log.toString(10));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void e(String tag, String log) {
        if (!mEnable) {
            return;
        }

        Log.e(tag, log);
    }

    public static void w(String tag, String log) {
        if (!mEnable) {
            return;
        }

        Log.w(tag, log);
    }

    public static void i(String tag, String log) {
        if (!mEnable) {
            return;
        }

        Log.i(tag, log);
    }

    public static void d(String tag, String log) {
        if (!mEnable) {
            return;
        }

        // Logs under the fixed TAG, not under the tag the caller passed.
        Log.d(TAG, log);
    }

    public static void v(String tag, String log) {
        if (!mEnable) {
            return;
        }

        Log.v(TAG, log);
    }

    /**
     * Logs nothing, whatever the enable flag.
     */
    public static void debug(String tag, String log) {

    }
}
