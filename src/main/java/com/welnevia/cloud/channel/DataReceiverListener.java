package com.welnevia.cloud.channel;

/**
 * 消息 监听 接口
 */
public interface DataReceiverListener {
    /**
     * Takes the message payload the channel has taken out of a received message.
     */
    void onReceive(String data);
}
