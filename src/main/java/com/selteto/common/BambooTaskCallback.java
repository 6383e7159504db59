package com.selteto.common;

public interface BambooTaskCallback<T> {
    /**
     * 完成
     *
     * @param data
     */
    void onComplete(T data);

    /**
     * 失败
     *
     * @param code
     * @param msg
     */
    default void onError(int code, String msg) {
    }
}
