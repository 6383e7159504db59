/*
 * Links two ends in memory for the cloud tests: pair() makes two channels peers of each other, and
 * onSend stores the data in the peer's received list and, if the peer has a listener, calls it on
 * the calling thread before returning true.
 */
package com.welnevia.cloud;

import android.app.Activity;

import com.welnevia.cloud.channel.CloudGameChannel;
import com.welnevia.cloud.channel.DataReceiverListener;

import java.util.ArrayList;
import java.util.List;

/** One end of an in-memory channel pair: what one end sends, the other end keeps and hands to its listener at once. */
class MemoryChannel implements CloudGameChannel {
    /**
     * Every message the peer sent, oldest first, kept even when no listener is set.
     */
    final List<String> received = new ArrayList<>();
    private MemoryChannel peer;
    private DataReceiverListener listener;

    static MemoryChannel[] pair() {
        MemoryChannel a = new MemoryChannel();
        MemoryChannel b = new MemoryChannel();
        a.peer = b;
        b.peer = a;
        return new MemoryChannel[]{a, b};
    }

    /**
     * Throws if nothing has been received yet.
     */
    String last() {
        return received.get(received.size() - 1);
    }

    @Override
    public void onInit(Activity activity) {
    }

    @Override
    public boolean onSend(String data) {
        peer.received.add(data);
        if (peer.listener != null) {
            peer.listener.onReceive(data);
        }
        return true;
    }

    @Override
    public void onReceive(DataReceiverListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isCloudFullPackage() {
        return false;
    }

    @Override
    public void unregister() {
    }
}
