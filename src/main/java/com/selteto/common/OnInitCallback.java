/*
 * Reports initialization results: completion, splash end, or failure with state and message.
 */
package com.selteto.common;

public interface OnInitCallback {
    void onComplete();

    void onSplashEnd();

    void onFail(int state, String msg);
}
