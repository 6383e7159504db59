// Stand-in for Cronet's UrlRequest: one request carried over HttpURLConnection, its Callback driven in Cronet's order.
package org.chromium.net;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * start, followRedirect and read each queue one step on the executor: a redirect goes to
 * onRedirectReceived, the final response to onResponseStarted, each read to onReadCompleted until
 * the body ends in onSucceeded. A failure ends in onFailed, a throwing callback in onFailed with a
 * CallbackException, and cancel in onCanceled; exactly one of these ends a request.
 */
public class UrlRequest {
    private final Callback mCallback;
    private final Executor mExecutor;
    private final Map<String, String> mHeaders;
    private String mUrl;
    private final String mMethod;
    private final UploadDataProvider mUpload;
    private HttpURLConnection mConnection;
    private InputStream mBody;
    private UrlResponseInfo mInfo;
    private boolean mDone;

    private UrlRequest(Builder builder) {
        mCallback = builder.mCallback;
        mExecutor = builder.mExecutor;
        mHeaders = builder.mHeaders;
        mUrl = builder.mUrl;
        mUpload = builder.mUpload;
        mMethod = builder.mMethod != null ? builder.mMethod : (mUpload != null ? "POST" : "GET");
    }

    /**
     * No check that the request is already started, so each call queues another connect, unlike
     * Cronet, which throws IllegalStateException on a second start.
     */
    public void start() {
        mExecutor.execute(this::connect);
    }

    /**
     * Reconnects to mUrl with no check that a redirect is pending, so a call after
     * onResponseStarted sends the request again; Cronet throws IllegalStateException when there is
     * no redirect to follow.
     */
    public void followRedirect() {
        mExecutor.execute(this::connect);
    }

    /** Reads the next part of the body into the buffer's remaining space. */
    public void read(ByteBuffer buffer) {
        mExecutor.execute(() -> {
            try {
                // The buffer is not checked: a full buffer gives a zero-length read that still
                // calls onReadCompleted, and a heap buffer is accepted, while Cronet throws
                // IllegalArgumentException for a full or non-direct buffer.
                byte[] bytes = new byte[buffer.remaining()];
                int n = mBody.read(bytes);
                if (n < 0) {
                    mBody.close();
                    if (end()) {
                        mCallback.onSucceeded(this, mInfo);
                    }
                    return;
                }
                buffer.put(bytes, 0, n);
                notify(() -> mCallback.onReadCompleted(this, mInfo, buffer));
            } catch (IOException e) {
                fail(e, true);
            }
        });
    }

    /** Drops the connection; onCanceled follows unless the request has already ended. */
    public void cancel() {
        if (end()) {
            HttpURLConnection connection = mConnection;
            if (connection != null) {
                connection.disconnect();
            }
            mExecutor.execute(() -> mCallback.onCanceled(this, mInfo));
        }
    }

    private void connect() {
        boolean connected = false;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
            mConnection = conn;
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod(mMethod);
            for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (mUpload != null) {
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(mUpload.getLength());
                try (OutputStream out = conn.getOutputStream()) {
                    mUpload.writeTo(out);
                }
            }
            int status = conn.getResponseCode();
            connected = true;
            mInfo = new UrlResponseInfo(mUrl, status);
            String location = conn.getHeaderField("Location");
            if (status >= 300 && status < 400 && location != null) {
                conn.disconnect();
                mUrl = new URL(new URL(mUrl), location).toString();
                notify(() -> mCallback.onRedirectReceived(this, mInfo, mUrl));
                return;
            }
            InputStream body = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            mBody = body != null ? body : InputStream.nullInputStream();
            notify(() -> mCallback.onResponseStarted(this, mInfo));
        } catch (IOException e) {
            fail(e, connected);
        }
    }

    private interface Step {
        void run() throws Exception;
    }

    private void notify(Step step) {
        if (isDone()) {
            return;
        }
        try {
            step.run();
        } catch (Exception e) {
            if (end()) {
                mCallback.onFailed(this, mInfo, new CallbackException("Exception received from UrlRequest.Callback", e));
            }
        }
    }

    /** Maps the I/O failure to Cronet's error code; nothing is reported after cancel. */
    private void fail(IOException e, boolean connected) {
        int code;
        int internal;
        if (e instanceof UnknownHostException) {
            code = NetworkException.ERROR_HOSTNAME_NOT_RESOLVED;
            internal = -105;
        } else if (e instanceof SocketTimeoutException) {
            code = connected ? NetworkException.ERROR_TIMED_OUT : NetworkException.ERROR_CONNECTION_TIMED_OUT;
            internal = connected ? -7 : -118;
        } else if (e instanceof ConnectException) {
            code = NetworkException.ERROR_CONNECTION_REFUSED;
            internal = -102;
        } else if (e instanceof NoRouteToHostException) {
            code = NetworkException.ERROR_ADDRESS_UNREACHABLE;
            internal = -109;
        } else if (e instanceof SocketException && String.valueOf(e.getMessage()).contains("reset")) {
            code = NetworkException.ERROR_CONNECTION_RESET;
            internal = -101;
        } else if (e instanceof SocketException || e instanceof EOFException) {
            code = NetworkException.ERROR_CONNECTION_CLOSED;
            internal = -100;
        } else {
            code = NetworkException.ERROR_OTHER;
            internal = -2;
        }
        if (end()) {
            String message = "Exception in UrlRequest: " + e + ", ErrorCode=" + code + ", InternalErrorCode=" + internal;
            mCallback.onFailed(this, mInfo, new NetworkException(message, e, code, internal));
        }
    }

    private synchronized boolean isDone() {
        return mDone;
    }

    /** True for the one caller that ends the request. */
    private synchronized boolean end() {
        if (mDone) {
            return false;
        }
        mDone = true;
        return true;
    }

    public static class Builder {
        private final String mUrl;
        private final Callback mCallback;
        private final Executor mExecutor;
        private final Map<String, String> mHeaders = new LinkedHashMap<>();
        private String mMethod;
        private UploadDataProvider mUpload;

        Builder(String url, Callback callback, Executor executor) {
            mUrl = url;
            mCallback = callback;
            mExecutor = executor;
        }

        /** A header added again replaces the earlier value. */
        public Builder addHeader(String header, String value) {
            mHeaders.put(header, value);
            return this;
        }

        public Builder setHttpMethod(String method) {
            mMethod = method;
            return this;
        }

        /** The body is written on the request's own executor. */
        public Builder setUploadDataProvider(UploadDataProvider provider, Executor executor) {
            mUpload = provider;
            return this;
        }

        public UrlRequest build() {
            return new UrlRequest(this);
        }
    }

    public abstract static class Callback {
        public abstract void onRedirectReceived(UrlRequest request, UrlResponseInfo info, String newLocationUrl) throws Exception;

        public abstract void onResponseStarted(UrlRequest request, UrlResponseInfo info) throws Exception;

        public abstract void onReadCompleted(UrlRequest request, UrlResponseInfo info, ByteBuffer byteBuffer) throws Exception;

        public abstract void onSucceeded(UrlRequest request, UrlResponseInfo info);

        public abstract void onFailed(UrlRequest request, UrlResponseInfo info, CronetException error);

        public void onCanceled(UrlRequest request, UrlResponseInfo info) {
        }
    }
}
