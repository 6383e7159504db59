package com.selteto.common;

import org.json.JSONObject;

/**
 * 事件穿透回调
 */
public interface EventPenetrateCallback {
    /**
     * 回调
     *
     * @param event
     * @param extraData
     */
    void onEventPenetrate(String event, JSONObject extraData);
}
