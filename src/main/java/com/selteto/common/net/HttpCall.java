/*
 * Runs one HTTP request described by a builder and reports the outcome to the builder's callback.
 * call picks GET or POST and the body. realHttp opens a connection through prepare, sends and
 * reads it through the private call, and retries on timeout. It then hands the result to
 * handleCode, which turns the status and the JSON body into success or fail. The builder is the
 * only state, and success or fail clears it, so an instance serves one request.
 */
package com.selteto.common.net;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.selteto.common.ResponseCode;
import com.selteto.common.SDKLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class HttpCall {
    private static final String TAG = "BambooCall";

    private HttpBuilder.Builder mHttpBuilder;
    /**
     * Both timeouts are in milliseconds, so connecting and each read may take up to 15 seconds.
     */
    private final static int CONNECT_TIMEOUT = 15000;
    private final static int READ_TIMEOUT = 15000;

    /**
     * realHttp retries while retryNum is below this. A request that keeps timing out is therefore
     * tried four times, with retryNum 0, 1, 2 and 3, before it fails.
     */
    private final static int MaxRetryNum = 3;

    /**
     * URL fragments whose endpoints signal success with JSON code 1 instead of 0; handleCode
     * matches them by substring.
     */
    private static final ArrayList<String> logDataPaths = new ArrayList<>();
    static {
        logDataPaths.add("/log-data/create");
        logDataPaths.add("/log-data/create-list");
    }

    public HttpCall(HttpBuilder.Builder builder) {
        mHttpBuilder = builder;
    }

    /**
     * A method other than GET or POST sends nothing and invokes no callback. For POST, raw bytes
     * from the builder take precedence; otherwise the args string is encoded with the platform
     * default charset.
     */
    public void call() {
        if ("GET".equals(mHttpBuilder.getMethod())) {
            realHttp(false, null,0);
        } else if ("POST".equals(mHttpBuilder.getMethod())) {
            byte[] b = mHttpBuilder.getBytes();
            if (b == null) {
                b = mHttpBuilder.getArgs().getBytes();
            }
            realHttp(true, b,0);
        }
    }

    /**
     * retryNum counts the attempts already made; each timed-out attempt recurses with the same
     * body and retryNum plus one, on a fresh connection.
     */
    public void realHttp(boolean isPost, byte[] args,int retryNum) {
        HttpURLConnection conn = prepare(isPost);
        // prepare returns null when the URL or the connection setup throws; this fails at once
        // with NET_ERROR and is not retried.
        if (conn == null) {
            SDKLog.w(TAG, mHttpBuilder.getUrl());
            SDKLog.w(TAG, mHttpBuilder.getArgs());
            fail(ResponseCode.NET_ERROR, "");
            return;
        }
        HttpResponse.Result response = call(conn, args);
        // Only NET_TIMEOUT is retried, and call also uses it for write and read exceptions; HTTP
        // error statuses go straight to handleCode.
        if(response.code == ResponseCode.NET_TIMEOUT ){
            if(retryNum < MaxRetryNum){
                SDKLog.e(TAG,"tick retry " + retryNum);
                realHttp(isPost,args,retryNum + 1);
                return;
            }else {
                fail(ResponseCode.NET_TIMEOUT,response.errorMsg);
                return;
            }
        }

        if(retryNum > 0 && response.code == HttpURLConnection.HTTP_OK){
            SDKLog.e(TAG,"retry " + retryNum + " success");
        }
         handleCode(response);
    }

    /**
     * Configures the connection but does not connect; any exception is printed and turned into a
     * null return.
     */
    private HttpURLConnection prepare(boolean isPost) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(mHttpBuilder.getUrl());
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod(isPost ? "POST" : "GET");
            conn.setDoInput(true);
            if (isPost) {
                conn.setDoOutput(true);
                ArrayMap<String, String> requestProperty = mHttpBuilder.getRequestPropertyMap();
                //默认 "application/x-www-form-urlencoded"
                if(requestProperty == null){
                    conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
                }else{
                    for (Map.Entry<String, String> entry : requestProperty.entrySet()) {
                        conn.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            conn = null;
        }
        return conn;
    }

    /**
     * Writes the body if one is given, then reads the status and, only for 200, the whole body;
     * the connection is disconnected on every path.
     */
    private HttpResponse.Result call(HttpURLConnection conn, byte[] args) {
        HttpResponse.Result response = new HttpResponse.Result();
        BufferedReader br = null;
        InputStream is = null;
        if (args != null) {
            // A write failure is reported as NET_TIMEOUT with the exception message in data, so
            // realHttp treats it like a timeout.
            try (OutputStream wr = conn.getOutputStream();) {
                wr.write(args);
                wr.flush();
            } catch (Exception e) {
                e.printStackTrace();
                response.code = ResponseCode.NET_TIMEOUT;
                response.data = e.getMessage();
                conn.disconnect();
                return response;
            }
        }
        try {
            response.code = conn.getResponseCode();
            if (response.code == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                try {
                    br = new BufferedReader(new InputStreamReader(is));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    // readLine drops line terminators, so a body with the lines a and b is stored
                    // as ab.
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    response.code = HttpURLConnection.HTTP_OK;
                    response.data = sb.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    response.code = ResponseCode.NET_TIMEOUT;
                    response.data = "";
                    response.errorMsg = e.getMessage();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            response.code = ResponseCode.NET_TIMEOUT;
            response.data = "";
            response.errorMsg = e.getMessage();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        conn.disconnect();
        return response;
    }

    private void handleCode(HttpResponse.Result response) {
        // On failure the numeric HTTP status, such as 404, is passed as the code with an empty
        // message.
        if (response.code != HttpURLConnection.HTTP_OK) {
            SDKLog.e(TAG, mHttpBuilder.getUrl() + " response code:" + response.code + " \n " + mHttpBuilder.getArgs() + " \n " + response.data);
            fail(response.code, "");
            return;
        }
        SDKLog.w(TAG, mHttpBuilder.getUrl() + " \n " + mHttpBuilder.getArgs() + " \n " + response.data);
        // A plain-text body of exactly success succeeds without JSON parsing.
        if("success".equals(response.data)){
            success(response.data);
            return;
        }
        try {
            JSONObject object = new JSONObject(response.data);
            // optInt yields 0 when code is missing or not numeric, so such a body counts as
            // success on ordinary endpoints.
            int code = object.optInt("code");

            boolean contain = false;
            // A URL containing /log-data/create-list also contains /log-data/create, so either one
            // sets contain.
            for (String s : logDataPaths) {
                if (mHttpBuilder.getUrl().contains(s)) {
                    contain = true;
                }
            }

            // log-data endpoints report success with code 1, all others with code 0
            if (contain && code == 1) {
                success(response.data);
                return;
            }

            if (!contain && code == 0) {
                success(response.data);
                return;
            }

            // Example: on an ordinary URL, {"code":1,"msg":"bad"} reaches this point and calls
            // fail(1, "bad"); without msg it calls fail(1, ""). On a log-data URL, code 0 also
            // lands here.
            String msg = object.optString("msg");
            if (!TextUtils.isEmpty(msg)) {
                fail(code, msg);
            } else {
                fail(code, "");
            }
            return;
        } catch (JSONException e) {
            e.printStackTrace();
            fail(ResponseCode.DATA_PARSE_ERROR, e.getMessage());
            return;
        }
    }

    /**
     * The builder is released after the single callback; success or fail ends every request path.
     */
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
