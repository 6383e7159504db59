/*
 * Receives a request's outcome: the body on success, or a code and message.
 */
package com.selteto.common.net;

public interface HttpCallback {

    void onSuccess(String data);

    @SuppressWarnings("unused")
    void onFail(int code, String msg);

}
