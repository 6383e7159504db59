/*
 * Static entry points for a cloud mini-game: each method logs its name through SDKLog and then
 * forwards to the CloudGameManager singleton, which holds all state. init must run before the
 * other calls, because it picks the channel and builds the sender and receiver. In a client build,
 * setClientSendData has to come before init so that the manager sees the client channel.
 * setClientReceiveData only delivers once a listener has been handed to that channel's onReceive.
 */
package com.welnevia.cloud;

import android.app.Activity;

import com.welnevia.Sdk;
import com.selteto.common.WelneViaListener;
import com.selteto.common.OnInitCallback;
import com.selteto.common.SDKLog;

/**
 * 云游小游戏
 */
public class BambooMicro {

    /**
     * 初始化
     *
     * @param activity
     */
    public static void init(Activity activity, OnInitCallback listener) {
        SDKLog.i("BambooMicro", "init");
        CloudGameManager.get().init(activity, listener);
        // Only builds that are not a cloud service package start the full Sdk locally, and the
        // manager's init above runs first in both cases.
        if (!CloudGameManager.isCloudServicePackage()) {//不是云服务包情况
            Sdk.getInstance().init(activity);
        }
    }

    /**
     * 退出游戏
     */
    public static void exit() {
        SDKLog.i("BambooMicro", "exit");
        // Clears the manager's init flag, sender and receiver, so a later init call runs setup
        // again.
        CloudGameManager.get().exit();
    }

    /**
     * 接受协议
     */
    public static void acceptAgreement(Activity activity, boolean isShowAgreement, WelneViaListener<Void> agreementListener) {
        SDKLog.i("BambooMicro", "acceptAgreement");
        CloudGameManager.get().acceptAgreement(activity, isShowAgreement, agreementListener);
    }

    /**
     * 设置【发送】数据监听(该方法只在客户端使用!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!)
     *
     * @param sendData
     */
    public static void setClientSendData(SendData sendData) {
        SDKLog.i("BambooMicro", "setClientSendData");
        // The SendData is wrapped as the client channel, but it only takes effect if this runs
        // before init, because init skips repeat calls.
        CloudGameManager.get().setSendData(sendData);
    }

    /**
     * 设置【收到】数据监听(该方法只在客户端使用!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!)
     *
     * @param activity
     * @param data
     */
    public static void setClientReceiveData(Activity activity, String data) {
        SDKLog.i("BambooMicro", "setClientReceiveData");
        CloudGameManager.get().setClientReceiveData(activity, data);
    }

    /**
     * 设置【支付】事件(该方法只在云端服务使用)
     */
    public static void setPayListener(PayListener payListener) {
        SDKLog.i("BambooMicro", "setPayListener");
        CloudGameManager.get().setPayListener(payListener);
    }

   /**
    * Implemented by the host app to push a string to the other side; its boolean becomes the
    * client channel's onSend result.
    */
   public  interface SendData {
        /**
         * 发送
         *
         * @param data
         * @return 是否正常发送
         */
        boolean onSend(String data);
    }

    /**
     * CloudGameManager only stores this in its public payListener field.
     */
    public  interface PayListener {
        /**
         * 支付成功
         *
         * @param orderId
         * @param sign
         * @param timeStamp
         */
        public void onSuccess(String orderId, String sign, String timeStamp);
        /**
         * 支付失败
         */
        public void onFiled();
        /**
         * 支付取消
         */
        public void onCancel();

    }
}
