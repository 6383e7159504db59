package com.welnevia.cloud.channel;

import android.app.Activity;

/***
 *   渠道 发送和接受 消息
 */
public interface CloudGameChannel {
    /**
     * Called once by the manager before any send or receive.
     */
    void onInit(Activity activity);
    /**
     * @param data 数据
     * @return 是否发送成功
     */
    boolean onSend(String data);

    /**
     * 消息接受回调
     */
    void onReceive(DataReceiverListener mDataReceiverListener);

    /**
     * 是否为云完整包
     * @return
     */
    boolean isCloudFullPackage();
    /**
     * Releases whatever onInit registered.
     */
    void unregister();
}
