// Stand-in for Qianka's cloud game message channel (MsgManager): text messages, one a line, over a loopback socket.
package com.kapai.cmclib;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dials the message service at qianka.host:qianka.port (system properties, default
 * 127.0.0.1:18091), again after each loss. Each message goes out as one line {"d": text}, and each
 * line received is handed on as it is. As a bound service's connection does, the link is made once
 * the main thread is free, so no message comes before the caller's own set-up there has returned;
 * messages sent before the link is up wait for it and go out in order.
 * The system property qianka.cloudPhone says whether this is a cloud phone.
 */
public class MsgManager {
    private static final String TAG = "MsgManager";
    private static final MsgManager sInstance = new MsgManager();

    private volatile ICallback mCallback;
    private final List<String> mUnsent = new ArrayList<>();
    private Writer mWriter;
    private boolean mStarted;

    public interface ICallback {
        void onConnected();

        void onDisconnected();

        void onMessageReceived(String msg);
    }

    public static MsgManager getInstance() {
        return sInstance;
    }

    public synchronized void init(Application application) {
        if (mStarted) {
            return;
        }
        mStarted = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            Thread thread = new Thread(this::link, TAG);
            thread.setDaemon(true);
            thread.start();
        });
    }

    public void setCallback(ICallback callback) {
        mCallback = callback;
    }

    public boolean isCloudPhone(Context context) {
        return Boolean.getBoolean("qianka.cloudPhone");
    }

    /** Kept until the link is up; a broken link throws. */
    public synchronized boolean sendMsg(String msg) throws RemoteException {
        if (mWriter == null) {
            mUnsent.add(msg);
            return true;
        }
        try {
            write(msg);
            return true;
        } catch (IOException | JSONException e) {
            throw new RemoteException(e.toString());
        }
    }

    private void write(String msg) throws IOException, JSONException {
        mWriter.write(new JSONObject().put("d", msg) + "\n");
        mWriter.flush();
    }

    private void link() {
        String host = System.getProperty("qianka.host", "127.0.0.1");
        int port = Integer.getInteger("qianka.port", 18091);
        while (true) {
            boolean connected = false;
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(host, port), 3000);
                synchronized (this) {
                    mWriter = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                    while (!mUnsent.isEmpty()) {
                        write(mUnsent.get(0));
                        mUnsent.remove(0);
                    }
                }
                connected = true;
                ICallback callback = mCallback;
                if (callback != null) {
                    callback.onConnected();
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    callback = mCallback;
                    if (callback != null) {
                        callback.onMessageReceived(line);
                    }
                }
            } catch (IOException | JSONException e) {
                Log.w(TAG, "link: " + e);
            }
            synchronized (this) {
                mWriter = null;
            }
            ICallback callback = mCallback;
            if (connected && callback != null) {
                callback.onDisconnected();
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
