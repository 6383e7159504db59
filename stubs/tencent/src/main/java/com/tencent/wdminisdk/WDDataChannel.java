// Stand-in for Tencent's cloud game data channel (WDDataChannel): text messages, one a line, over a loopback socket.
package com.tencent.wdminisdk;

import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The cloud side (setTestEnv) dials the other end and the client side (setTestServerEnv) listens
 * on the port for it. The address the cloud side is given is not dialled: the system property
 * wdchannel.host names the other end's host (default 127.0.0.1). Messages sent before the link is
 * up, or received before a callback is registered, wait for it. A new environment replaces the
 * link.
 */
public class WDDataChannel {
    private static final String TAG = "WDDataChannel";
    private static WDDataChannel sInstance;
    private static String sHost;
    private static int sPort;
    private static boolean sCloudEnv;

    private final List<DataChannelCallback> mCallbacks = new CopyOnWriteArrayList<>();
    private final List<String> mUnsent = new ArrayList<>();
    private final List<String> mUndelivered = new ArrayList<>();
    private Writer mWriter;
    private String mLink;
    private Closeable mServer;
    private Closeable mSocket;

    public interface DataChannelCallback {
        void onReceiveMsg(String receiveData);
    }

    /** The cloud side: the other end is at ip:port, ip being replaced by wdchannel.host. */
    public static synchronized void setTestEnv(String ip, int port) {
        sHost = System.getProperty("wdchannel.host", "127.0.0.1");
        sPort = port;
        sCloudEnv = true;
    }

    /** The client side: the other end dials this port. */
    public static synchronized void setTestServerEnv(int port) {
        sHost = null;
        sPort = port;
        sCloudEnv = false;
    }

    /** Starts the link for the environment set last, unless it already runs. */
    public static synchronized WDDataChannel get() {
        if (sInstance == null) {
            sInstance = new WDDataChannel();
        }
        if (sPort > 0) {
            sInstance.startLink(sHost, sPort);
        }
        return sInstance;
    }

    public boolean isCloudEnv() {
        return sCloudEnv;
    }

    public void register(DataChannelCallback callback) {
        List<String> waiting;
        synchronized (this) {
            mCallbacks.add(callback);
            waiting = new ArrayList<>(mUndelivered);
            mUndelivered.clear();
        }
        for (String message : waiting) {
            callback.onReceiveMsg(message);
        }
    }

    public void unregister(DataChannelCallback callback) {
        mCallbacks.remove(callback);
    }

    public synchronized void sendMessage(String message) throws IOException {
        if (mWriter == null) {
            mUnsent.add(message);
            return;
        }
        mWriter.write(message + "\n");
        mWriter.flush();
    }

    private synchronized void startLink(String host, int port) {
        String link = host + ":" + port;
        if (link.equals(mLink)) {
            return;
        }
        mLink = link;
        // Closing wakes the old link's thread, which then sees it is no longer current and ends.
        close(mServer);
        close(mSocket);
        mServer = null;
        mWriter = null;
        Thread thread = new Thread(() -> link(host, port, link), TAG);
        thread.setDaemon(true);
        thread.start();
    }

    /** Connects (again after each loss), sends what waited, then reads lines until the link drops. */
    private void link(String host, int port, String link) {
        while (true) {
            try {
                Socket socket;
                if (host != null) {
                    socket = new Socket();
                    socket.connect(new InetSocketAddress(host, port), 3000);
                } else {
                    ServerSocket server;
                    synchronized (this) {
                        if (!link.equals(mLink)) {
                            return;
                        }
                        if (mServer == null) {
                            mServer = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
                        }
                        server = (ServerSocket) mServer;
                    }
                    socket = server.accept();
                }
                synchronized (this) {
                    if (!link.equals(mLink)) {
                        socket.close();
                        return;
                    }
                    Log.i(TAG, "linked " + socket.getRemoteSocketAddress());
                    mSocket = socket;
                    mWriter = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                    for (String message : mUnsent) {
                        mWriter.write(message + "\n");
                    }
                    mWriter.flush();
                    mUnsent.clear();
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    receive(line);
                }
                socket.close();
            } catch (IOException e) {
                Log.w(TAG, "link: " + e);
            }
            synchronized (this) {
                if (!link.equals(mLink)) {
                    return;
                }
                mWriter = null;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void receive(String message) {
        synchronized (this) {
            if (mCallbacks.isEmpty()) {
                mUndelivered.add(message);
                return;
            }
        }
        for (DataChannelCallback callback : mCallbacks) {
            callback.onReceiveMsg(message);
        }
    }

    private static void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }
}
