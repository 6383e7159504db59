package com.mibelix.analytics;

import android.content.Context;

import org.json.JSONObject;

/**
 * Public surface of the analytics SDK. init must run first, because the other calls use the state
 * it sets up: preset properties, config and the event cache. User calls send only the given
 * properties. Track calls add preset and super properties to each event.
 */
interface BamBooAnalyticsAPI {
    /**
     * 【重要】初始化SDK
     * @param context Context 必须是 Application或Activity
     * @param appId  【重要】申请的 APP_ID
     * @param ingestionUrl 【重要】数据接收地址
     * @param debug 是否开启debug
     * @param properties 用户设置的静态自定义属性
     */
    void init(Context context, String appId, String ingestionUrl, boolean debug, JSONObject properties);

    /**
     * 设置是否开启Debug模式
     *
     * @param enabledDebug 是否开启
     */
    void setDebug(boolean enabledDebug);

    // ----------------- 公用接口 -----------------

    /**
     * 透传服务器时间戳
     *
     * @param serverTimestamp 服务器时间戳
     */
    void calibrateTime(long serverTimestamp);

    /**
     * 【重要】登陆统一接口
     *
     * @param userId 用户ID
     */
    void login(String userId);

    /**
     * 登出
     */
    void logout();

    /**
     * 获取当前日志设备ID
     *
     * @return 匿名ID
     */
    String getDistinctId();

    /**
     * 返回预置属性信息
     */
    JSONObject getPresetProperties();

    /**
     * 设置超级属性
     * 该属性将添加到所有日志事件上
     *
     * @param superProperties , 超级属性Properties
     */
    void setSuperProperties(JSONObject superProperties);

    /**
     * 清空超级属性设置
     */
    void clearSuperProperties();

    /**
     * 返回设置的超级属性信息
     */
    JSONObject getSuperProperties();

    // ----------------- user 类接口 -----------------

    /**
     * 【重要】静态数据，
     * 设置用户属性
     * @param properties {@link JSONObject} 属性对象
     */
    void userSet(JSONObject properties);

    /**
     * 【重要】静态数据，
     * 设置用户永久属性，与用户。 如果用户已经设置过，则忽略 该属性设置
     *
     * @param properties {@link JSONObject} 属性对象
     */
    void userSetOnce(JSONObject properties);

    /**
     * 常用埋点
     * 累加用户属性
     *
     * @param properties properties 属性对象
     */
    void userAdd(JSONObject properties);

    // ----------------- track 类接口 -----------------

    /**
     * 事件埋点
     *
     * @param eventName 事件名称
     */
    void track(String eventName);

    /**
     * 常用埋点
     * 开始事件埋点，在事件结束时，调用 track 方法，持续时间属性将添加到此事件的属性中
     *
     * @param eventName 事件名称
     */
    void timeEvent(String eventName);

    /**
     * 常用埋点
     * 带自定义属性的事件埋点
     *
     * @param eventName  事件名称
     * @param properties properties 属性对象
     */
    void track(String eventName, JSONObject properties);

}
