// Stand-in for Cronet's CronetEngine: makes requests that run over HttpURLConnection.
package org.chromium.net;

import android.content.Context;

import java.util.concurrent.Executor;

public class CronetEngine {
    private CronetEngine() {
    }

    public UrlRequest.Builder newUrlRequestBuilder(String url, UrlRequest.Callback callback, Executor executor) {
        return new UrlRequest.Builder(url, callback, executor);
    }

    /** HTTP/2 and QUIC are accepted and left to HttpURLConnection, which speaks HTTP/1.1. */
    public static class Builder {
        public Builder(Context context) {
        }

        public Builder enableHttp2(boolean value) {
            return this;
        }

        public Builder enableQuic(boolean value) {
            return this;
        }

        public CronetEngine build() {
            return new CronetEngine();
        }
    }
}
