// Stand-in for Cronet's UrlResponseInfo: the response a callback is told about.
package org.chromium.net;

public class UrlResponseInfo {
    private final String mUrl;

    UrlResponseInfo(String url) {
        mUrl = url;
    }

    /** The URL this response came from, after any redirects. */
    public String getUrl() {
        return mUrl;
    }
}
