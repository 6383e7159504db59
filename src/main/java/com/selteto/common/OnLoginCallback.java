package com.selteto.common;

import com.selteto.common.model.UserInfo;

/**
 * Exactly one of these is expected per login attempt.
 */
public interface OnLoginCallback {
    void onComplete(UserInfo userInfo);

    void onCancel();

    /**
     * 登录失败
     * @param code 错误码
     * @param msg 错误信息
     */
    void onFail(int code, String msg);
}
