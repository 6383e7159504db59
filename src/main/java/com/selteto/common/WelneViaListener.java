package com.selteto.common;

/**
 * 请求结果回调
 *
 * @param <T>
 */
public interface WelneViaListener<T> {
    /**
     * @param t 返回结果
     */
    void onComplete(T t);

    /**
     * @param errorCode 错误code
     * @param errorMsg  错误msg
     */
    void onError(int errorCode, String errorMsg);
}
