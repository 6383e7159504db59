/*
 * Holds only the callback type for the exit action of the anti-addiction notice.
 */
package com.welnevia;

public interface ChannelInterface {

    /**
     * 防沉迷提示的回调
     */
    interface AntiAddictionCallback {
        void onExit();
    }
}
