/*
 * Holds the game's callbacks in one shared instance and forwards each SDK result to the matching
 * one; a result whose callback was never set is dropped without error. Init and agreement results
 * always reach the listeners kept in CloudGameManager. When the current sender is a ClientSender,
 * they are also answered over the cloud channel. Login success stores the user in Common before
 * the callback runs, and payment results are filled from the last stored order and role. Each
 * result reads its callback field when it arrives, so setters must run before the SDK call whose
 * result they should see.
 */
package com.welnevia;

import android.text.TextUtils;

import com.selteto.common.Common;
import com.selteto.common.OnInitCallback;
import com.selteto.common.OnLoginCallback;
import com.selteto.common.OnPayCallback;
import com.selteto.common.SDKLog;
import com.selteto.common.WelneViaListener;
import com.selteto.common.model.OrderInfo;
import com.selteto.common.model.PaymentError;
import com.selteto.common.model.PaymentResult;
import com.selteto.common.model.RoleInfo;
import com.selteto.common.model.UserInfo;
import com.welnevia.cloud.CloudGameManager;
import com.welnevia.cloud.Type;
import com.welnevia.cloud.client.ClientSender;
import com.welnevia.listener.FCMNotificationListener;

import java.util.Map;

/**
 * 把SDK各接口的结果交给游戏设置的回调。init 与 agreement 的结果交给 BambooMicro 存在
 * CloudGameManager 里的监听。
 */
public class WelneVia {
    private static final String TAG = "WelneVia";
    private static WelneVia mInstance;
    /**
     * Each field holds only the last callback set; setting null turns the matching results into
     * no-ops, since every forwarding method checks for null first.
     */
    private OnLoginCallback mLoginCallback;
    private OnPayCallback mPayCallback;
    private WelneViaListener<Void> mLogoutListener;
    private WelneViaListener<Void> mExitListener;
    private ExtendListener mExtendListener;
    private NotchListener mNotchListener;
    private FCMNotificationListener mFCMNotificationListener;

    public interface ExtendListener {
        void onSuccess(String modName, String info);

        void onFailed(String modName, String msg);
    }

    public interface NotchListener {
        void onSuccess(boolean hasNotch, int top, int bottom, int left, int right);

        void onFailed(String msg, String info);
    }

    private WelneVia() {
    }

    /**
     * Created on the first call and then reused, so every setter and every result method works on
     * the same callback fields.
     */
    public static WelneVia getInstance() {
        if (mInstance == null) {
            mInstance = new WelneVia();
        }
        return mInstance;
    }

    public void setLoginCallback(OnLoginCallback callback) {
        mLoginCallback = callback;
    }

    public void setPayCallback(OnPayCallback callback) {
        mPayCallback = callback;
    }

    public void setLogoutListener(WelneViaListener<Void> listener) {
        mLogoutListener = listener;
    }

    public void setExitListener(WelneViaListener<Void> listener) {
        mExitListener = listener;
    }

    public void setExtendListener(ExtendListener listener) {
        mExtendListener = listener;
    }

    public void setNotchListener(NotchListener listener) {
        mNotchListener = listener;
    }

    public void setFCMNotificationListener(FCMNotificationListener listener) {
        mFCMNotificationListener = listener;
    }

    /**
     * 微小包(客户端)的 init 结果也回答给云端，云服务包的 init 监听只在这时回调。
     */
    public void initSuccess() {
        SDKLog.i(TAG, "initSuccess");
        CloudGameManager.get().initListener.onComplete();
        // Only a ClientSender gets the answer; with any other sender, or none, only the
        // CloudGameManager listener above is told.
        ClientSender clientSender = getClientSender();
        if (clientSender != null) {
            clientSender.init();
        }
    }

    public void initFail(int code, String msg) {
        SDKLog.e(TAG, "initFail " + code + " " + msg);
        CloudGameManager.get().initListener.onFail(code, msg);
        ClientSender clientSender = getClientSender();
        if (clientSender != null) {
            // A FAILED answer carries code and msg in its error block for the cloud side.
            clientSender.answer(Type.Fun.INIT, Type.Stated.FAILED, null, code, msg);
        }
    }

    /**
     * 客户端同意协议后，预置属性才可读，这时主动发给云端。
     */
    public void acceptAgreementComplete() {
        SDKLog.i(TAG, "acceptAgreementComplete");
        CloudGameManager.get().agreementListener.onComplete(null);
        ClientSender clientSender = getClientSender();
        if (clientSender != null) {
            // ClientSender ignores the flag; the call sends the client's preset properties to the
            // cloud as an INITIATIVE_SENDER message.
            clientSender.acceptAgreement(false);
        }
    }

    public void acceptAgreementFail(int code, String msg) {
        // Unlike success, a failure is not sent over the channel; only the listener hears it.
        CloudGameManager.get().agreementListener.onError(code, msg);
    }

    public void loginComplete(UserInfo userInfo) {
        // Stored before the callback, so code run from onComplete, and HttpClient.userErase later,
        // read the new user from Common.
        Common.get().setUserInfo(userInfo);
        if (mLoginCallback != null) {
            mLoginCallback.onComplete(userInfo);
        }
    }

    public void loginCancel() {
        if (mLoginCallback != null) {
            mLoginCallback.onCancel();
        }
    }

    public void loginFail(int code, String msg) {
        if (mLoginCallback != null) {
            mLoginCallback.onFail(code, msg);
        }
    }

    public void logoutComplete() {
        if (mLogoutListener != null) {
            mLogoutListener.onComplete(null);
        }
    }

    public void logoutFail(int code, String msg) {
        if (mLogoutListener != null) {
            mLogoutListener.onError(code, msg);
        }
    }

    public void payComplete(String orderId, String cpOrderId, String extra) {
        if (mPayCallback != null) {
            // getPaymentResult takes cpOrderId first while this method receives orderId first, so
            // the argument order here matches them up.
            mPayCallback.onComplete(getPaymentResult(cpOrderId, orderId, extra));
        }
    }

    public void payCancel(String cpOrderId) {
        if (mPayCallback != null) {
            // Cancel and failure have no platform order id or extra, so both go out as empty
            // strings.
            mPayCallback.onCancel(getPaymentResult(cpOrderId, "", ""));
        }
    }

    public void payFail(String cpOrderId, int code, String msg) {
        if (mPayCallback != null) {
            mPayCallback.onFail(getPaymentResult(cpOrderId, "", ""), new PaymentError(code, msg));
        }
    }

    public void exitSuccess() {
        if (mExitListener != null) {
            mExitListener.onComplete(null);
        }
    }

    public void exitFail(int code, String msg) {
        if (mExitListener != null) {
            mExitListener.onError(code, msg);
        }
    }

    /**
     * Extend and notch results have no forwarding method here; their listeners are only handed out
     * through these getters.
     */
    public ExtendListener getExtendListener() {
        return mExtendListener;
    }

    public NotchListener getNotchListener() {
        return mNotchListener;
    }

    public void callbackNotificationClick(String notifyId, Map<String, String> data) {
        if (mFCMNotificationListener != null) {
            mFCMNotificationListener.onNotificationClick(notifyId, data);
        }
    }

    public void updateFCMToken(String token) {
        if (mFCMNotificationListener != null) {
            mFCMNotificationListener.onFcmToken(token);
        }
    }

    /**
     * 订单与角色取自 CloudSender.pay 存下的最近一次支付。
     */
    private PaymentResult getPaymentResult(String cpOrderId, String orderId, String extra) {
        OrderInfo order = CloudGameManager.get().mOrderInfo;
        RoleInfo role = CloudGameManager.get().mRoleInfo;
        // The last pay's order and role belong only to the answer for that order.
        if (order == null || !TextUtils.equals(order.getCpOrderId(), cpOrderId)) {
            order = null;
            role = null;
        }
        // Example: the last pay stored cpOrderId "A". An answer for "B" gets empty currency, item
        // id, role id and server id, and money 0. An answer for "A" takes all five from the stored
        // order and role, with the role fields empty if no role was stored.
        return new PaymentResult(cpOrderId, orderId, extra,
                order == null ? "" : order.getCurrency(),
                order == null ? "" : order.getItemId(),
                role == null ? "" : role.getRoleId(),
                role == null ? "" : role.getServerId(),
                order == null ? 0 : order.getMoney());
    }

    private ClientSender getClientSender() {
        CloudGameManager.Sender sender = CloudGameManager.get().getSender();
        // instanceof is false for null, so a missing sender also yields null.
        return sender instanceof ClientSender ? (ClientSender) sender : null;
    }
}
