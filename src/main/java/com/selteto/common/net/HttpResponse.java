/*
 * Classifies a finished request's Result and reports it to the builder's callback. receive applies
 * the same rules as HttpCall.handleCode. A non-200 status fails. A body of success, or a JSON code
 * of 0 (or 1 on log-data endpoints), succeeds. Anything else fails with its code and msg. The
 * builder is kept only until success or fail clears it.
 */
package com.selteto.common.net;

import android.text.TextUtils;
import android.util.Log;

import com.selteto.common.ResponseCode;
import com.selteto.common.SDKLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponse {
    private static final String TAG = "BambooNetwork";

    private HttpBuilder.Builder mHttpBuilder;

    private static final ArrayList<String> logDataPaths = new ArrayList<>();
    static {
        logDataPaths.add("/log-data/create");
        logDataPaths.add("/log-data/create-list");
    }

    /**
     * Holds one response. code is an HTTP status or a ResponseCode value, and data and errorMsg
     * start empty rather than null.
     */
    public static class  Result{
        public int code;
        public String data = "";
        public String errorMsg = "";
    }

    public void receive(HttpBuilder.Builder httpBuilder,Result result){
        // Stored so that success and fail can reach the callback; each branch below ends in
        // exactly one of them.
        mHttpBuilder = httpBuilder;
        SDKLog.w(TAG, httpBuilder.getUrl() + " \n " + httpBuilder.getArgs() + "\ncode:"+result.code+" \n ");
        if (result.code != HttpURLConnection.HTTP_OK) {
            fail(result.code, "");
            return;
        }
        if("success".equals(result.data)){
            success(result.data);
            return;
        }
        try {
            JSONObject object = new JSONObject(result.data);
            // A missing code reads as 0, which counts as success on ordinary endpoints and as
            // failure on log-data ones.
            int code = object.optInt("code");

            boolean contain = false;
            for (String s : logDataPaths) {
                if (httpBuilder.getUrl().contains(s)) {
                    contain = true;
                }
            }

            // log-data endpoints report success with code 1, all others with code 0
            if (contain && code == 1) {
                success(result.data);
                return;
            }

            if (!contain && code == 0) {
                success(result.data);
                return;
            }

            String msg = object.optString("msg");
            if (!TextUtils.isEmpty(msg)) {
                fail(code, msg);
            } else {
                fail(code, "");
            }
            return;
        } catch (JSONException e) {
            // Newlines are stripped so the unparsable body logs as a single line.
            Log.e(TAG,"JSONException data: "+result.data.replace("\n",""));
            fail(ResponseCode.DATA_PARSE_ERROR, e.getMessage());
            return;
        }
    }

    private void success(String data) {
        if (mHttpBuilder.getCallback() != null) {
            mHttpBuilder.getCallback().onSuccess(data);
        }
        mHttpBuilder = null;
    }

    private void fail(int code, String msg) {
        if (mHttpBuilder.getCallback() != null) {
            mHttpBuilder.getCallback().onFail(code, msg);
        }
        mHttpBuilder = null;
    }

}
