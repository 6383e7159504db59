/*
 * Receives the results of a third-party account's lifecycle: init, login, exit, logout and switch
 * each have a complete and an error method, and login and switch completions carry the user info.
 */
package com.selteto.common;

import com.selteto.common.model.ThirdPartyUserInfo;

public interface ThirdPartyAccountCallback {

    void onInitComplete();

    void onInitError(int code, String message);

    void onLoginComplete(ThirdPartyUserInfo thirdPartyUserInfo);

    void onLoginError(int code, String message);

    void onExitError(int code, String message);

    void onExitComplete();

    void onLogoutError(int code, String message);

    void onLogoutComplete();

    void onSwitchError(int code, String message);

    void onSwitchComplete(ThirdPartyUserInfo thirdPartyUserInfo);
}
