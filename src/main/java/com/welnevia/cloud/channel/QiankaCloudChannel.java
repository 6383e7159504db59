/*
 * Channel backed by the MsgManager library. onInit starts the library on the application context
 * and installs a callback that logs connect and disconnect events and unwraps each incoming
 * message. The message is parsed as JSON and its "d" field is handed to the listener set through
 * onReceive, so onReceive must be called before messages arrive. Sending goes straight to sendMsg.
 */
package com.welnevia.cloud.channel;

import android.app.Activity;
import android.os.RemoteException;

import com.welnevia.cloud.CloudGameManager;
import com.kapai.cmclib.MsgManager;
import com.selteto.common.SDKLog;

import org.json.JSONObject;

/**
 * 千卡 渠道
 */
public class QiankaCloudChannel implements CloudGameChannel {
    private DataReceiverListener dataReceiverListener;

    @Override
    public void onInit(Activity activity) {
        MsgManager.getInstance().init(activity.getApplication());
        MsgManager.getInstance().setCallback(new MsgManager.ICallback() {
            @Override
            public void onConnected() {
                SDKLog.e("WelneViaAndroid", "客户端连接");
            }

            @Override
            public void onDisconnected() {
                SDKLog.e("WelneViaAndroid", "客户端以断开连接");
            }

            @Override
            public void onMessageReceived(String msg) {
                // Null or empty messages are only logged. Malformed JSON or a missing "d" key
                // throws inside the try and is printed, so nothing reaches the listener; for
                // example, {"d":"abc"} delivers abc.
                if (msg != null && msg.length() >= 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        String receiverMsg = jsonObject.getString("d");
                        dataReceiverListener.onReceive(receiverMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    SDKLog.e("WelneViaAndroid", "接收到的数据为空");
                }
            }
        });

    }

    @Override
    public boolean isCloudFullPackage() {
        // Uses the manager's application context, which is set during CloudGameManager.init.
        return MsgManager.getInstance().isCloudPhone(CloudGameManager.get().mAppContext);
    }

    @Override
    public boolean onSend(String data) {
        try {
            // A RemoteException is printed and reported as a failed send, returning false.
            return MsgManager.getInstance().sendMsg(data);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onReceive(DataReceiverListener dataReceiverListener) {
        this.dataReceiverListener = dataReceiverListener;
    }

    @Override
    public void unregister() {

    }

}
