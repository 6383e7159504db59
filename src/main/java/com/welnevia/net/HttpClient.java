/*
 * Posts an erase request for the logged-in account to the host's /user/erase path, with the common
 * network parameters plus the user's id, open id and token.
 */
package com.welnevia.net;

import com.selteto.common.Common;
import com.selteto.common.ResponseCode;
import com.selteto.common.SDKLog;
import com.selteto.common.model.UserInfo;
import com.selteto.common.net.HttpBuilder;
import com.selteto.common.net.HttpCallback;
import com.welnevia.advert.Network;

public class HttpClient {
    private static final String TAG = "HttpClient";

    /**
     * 注销当前登录的账号，结果在主线程回调；未登录时直接失败
     */
    public static void userErase(HttpCallback callback) {
        UserInfo userInfo = Common.get().getUserInfo();
        // With no user there is no network call: the callback fails at once with
        // ResponseCode.ERROR and an empty message, on the calling thread.
        if (userInfo == null) {
            SDKLog.e(TAG, "userErase: no user");
            callback.onFail(ResponseCode.ERROR, "");
            return;
        }
        HttpBuilder.newBuilder().setUrl(HttpBuilder.getRenralixHost() + "/user/erase")
                .setArgs(Network.getCommonParams())
                .putArgs("user_id", userInfo.getUserID())
                .putArgs("open_id", userInfo.getOpenId())
                .putArgs("token", userInfo.getToken())
                .doPost(new HttpBuilder.MainThreadHttpCallback(callback))
                .callHttp();
    }
}
