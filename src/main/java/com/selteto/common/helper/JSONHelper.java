package com.selteto.common.helper;

import com.selteto.common.SDKLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forgiving JSONObject wrapper: text that is empty or not JSON gives an empty object, and reads of
 * absent keys give defaults instead of throwing.
 */
public class JSONHelper {
    private static final String TAG = "JSONHelper";
    private final JSONObject mJson;

    public JSONHelper() {
        mJson = new JSONObject();
    }

    public JSONHelper(String text) {
        JSONObject json = new JSONObject();
        if (text != null && text.length() > 0) {
            try {
                json = new JSONObject(text);
            } catch (JSONException e) {
                SDKLog.w(TAG, "not JSON: " + text);
            }
        }
        mJson = json;
    }

    /**
     * Wraps the object itself (no copy); null gives an empty object.
     */
    public JSONHelper(JSONObject json) {
        mJson = json != null ? json : new JSONObject();
    }

    public JSONHelper put(String key, Object value) {
        try {
            mJson.put(key, value);
        } catch (JSONException e) {
            SDKLog.w(TAG, "put " + key + ": " + e.getMessage());
        }
        return this;
    }

    public String getString(String key) {
        return mJson.optString(key, "");
    }

    public int getInt(String key, int defValue) {
        return mJson.optInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return mJson.optLong(key, defValue);
    }

    /**
     * An empty helper when the key is absent or not an object, never null.
     */
    public JSONHelper getJSONObject(String key) {
        return new JSONHelper(mJson.optJSONObject(key));
    }

    public boolean has(String key) {
        return mJson.has(key);
    }

    public boolean notEmpty() {
        return mJson.length() > 0;
    }

    public JSONObject jsonObject() {
        return mJson;
    }

    @Override
    public String toString() {
        return mJson.toString();
    }
}
