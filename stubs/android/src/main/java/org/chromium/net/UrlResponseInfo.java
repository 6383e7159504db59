// Stand-in for Cronet's UrlResponseInfo: the response a callback is told about.
package org.chromium.net;

public class UrlResponseInfo {
    private final String mUrl;
    private final int mHttpStatusCode;

    UrlResponseInfo(String url, int httpStatusCode) {
        mUrl = url;
        mHttpStatusCode = httpStatusCode;
    }

    /** The URL this response came from, after any redirects. */
    public String getUrl() {
        return mUrl;
    }

    /** The response's HTTP status code, such as 200 or 404. */
    public int getHttpStatusCode() {
        return mHttpStatusCode;
    }
}
