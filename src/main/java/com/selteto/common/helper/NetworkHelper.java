/*
 * Registers one platform network callback per process, on the application context, and passes its
 * available and lost events to every registered listener. sConnectivityManager serves both as the
 * mark that registration has been tried and as the source that isNetworkConnected reads.
 */
package com.selteto.common.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import com.selteto.common.SDKLog;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the default network once listener(Context) has run and tells registered listeners when
 * it comes or goes.
 */
public class NetworkHelper {
    private static final String TAG = "NetworkHelper";
    /**
     * Set once inside the synchronized listener(Context); null means registration has not been
     * tried.
     */
    private static ConnectivityManager sConnectivityManager;
    /**
     * Copy-on-write lets the callback thread iterate while listeners are added or removed, with no
     * lock and no ConcurrentModificationException.
     */
    private static final CopyOnWriteArrayList<NetworkChangeListener> sListeners = new CopyOnWriteArrayList<>();

    public interface NetworkChangeListener {
        void onNetworkAvailable(Network network);

        void onNetworkLost(Network network);
    }

    /**
     * Only the first call registers the network callback.
     */
    public static synchronized void listener(Context context) {
        if (sConnectivityManager != null) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return;
        }
        // Stored before registering, so a later call does not try again even if registration
        // throws.
        sConnectivityManager = cm;
        ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                SDKLog.i(TAG, "onAvailable");
                for (NetworkChangeListener listener : sListeners) {
                    listener.onNetworkAvailable(network);
                }
            }

            @Override
            public void onLost(Network network) {
                SDKLog.i(TAG, "onLost");
                for (NetworkChangeListener listener : sListeners) {
                    listener.onNetworkLost(network);
                }
            }
        };
        try {
            // Older releases have no default-network callback and use a request built with default
            // settings. Its events may come from any matching network, not just the default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cm.registerDefaultNetworkCallback(callback);
            } else {
                cm.registerNetworkCallback(new NetworkRequest.Builder().build(), callback);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "register network callback: " + e.getMessage());
        }
    }

    /**
     * True while the active network is connected; also true before listener(Context) has run,
     * when nothing is known and the request is left to try.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager cm = sConnectivityManager;
        if (cm == null) {
            return true;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void registerNetworkChangeListener(NetworkChangeListener listener) {
        if (listener != null) {
            // addIfAbsent stops the same listener being added twice, so it gets one call per
            // event.
            sListeners.addIfAbsent(listener);
        }
    }

    public static void unregisterNetworkChangeListener(NetworkChangeListener listener) {
        // Removing a listener that was never added, or null, changes nothing.
        sListeners.remove(listener);
    }
}
