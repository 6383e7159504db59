package com.welnevia.listener;

import java.util.Map;

/**
 * 推送监听：token 更新与通知栏点击
 */
public interface FCMNotificationListener {
    void onFcmToken(String token);

    /**
     * @param notifyId 通知id
     * @param data     通知携带的数据
     */
    void onNotificationClick(String notifyId, Map<String, String> data);
}
