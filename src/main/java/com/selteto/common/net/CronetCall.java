/*
 * Runs one HTTP request through the shared Cronet engine and turns its outcome into an
 * HttpResponse.Result. call builds the request from an HttpBuilder.Builder, adds headers and, for
 * POST, a body, then starts it; Cronet drives the callback on HttpBuilder.mExecutorService. The
 * body is read chunk by chunk into memory until onSucceeded, or the error is mapped to a numeric
 * code in onFailed; both paths cancel the timeout task and pass the result to
 * HttpResponse.receive. Per-request state lives in fields, and CronetBridge makes a fresh instance
 * for each request.
 */
package com.selteto.common.net;

import android.util.ArrayMap;
import android.util.Log;

import com.selteto.common.ResponseCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TimerTask;

import org.chromium.net.CallbackException;
import org.chromium.net.CronetException;
import org.chromium.net.NetworkException;
import org.chromium.net.QuicException;
import org.chromium.net.UploadDataProvider;
import org.chromium.net.UploadDataProviders;
import org.chromium.net.UrlRequest;
import org.chromium.net.UrlResponseInfo;

/**
 * CronetCall
 */
public class CronetCall {
    private static final String TAG = "BambooNetwork";
    private UrlRequest mUrlRequest;
    /**
     * Collects the whole response body through receiveChannel; it is never reset, so every read
     * appends here.
     */
    private final ByteArrayOutputStream bytesReceived = new ByteArrayOutputStream();
    private final WritableByteChannel receiveChannel = Channels.newChannel(bytesReceived);
    private final UrlRequest.Callback callback = new UrlRequest.Callback() {
        @Override
        public void onRedirectReceived(
                UrlRequest request, UrlResponseInfo info, String newLocationUrl) {
            // Every redirect is followed without looking at newLocationUrl.
            Log.i(TAG, "onRedirectReceived method called.");
            // You should call the request.followRedirect() method to continue
            // processing the request.
            request.followRedirect();
        }

        @Override
        public void onResponseStarted(UrlRequest request, UrlResponseInfo info) {
            // Called once headers arrive; the one direct buffer allocated next is reused by every
            // later read, sized from the builder (512 by default, never below 64).
            Log.i(TAG, "onResponseStarted method called.");
            // Start reading the body with a buffer of the configured size.
            request.read(ByteBuffer.allocateDirect(mHttpBuilder.getCronetBufferSize()));
        }

        @Override
        public void onReadCompleted(
                UrlRequest request, UrlResponseInfo info, ByteBuffer byteBuffer) {
            try {
                // flip limits the buffer to the bytes just received, and clear readies the same
                // buffer for the next read; a 1200-byte body with a 512-byte buffer takes reads of
                // 512, 512 and 176.
                byteBuffer.flip();
                receiveChannel.write(byteBuffer);
                byteBuffer.clear();
                request.read(byteBuffer);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSucceeded(UrlRequest request, UrlResponseInfo info) {
            print("onSucceeded", info, null);
            // Stops the pending timeout so the callback is not also told 4004 after success.
            mTimerTask.cancel();
            handleSucceed(info);
        }

        @Override
        public void onFailed(UrlRequest request, UrlResponseInfo info, CronetException error) {
            // info is null when the failure came before any response.
            if(info!=null) {
                Log.e(TAG, "onFailed: " + info.getUrl());
            }
            print("onFailed", info, error);
            mTimerTask.cancel();
            handleFailed(error);
        }
    };
    private TimerTask mTimerTask;

    public void call(HttpBuilder.Builder builder, TimerTask timerTask) {
        // With no engine the request is never built; the callback gets 4001 at once.
        if (CronetBridge.get().cronetEngine==null) {
            if (builder.getCallback() != null) {
                builder.getCallback().onFail(ResponseCode.NET_ERROR, "");
            }
            return;
        }

        // Stored before the request starts because the Cronet callbacks read both fields.
        mTimerTask=timerTask;
        mHttpBuilder = builder;
        // The same pool runs Cronet's callbacks and the upload provider, so they run off the main
        // thread.
        UrlRequest.Builder requestBuilder = CronetBridge.get().cronetEngine.newUrlRequestBuilder(builder.getUrl(), callback, HttpBuilder.mExecutorService);

        // Added to every request, before the caller's own properties.
        requestBuilder.addHeader("Content-type", "application/x-www-form-urlencoded");
        ArrayMap<String, String> requestPropertyMap = mHttpBuilder.getRequestPropertyMap();
        if (requestPropertyMap != null) {
            for (Map.Entry<String, String> entry : requestPropertyMap.entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        // Only GET and POST get a method; for GET the args are not sent, so any query must already
        // be in the URL.
        if(HttpBuilder.Builder.METHOD_GET.equals(mHttpBuilder.getMethod())){
            get(requestBuilder);
        }else if(HttpBuilder.Builder.METHOD_POST.equals(mHttpBuilder.getMethod())){
            post(requestBuilder);
        }

        // Assigned before start so the timeout task can find and cancel the request.
        mUrlRequest = requestBuilder.build();
        mUrlRequest.start();
    }

    public UrlRequest getUrlRequest() {
        return mUrlRequest;
    }


    private void get(UrlRequest.Builder requestBuilder) {
        requestBuilder.setHttpMethod(mHttpBuilder.getMethod());
    }

    private HttpBuilder.Builder mHttpBuilder;
    private void post(UrlRequest.Builder requestBuilder) {
        // Raw bytes win over args when both are set; args are encoded with String.getBytes(), the
        // platform default charset.
        UploadDataProvider postDataProvider = mHttpBuilder.getBytes() != null ? UploadDataProviders.create(mHttpBuilder.getBytes()): UploadDataProviders.create(mHttpBuilder.getArgs().getBytes());
        // Add POST data to the request.
        requestBuilder.setUploadDataProvider(postDataProvider, HttpBuilder.mExecutorService);
        requestBuilder.setHttpMethod(mHttpBuilder.getMethod());
    }

    private void print(String type, UrlResponseInfo info, CronetException error) {
    }

    /**
     * Decodes the whole buffer as UTF-8 and reports the HTTP status as the code, so that, as in
     * HttpCall, any status other than 200 fails with that status.
     */
    private void handleSucceed(UrlResponseInfo info) {
        byte[] bytes = bytesReceived.toByteArray();//不需要close
        Log.e(TAG, "body length: " + bytes.length);
        String body = new String(bytes, StandardCharsets.UTF_8);
        HttpResponse.Result result = new HttpResponse.Result();
        result.data = body;
        result.code = info.getHttpStatusCode();
        HttpResponse response = new HttpResponse();
        response.receive(mHttpBuilder, result);
        free();
    }

    /**
     * CallbackException and unmatched cases give 4001; for NetworkException, code 1 gives 4005,
     * codes 2 and 5 give 4002, codes 4 and 6 give 4004, and codes 10 and 11 give 4001 with a detail
     * code in errorMsg. Code 6 thus yields 4004, the same code the timeout task reports.
     */
    private void handleFailed(CronetException error) {
        HttpResponse.Result result = new HttpResponse.Result();
        if (error instanceof CallbackException) {
            result.errorMsg = error.getMessage();
            result.code = ResponseCode.NET_ERROR;
        } else if (error instanceof NetworkException) {
            NetworkException networkException = (NetworkException) error;
            int errorCode = networkException.getErrorCode();
            if (errorCode == NetworkException.ERROR_QUIC_PROTOCOL_FAILED) {
                //it indicates a QUIC protocol error
                result.errorMsg = "QUIC:" + ((QuicException) error).getQuicDetailedErrorCode();
                result.code = ResponseCode.NET_ERROR;
            } else if (errorCode == NetworkException.ERROR_OTHER) {
                //cronet internal error
                result.errorMsg = "Cronet:" + networkException.getCronetInternalErrorCode();
                result.code = ResponseCode.NET_ERROR;
            } else {
                result.errorMsg = error.getMessage();

                switch (errorCode) {
                    case NetworkException.ERROR_HOSTNAME_NOT_RESOLVED:
                        result.code = ResponseCode.NET_URL_INVALID;
                        break;
                    case NetworkException.ERROR_INTERNET_DISCONNECTED:
                    case NetworkException.ERROR_CONNECTION_CLOSED:
                        result.code = ResponseCode.NET_NOT_CONN;
                        break;
                    case NetworkException.ERROR_TIMED_OUT:
                    case NetworkException.ERROR_CONNECTION_TIMED_OUT:
                        result.code = ResponseCode.NET_TIMEOUT;
                        break;
                    default:
                        result.code = ResponseCode.NET_ERROR;
                        break;
                }
            }
        } else {
            result.errorMsg = error.getMessage();
            result.code = ResponseCode.NET_ERROR;
        }
        HttpResponse response = new HttpResponse();
        response.receive(mHttpBuilder, result);
        free();
    }

    /**
     * Runs after the result has been handed on; closing a ByteArrayOutputStream does not affect
     * its contents.
     */
    private void free(){
        try {
            bytesReceived.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
