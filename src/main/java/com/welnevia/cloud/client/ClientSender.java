/*
 * Carries out cloud requests on the client and reports back through answer. answer adds stated
 * and, on failure, an error block before send writes the text to the channel. Most functions
 * answer FAILED with FUNCTION_NOT_SUPPORT at once. exit answers from the Sdk exit callback, while
 * openPage, the ta calls and setBBSuperProperties run locally and send no answer. init and
 * acceptAgreement are not requests: WelneVia calls them when the client's own init or agreement
 * completes. The getters return local values without sending anything.
 */
package com.welnevia.cloud.client;

import android.os.Debug;

import com.mibelix.analytics.BAPresetProperties;
import com.mibelix.analytics.BamBooAnalyticsSDK;
import com.selteto.common.AppConfig;
import com.selteto.common.Common;
import com.selteto.common.ResponseCode;
import com.selteto.common.SDKLog;
import com.selteto.common.WelneViaListener;
import com.selteto.common.helper.DeviceHelper;
import com.selteto.common.model.OrderInfo;
import com.selteto.common.model.RoleInfo;
import com.welnevia.Sdk;
import com.welnevia.cloud.CloudGameManager;
import com.welnevia.cloud.Type;
import com.welnevia.cloud.channel.CloudGameChannel;
import com.welnevia.cloud.cloud.CloudSender;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端(微小包)执行云端发来的请求，并按 CloudReceive 读取的格式
 * ({"type","stated","params","error":{"code","msg"}}) 回答。本地没有实现的功能回答 FUNCTION_NOT_SUPPORT。
 */
public class ClientSender implements CloudGameManager.Sender {
    private static final String TAG = "ClientSender";
    /**
     * Used both as the error msg and as getExtend's message param.
     */
    private static final String NOT_SUPPORT_MSG = "功能不支持";
    private final CloudGameChannel mCloudGameChannel;

    public ClientSender(CloudGameChannel cloudGameChannel) {
        this.mCloudGameChannel = cloudGameChannel;
    }

    /**
     * 客户端SDK初始化完成后回答云端的 INIT
     */
    @Override
    public void init() {
        // Success answers carry no params and no error block.
        answer(Type.Fun.INIT, Type.Stated.SUCCESS, null, 0, null);
    }

    /**
     * 客户端同意协议后，把预置属性主动发给云端(CloudSender.getProperties 读取)
     */
    @Override
    public void acceptAgreement(boolean showAgreement) {
        try {
            JSONObject params = new JSONObject();
            params.put("code", Type.Code.GET_PROPERTIES);
            // getProperties returns JSON text; parsing it again nests it as an object in params
            // rather than as a quoted string.
            params.put("properties", new JSONObject(getProperties()));
            send(CloudSender.putType(Type.Fun.INITIATIVE_SENDER, params));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void login(int type) {
        notSupport(Type.Fun.LOGIN, null);
    }

    @Override
    public void logout(boolean isPop) {
        notSupport(Type.Fun.LOGOUT, null);
    }

    @Override
    public void pay(OrderInfo orderInfo, RoleInfo roleInfo) {
        try {
            JSONObject params = new JSONObject();
            // The answer's params carry the key cpOrderID, with a capital D.
            params.put("cpOrderID", orderInfo.getCpOrderId());
            notSupport(Type.Fun.PAY, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void exit() {
        // No answer is sent until Sdk calls back; the success branch sends no error block, the
        // error branch passes the Sdk's code and message.
        Sdk.getInstance().exit(new WelneViaListener<Void>() {
            @Override
            public void onComplete(Void unused) {
                answer(Type.Fun.EXIT, Type.Stated.SUCCESS, null, 0, null);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                answer(Type.Fun.EXIT, Type.Stated.FAILED, null, errorCode, errorMsg);
            }
        });
    }

    @Override
    public void userCenter() {
        notSupport(Type.Fun.USER_CENTER, null);
    }

    @Override
    public void customServer() {
        notSupport(Type.Fun.CUSTOM_SERVER, null);
    }

    @Override
    public void appStoreComment() {
        notSupport(Type.Fun.APP_STORE_COMMENT, null);
    }

    @Override
    public void openAppStore() {
        notSupport(Type.Fun.OPEN_APP_STORE, null);
    }

    @Override
    public void openPage(int tp, String url) {
        // tp is not used and the title is empty; the page opens over whichever activity
        // getValidActivity(null) returns, and no answer is sent.
        Sdk.getInstance().getGameWindowManager().showWebViewFragment(
                Common.get().getActivityManager().getValidActivity(null), url, "");
    }

    @Override
    public void setRoleInfo(RoleInfo roleInfo, int tp) {
        notSupport(Type.Fun.SET_ROLE_INFO, null);
    }

    @Override
    public void getExtend(String modName) {
        try {
            JSONObject params = new JSONObject();
            params.put("modName", modName);
            // modName is echoed so the cloud side can tell which module the failure belongs to.
            params.put("message", NOT_SUPPORT_MSG);
            notSupport(Type.Fun.GET_EXTEND, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getDeviceNotch() {
        notSupport(Type.Fun.DEVICE_NOTCH, null);
    }

    @Override
    public String getAppId() {
        return AppConfig.getInstance().getAppId();
    }

    @Override
    public int getDeviceLevel() {
        return DeviceHelper.judgeDeviceLevel();
    }

    @Override
    public void showNotification(int notifyId, int delayed, String largeIconPath, String title, String message) {
        notSupport(Type.Fun.SHOW_NOTIFICATION, null);
    }

    @Override
    public void cancelNotification(List<Integer> notify_id) {
        notSupport(Type.Fun.CANCEL_NOTIFICATION, null);
    }

    @Override
    public void taEvent(String eventName, JSONObject properties) {
        Sdk.getInstance().getAdvert().taEvent(eventName, properties);
    }

    @Override
    public void taUserSet(JSONObject properties) {
        Sdk.getInstance().getAdvert().taUserSet(properties);
    }

    @Override
    public void taUserUnSet(String[] propertiesArr) {
        Sdk.getInstance().getAdvert().taUserUnSet(propertiesArr);
    }

    @Override
    public void taUserSetOnce(JSONObject properties) {
        Sdk.getInstance().getAdvert().taUserSetOnce(properties);
    }

    @Override
    public void taUserAdd(JSONObject properties) {
        Sdk.getInstance().getAdvert().taUserAdd(properties);
    }

    @Override
    public void taUserDelete() {
        Sdk.getInstance().getAdvert().taUserDelete();
    }

    @Override
    public void taLogin(String AccountId) {
        Sdk.getInstance().getAdvert().taLogin(AccountId);
    }

    @Override
    public void taLogout() {
        Sdk.getInstance().getAdvert().taLogout();
    }

    /**
     * 本进程占用的内存(PSS)，单位MB
     */
    @Override
    public int getProcessMemory() {
        // Debug.getPss reports kilobytes, and integer division truncates: 250000 KB gives 244 MB.
        return (int) (Debug.getPss() / 1024);
    }

    @Override
    public String getProperties() {
        return BAPresetProperties.shareInstance().getPresetProperties(true).toString();
    }

    @Override
    public void setBBSuperProperties(JSONObject properties) {
        BamBooAnalyticsSDK.shareInstance().setSuperProperties(properties);
    }

    /**
     * stated 不为成功时带上 error.code / error.msg
     */
    public void answer(String type, int stated, JSONObject params, int code, String msg) {
        // Example: notSupport(LOGIN, null) gives the putType result for LOGIN plus stated FAILED
        // and error {code FUNCTION_NOT_SUPPORT, msg NOT_SUPPORT_MSG}; a SUCCESS answer gets no
        // error block even if a code and msg are passed.
        JSONObject jsonObject = CloudSender.putType(type, params);
        try {
            jsonObject.put("stated", stated);
            if (stated != Type.Stated.SUCCESS) {
                JSONObject error = new JSONObject();
                error.put("code", code);
                // org.json removes a key put with null, so a null msg leaves only code in the
                // error block.
                error.put("msg", msg);
                jsonObject.put("error", error);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent even if a put above failed, with whatever fields were added by then.
        send(jsonObject);
    }

    private void notSupport(String type, JSONObject params) {
        answer(type, Type.Stated.FAILED, params, ResponseCode.FUNCTION_NOT_SUPPORT, NOT_SUPPORT_MSG);
    }

    private void send(JSONObject jsonObject) {
        String message = jsonObject.toString();
        SDKLog.i(TAG, "sendMessage:" + message);
        try {
            // A false return is only logged and channel exceptions are printed; there is no retry,
            // so the message is lost.
            if (!mCloudGameChannel.onSend(message)) {
                SDKLog.e(TAG, "数据发送失败：" + message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
