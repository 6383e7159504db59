// Stand-in for the network between the SDK and its hosts: leads http(s) requests for other hosts to the local backend.
package stub.backend;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * A URL stream handler for http and https. Requests for any host but this machine, and for
 * 127.0.0.1:18089 when the backend had to take another port, go as plain HTTP to the backend with
 * the host they named in X-Forwarded-Host; all others, and a URL with no host, keep the JDK's own
 * handler.
 */
final class Routing extends URLStreamHandler {
    private static URL sHttp;
    private static URL sHttps;
    private final URL mDefault;
    private final int mPort;

    private Routing(URL defaultBase, int port) {
        mDefault = defaultBase;
        mPort = port;
    }

    /** Once per JVM; a factory already set (by another class loader's copy) is left in place. */
    static synchronized void install(int port) {
        if (sHttp != null) {
            return;
        }
        try {
            // URLs made before the factory carry the JDK's handlers, which new URLs made against them inherit.
            sHttp = new URL("http://127.0.0.1/");
            sHttps = new URL("https://127.0.0.1/");
            URL.setURLStreamHandlerFactory(protocol -> "http".equals(protocol) ? new Routing(sHttp, port)
                    : "https".equals(protocol) ? new Routing(sHttps, port) : null);
        } catch (MalformedURLException | Error e) {
            System.err.println("routing: " + e);
        }
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        String host = url.getHost();
        boolean local = "127.0.0.1".equals(host) || "localhost".equals(host);
        if (host.isEmpty() || local && (url.getPort() != Backend.DEFAULT_PORT || mPort == Backend.DEFAULT_PORT)) {
            return new URL(mDefault, url.toString()).openConnection();
        }
        URLConnection connection = new URL(sHttp, "http://127.0.0.1:" + mPort + url.getFile()).openConnection();
        connection.setRequestProperty("X-Forwarded-Host", host);
        return connection;
    }

    @Override
    protected int getDefaultPort() {
        return mDefault.getDefaultPort();
    }
}
