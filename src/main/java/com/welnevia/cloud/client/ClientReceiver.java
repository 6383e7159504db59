/*
 * Turns each JSON request from the cloud into a call on a ClientSender that shares the same
 * channel, so answers go back the way requests came. The constructor builds that sender and
 * registers receive as the channel's handler. Fields absent from params fall back to org.json
 * defaults. A missing required field or bad JSON throws, is printed, and leaves the request with
 * no answer at all. A type not listed in the switch is ignored, also without an answer.
 */
package com.welnevia.cloud.client;

import com.selteto.common.SDKLog;
import com.selteto.common.model.OrderInfo;
import com.welnevia.cloud.CloudGameManager;
import com.welnevia.cloud.Type;
import com.welnevia.cloud.channel.CloudGameChannel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客户端收到云端 CloudSender 发来的 {"type","params"} 请求，交给 ClientSender 执行并回答。
 */
public class ClientReceiver implements CloudGameManager.Receiver {
    private static final String TAG = "ClientReceiver";
    private final ClientSender mSender;

    public ClientReceiver(CloudGameChannel channel) {
        mSender = new ClientSender(channel);
        channel.onReceive(this::receive);
    }

    @Override
    public void receive(String rawData) {
        SDKLog.i(TAG, "receive:" + rawData);
        try {
            JSONObject jsonObject = new JSONObject(rawData);
            // A message without type throws here and is dropped.
            String type = jsonObject.getString("type");
            JSONObject params = jsonObject.optJSONObject("params");
            // An empty object lets the opt reads below return defaults: optInt 0, optBoolean
            // false, optString an empty string.
            if (params == null) {
                params = new JSONObject();
            }
            switch (type) {
                case Type.Fun.LOGIN:
                    mSender.login(params.optInt("type"));
                    break;
                case Type.Fun.LOGOUT:
                    mSender.logout(params.optBoolean("isPop"));
                    break;
                case Type.Fun.PAY:
                    // 本地不支持支付，只需订单号用于回答
                    OrderInfo orderInfo = new OrderInfo();
                    // The order object is required, and a missing one drops the request
                    // unanswered; a missing cpOrderId becomes an empty string.
                    orderInfo.setCpOrderId(params.getJSONObject("order").optString("cpOrderId"));
                    mSender.pay(orderInfo, null);
                    break;
                case Type.Fun.EXIT:
                    mSender.exit();
                    break;
                case Type.Fun.USER_CENTER:
                    mSender.userCenter();
                    break;
                case Type.Fun.CUSTOM_SERVER:
                    mSender.customServer();
                    break;
                case Type.Fun.APP_STORE_COMMENT:
                    mSender.appStoreComment();
                    break;
                case Type.Fun.OPEN_APP_STORE:
                    mSender.openAppStore();
                    break;
                case Type.Fun.OPEN_PAGE:
                    mSender.openPage(params.optInt("tp"), params.optString("url"));
                    break;
                case Type.Fun.SET_ROLE_INFO:
                    // No role is built; ClientSender answers not supported without reading it.
                    mSender.setRoleInfo(null, params.optInt("tp"));
                    break;
                case Type.Fun.GET_EXTEND:
                    mSender.getExtend(params.optString("modName"));
                    break;
                case Type.Fun.DEVICE_NOTCH:
                    mSender.getDeviceNotch();
                    break;
                case Type.Fun.SHOW_NOTIFICATION:
                    // notify is required; each field inside it defaults, so a bare {} gives id 0,
                    // no delay and empty texts.
                    JSONObject notify = params.getJSONObject("notify");
                    mSender.showNotification(notify.optInt("notifyId"), notify.optInt("delayed"),
                            notify.optString("largeIconPath"), notify.optString("title"), notify.optString("message"));
                    break;
                case Type.Fun.CANCEL_NOTIFICATION:
                    List<Integer> ids = new ArrayList<>();
                    // Each entry is read with getInt, so one entry that can't be read as an int
                    // aborts the whole request with no answer; for [3,5] the sender receives the
                    // list 3, 5 in that order.
                    JSONArray idArr = params.getJSONArray("notify_id");
                    for (int i = 0; i < idArr.length(); i++) {
                        ids.add(idArr.getInt(i));
                    }
                    mSender.cancelNotification(ids);
                    break;
                case Type.Fun.TA_EVENT:
                    // eventName is required; properties is null when absent.
                    mSender.taEvent(params.getString("eventName"), params.optJSONObject("properties"));
                    break;
                case Type.Fun.TA_USER_SET:
                    // The whole params object is passed on as the properties to set.
                    mSender.taUserSet(params);
                    break;
                case Type.Fun.TA_USER_UNSET:
                    // Order is kept: sets ["a","b"] become keys {"a","b"}; a missing sets array
                    // aborts the request.
                    JSONArray sets = params.getJSONArray("sets");
                    String[] keys = new String[sets.length()];
                    for (int i = 0; i < keys.length; i++) {
                        keys[i] = sets.getString(i);
                    }
                    mSender.taUserUnSet(keys);
                    break;
                case Type.Fun.TA_USER_SET_ONCE:
                    mSender.taUserSetOnce(params);
                    break;
                case Type.Fun.TA_USER_ADD:
                    mSender.taUserAdd(params);
                    break;
                case Type.Fun.TA_USER_DELETE:
                    mSender.taUserDelete();
                    break;
                case Type.Fun.TA_LOGIN:
                    mSender.taLogin(params.getString("AccountId"));
                    break;
                case Type.Fun.TA_LOGOUT:
                    mSender.taLogout();
                    break;
                case Type.Fun.SET_BB_SUPER_PROPERTIES:
                    mSender.setBBSuperProperties(params);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
