/*
 * Channel backed by WDDataChannel. onInit picks the library's environment by package type, takes
 * the shared WDDataChannel, and queues registration of a callback. Each received message is logged
 * and then dispatched on the activity's UI thread to the listener set through onReceive, with any
 * exception printed. Sending and the cloud check call WDDataChannel.get() directly, and unregister
 * sets a volatile flag and removes the callback if one was registered.
 */
package com.welnevia.cloud.channel;

import android.app.Activity;
import android.util.Log;

import com.welnevia.cloud.CloudGameManager;
import com.tencent.wdminisdk.WDDataChannel;
import com.selteto.common.BambooTask;
import com.selteto.common.SDKLog;

public class TencentCloudChannel implements CloudGameChannel {
    private DataReceiverListener mDataReceiverListener;
    private static final String TAG = "TencentCloudChannel";
    private WDDataChannel mWDDataChannel;
    private WDDataChannel.DataChannelCallback dataChannelCallback;
    private volatile boolean mUnregistered;

    @Override
    public void onInit(Activity activity) {
        // Cloud service builds and client builds call different environment setters, and both pass
        // the same port value.
        boolean isCloudService = CloudGameManager.isCloudServicePackage();
        if (isCloudService) {
            WDDataChannel.setTestEnv("10.17.36.22", 8083);
        } else {
            WDDataChannel.setTestServerEnv(8083);
        }
        synchronized (TencentCloudChannel.class) {
            mWDDataChannel = WDDataChannel.get();
        }
        // Registration runs as a queued task, so unregister() may run before dataChannelCallback
        // is set; the task then registers nothing.
        BambooTask.addATask(new Runnable() {
            @Override
            public void run() {
                // The volatile flag lets the queued task see an unregister that ran earlier on
                // another thread.
                if (mUnregistered) return;
                Log.e(TAG, "WDDataChannel register");
                dataChannelCallback = new WDDataChannel.DataChannelCallback() {
                    @Override
                    public void onReceiveMsg(String receiveData) {
                        // 在主线程分发收到的数据
                        SDKLog.i(TAG, "onReceiveMsg: " + receiveData);
                        // The listener is read at delivery time, so one set after registration
                        // still receives later messages.
                        activity.runOnUiThread(() -> {
                            try {
                                mDataReceiverListener.onReceive(receiveData);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        });
                    }
                };
                mWDDataChannel.register(dataChannelCallback);
            }
        });
    }

    @Override
    public boolean isCloudFullPackage() {
        return WDDataChannel.get().isCloudEnv();
    }

    @Override
    public boolean onSend(String data) {
        try {
            // Any exception from sendMessage counts as a failure; otherwise the send is reported
            // as true, since the library returns no result here.
            WDDataChannel.get().sendMessage(data);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 消息接受回调
     */
    @Override
    public void onReceive(DataReceiverListener dataReceiverListener) {
        this.mDataReceiverListener = dataReceiverListener;
    }

    @Override
    public void unregister() {
        mUnregistered = true;
        // Both checks are needed: the callback exists only after the queued task has run, and the
        // channel only after onInit.
        if (dataChannelCallback != null && mWDDataChannel != null) {
            mWDDataChannel.unregister(dataChannelCallback);
        }
    }

}
