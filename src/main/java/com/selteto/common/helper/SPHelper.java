/*
 * Wraps Android SharedPreferences for string, int and boolean values, and keeps a per-installation
 * GUID under its own key. Most methods fetch the context from the shared Common instance and skip
 * the work when it is null: reads return the caller's default and writes are dropped. The
 * saveParams and getParams variants take a Context from the caller instead and do no null check.
 * Unless a group name is given, everything lives in the one preferences file named by SP_NAME, so
 * the GUID, the plain keys and the params keys share one namespace.
 */
package com.selteto.common.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.selteto.common.Common;

/**
 * SharedPreferences帮助类
 */
public class SPHelper {
    private static final String TAG = "CommonSPHelper";
    private static final String SP_NAME = "WelneVia";
    private static final String KEY_GUID = "uuid";

    public static String getGUID() {
        if(Common.get().getContext() == null){
            return "";
        }
        return get(KEY_GUID, "");
    }

    public static void saveGUID(String value) {
        // save(SP_NAME, ...) writes to the same file that get(key) reads through getSP(context),
        // which keeps saveGUID and getGUID paired.
        save(SP_NAME, KEY_GUID, value);
    }

    public static void save(String groupName, String key, String value) {
        Context context = Common.get().getContext();
        if (context == null) {
            return;
        }
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // later get in this process already sees the value.
        getSP(context, groupName).edit().putString(key, value).apply();
    }

    public static String get(String key, String defValue) {
        Context context = Common.get().getContext();
        if (context == null) {
            return defValue;
        }

        return getSP(context).getString(key, defValue);
    }

    public static int get(String key, int defValue) {
        Context context = Common.get().getContext();
        if (context == null) {
            return defValue;
        }

        return getSP(context).getInt(key, defValue);
    }

    public static boolean get(String key, boolean defValue) {
        Context context = Common.get().getContext();
        if (context == null) {
            return defValue;
        }

        return getSP(context).getBoolean(key, defValue);
    }

    public static void save(String key, String value) {
        Context context = Common.get().getContext();
        if (context == null) {
            return;
        }

        getSP(context).edit().putString(key, value).apply();
    }

    public static void save(String key, int value) {
        Context context = Common.get().getContext();
        if (context == null) {
            return;
        }

        getSP(context).edit().putInt(key, value).apply();
    }

    public static void save(String key, boolean value) {
        Context context = Common.get().getContext();
        if (context == null) {
            return;
        }

        getSP(context).edit().putBoolean(key, value).apply();
    }

    public static void del(String key) {
        Context context = Common.get().getContext();
        if (context == null) {
            return;
        }

        getSP(context).edit().remove(key).apply();
    }

    public static void saveParams(Context context, String key, boolean value) {
        // A null group name selects SP_NAME, the same file the context-less methods use.
        SharedPreferences sp = getSP(context, null);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean getParams(Context context, String key, boolean defValue) {
        SharedPreferences sp = getSP(context, null);
        return sp.getBoolean(key, defValue);
    }

    public static void saveParams(Context context, String key, String value) {
        SharedPreferences sp = getSP(context, null);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getParams(Context context, String key, String defValue) {
        SharedPreferences sp = getSP(context, null);
        return sp.getString(key, defValue);
    }

    public static SharedPreferences getSP(Context ctx, String groupName) {
        // Only null falls back to SP_NAME; any other name opens or creates a separate preferences
        // file.
        String targetName = groupName;
        if (groupName == null) {
            targetName = SP_NAME;
        }

        return ctx.getSharedPreferences(targetName, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSP(Context ctx) {
        return ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
