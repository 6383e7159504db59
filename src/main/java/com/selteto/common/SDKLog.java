/*
 * Static logging facade that writes to Android Log and can mirror messages to a LogListener,
 * filtered by one shared verbosity level from 0 (silent) to 5 (everything). Error, warn and info
 * take a caller tag, while debug and verbose use the fixed TAG.
 */
package com.selteto.common;

import android.util.Log;

public class SDKLog {

    private static final String TAG = "RenralixGameSDK";
    private static int mLevel = 5;
    private static LogListener mLogListener;

    /**
     * Clamps into 0..5, e.g. 9 becomes 5 and -3 becomes 0, so the >= checks below always compare
     * against a level in that range.
     */
    public static void setLevel(int level) {
        if (level > 5) {
            mLevel = 5;
        } else {
            mLevel = Math.max(level, 0);
        }
    }

    public static void setLogListener(LogListener logListener) {
        mLogListener = logListener;
    }

    public static void e(String tag, String log) {
        if (mLevel >= 1) {
            Log.e(tag, log);
            if (mLogListener != null) {
                mLogListener.e(tag + ": " + log);
            }
        }
    }

    public static void w(String tag, String log) {
        if (mLevel >= 2) {
            Log.w(tag, log);
            if (mLogListener != null) {
                mLogListener.w(tag + ": " + log);
            }
        }
    }

    public static void i(String tag, String log) {
        if (mLevel >= 3) {
            Log.i(tag, log);
            if (mLogListener != null) {
                mLogListener.i(tag + ": " + log);
            }
        }
    }

    public static void d(String log) {
        if (mLevel >= 4) {
            Log.d(TAG, log);
            if (mLogListener != null) {
                // Unlike e, w and i, the listener gets the message without a tag prefix.
                mLogListener.d(log);
            }
        }
    }

    public static void v(String log) {
        // Verbose output needs the maximum level and is never forwarded to the listener.
        if (mLevel == 5) {
            Log.v(TAG, log);
        }
    }

}
