/*
 * Reports a user authorization as completed, cancelled, or failed with a code and message.
 */
package com.selteto.common;

public interface OnUserAuthCallback {

    void onComplete();

    void onCancel();

    void onFail(int code, String message);
}
