/*
 * Reports a share as succeeded, cancelled, or failed with an error code and message.
 */
package com.selteto.common;

public interface SharedCallback {
    void onSuccess();

    void onFail(int errorCode, String message);

    void onCancel();
}
