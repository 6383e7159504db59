/*
 * Contract for a third-party account backend: init takes an Activity and a
 * ThirdPartyAccountCallback, and login, logout and exit each act on an Activity.
 */
package com.selteto.common;

import android.app.Activity;

public interface AccountInterface {

    /**
     * 初始化
     *
     */
    void init(Activity activity, ThirdPartyAccountCallback accountCallback);

    /**
     * 登录
     *
     */
    void login(Activity activity);

    /**
     * 登出
     *
     */
    void logout(Activity activity);

    /**
     * 退出
     */
    void exit(Activity activity);

}
