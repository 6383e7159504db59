/*
 * Reports an account switch as completed, cancelled, or failed with a code and message.
 */
package com.selteto.common;

public interface OnSwitchAccountCallback {

    void onComplete();

    void onCancel();

    void onFail(int code, String message);
}
