/*
 * Turns game-side SDK calls into JSON messages sent over a CloudGameChannel, each built by putType
 * as {"type": ..., "params": ...}. This class only sends; the LOGIN, LOGOUT, PAY, EXIT, GET_EXTEND
 * and DEVICE_NOTCH results are handled by CloudReceive. init and acceptAgreement answer WelneVia
 * at once without sending, and getAppId, getDeviceLevel, getProcessMemory and getProperties return
 * values locally. isInvokeLogin is shared state: CloudReceive.other reads it together with its own
 * userInfo to answer the cloud's login query.
 */
package com.welnevia.cloud.cloud;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.welnevia.WelneVia;
import com.welnevia.cloud.CloudGameManager;
import com.welnevia.cloud.channel.CloudGameChannel;
import com.selteto.common.Common;
import com.selteto.common.SDKLog;
import com.selteto.common.helper.JSONHelper;
import com.selteto.common.model.OrderInfo;
import com.selteto.common.model.RoleInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudSender implements CloudGameManager.Sender {
    private final static String TAG = "CloudSender";
    private final WelneVia welneVia = WelneVia.getInstance();
    /**
     * Package-private so that CloudReceive can read it; login sets it, acceptAgreement clears it,
     * and logout leaves it unchanged.
     */
    boolean isInvokeLogin;
    public CloudGameChannel mCloudGameChannel;


    public CloudSender(CloudGameChannel cloudGameChannel) {
        super();
        this.mCloudGameChannel = cloudGameChannel;
    }


    /**
     * The success callback fires synchronously inside this call, before init returns to its
     * caller.
     */
    @Override
    public void init() {
        //无需初始化，直接通知成功
        welneVia.initSuccess();
    }

    @Override
    public void acceptAgreement(boolean showAgreement) {
        // Clearing the flag here makes IS_LOGIN answer false until login is called again, even if
        // CloudReceive still holds a user.
        isInvokeLogin = false;
        welneVia.acceptAgreementComplete();
    }

    @Override
    public void login(int type) {
        isInvokeLogin = true;
        // The requested login type travels as params.type.
        JSONHelper json = new JSONHelper();
        json.put("type", type);
        sendMessage(putType("LOGIN", json.jsonObject()));
    }


    @Override
    public void logout(boolean isPop) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isPop", isPop);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessage(putType("LOGOUT", jsonObject));
    }


    @Override
    public void pay(OrderInfo orderInfo, RoleInfo roleInfo) {
        // The order and role are stored before the null checks, so a null argument also overwrites
        // the previous values; pay(null, role) clears mOrderInfo and reports payFail with
        // cpOrderId "" and code -1.
        CloudGameManager.get().mOrderInfo = orderInfo;
        CloudGameManager.get().mRoleInfo = roleInfo;
        if (orderInfo == null) {
            welneVia.payFail("", -1, "订单数据为空");
            return;
        }
        if (roleInfo == null) {
            welneVia.payFail("", -1, "角色数据为空");
            return;
        }
        try {
            JSONObject orderJson = new JSONObject();
            // Any exception while building the order or role skips the send, and no payFail is
            // reported for it.
            orderJson.put("cpOrderId", orderInfo.getCpOrderId());
            orderJson.put("itemId", orderInfo.getItemId());
            orderJson.put("itemName", orderInfo.getItemName());
            orderJson.put("itemDesc", orderInfo.getItemDesc());
            orderJson.put("callBackUrl", orderInfo.getCallBackUrl());

            orderJson.put("money", orderInfo.getMoney());
            orderJson.put("currency", orderInfo.getCurrency());
            orderJson.put("coin", orderInfo.getCoin());
            orderJson.put("num", orderInfo.getNum());
            orderJson.put("extra", orderInfo.getExtra());
            orderJson.put("sign", orderInfo.getSign());
            JSONObject roleJson = new JSONObject();
            roleJson.put("serverId", roleInfo.getServerId());
            roleJson.put("serverName", roleInfo.getServerName());
            roleJson.put("roleId", roleInfo.getRoleId());
            roleJson.put("roleName", roleInfo.getRoleName());
            roleJson.put("roleLevel", roleInfo.getRoleLevel());
            roleJson.put("vipLevel", roleInfo.getVipLevel());
            roleJson.put("rolePower", roleInfo.getRolePower());
            roleJson.put("serverArea", roleInfo.getServerArea());
            roleJson.put("serverGroup", roleInfo.getServerGroup());
            JSONObject json = new JSONObject();
            json.put("order", orderJson);
            json.put("role", roleJson);
            sendMessage(putType("PAY", json));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void exit() {
        // With null params, the message carries only {"type":"EXIT"}.
        sendMessage(putType("EXIT", null));
    }

    @Override
    public void userCenter() {
        sendMessage(putType("USER_CENTER", null));
    }

    @Override
    public void customServer() {
        sendMessage(putType("CUSTOM_SERVER", null));
    }

    @Override
    public void appStoreComment() {
        sendMessage(putType("APP_STORE_COMMENT", null));
    }

    @Override
    public void openAppStore() {
        sendMessage(putType("OPEN_APP_STORE", null));
    }

    @Override
    public void openPage(int tp, String url) {
        JSONObject paramsJson = new JSONObject();
        try {

            // tp and url are passed through without checks.
            paramsJson.put("tp", tp);
            paramsJson.put("url", url);
            sendMessage(putType("OPEN_PAGE", paramsJson));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setRoleInfo(RoleInfo roleInfo, int tp) {
        try {
            // There is no null check on roleInfo; a null value throws inside the try and nothing
            // is sent. The role layout matches the one pay uses.
            JSONObject roleJson = new JSONObject();
            roleJson.put("serverId", roleInfo.getServerId());
            roleJson.put("serverName", roleInfo.getServerName());
            roleJson.put("roleId", roleInfo.getRoleId());
            roleJson.put("roleName", roleInfo.getRoleName());
            roleJson.put("roleLevel", roleInfo.getRoleLevel());
            roleJson.put("vipLevel", roleInfo.getVipLevel());
            roleJson.put("rolePower", roleInfo.getRolePower());
            roleJson.put("serverArea", roleInfo.getServerArea());
            roleJson.put("serverGroup", roleInfo.getServerGroup());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("role", roleJson);
            jsonObject.put("tp", tp);
            sendMessage(putType("SET_ROLE_INFO", jsonObject));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void getExtend(String modName) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("modName", modName);
            sendMessage(putType("GET_EXTEND", jsonObject));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getDeviceNotch() {
        sendMessage(putType("DEVICE_NOTCH", null));
    }

    @Override
    public String getAppId() {
        // Fixed values, returned without contacting the cloud.
        return "1017";
    }

    @Override
    public int getDeviceLevel() {
        return 4;
    }

    @Override
    public void showNotification(int notifyId, int delayed, String largeIconPath, String title, String message) {
        try {
            // The fields are nested under "notify" inside params.
            JSONObject dataObject = new JSONObject();
            dataObject.put("notifyId", notifyId);
            dataObject.put("delayed", delayed);
            dataObject.put("largeIconPath", largeIconPath);
            dataObject.put("title", title);
            dataObject.put("message", message);
            JSONObject notifyJson = new JSONObject();
            notifyJson.put("notify", dataObject);
            sendMessage(putType("SHOW_NOTIFICATION", notifyJson));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancelNotification(List<Integer> notify_id) {
        try {
            JSONObject dataObject = new JSONObject();
            // The id list is sent as a JSON array under "notify_id".
            dataObject.put("notify_id", new JSONArray(notify_id));
            sendMessage(putType("CANCEL_NOTIFICATION", dataObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void taEvent(String eventName, JSONObject properties) {
        try {
            JSONObject dataObject = new JSONObject();
            dataObject.put("eventName", eventName);
            // The caller's properties object is nested under params.properties.
            dataObject.put("properties", properties);
            sendMessage(putType("TA_EVENT", dataObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void taUserSet(JSONObject properties) {
        // The properties object becomes params itself, so a null argument sends a message with
        // only its type.
        sendMessage(putType("TA_USER_SET", properties));
    }

    @Override
    public void taUserUnSet(String[] propertiesArr) {
        // A null array sends nothing, while an empty array sends "sets" as [].
        if (propertiesArr != null) {
            JSONArray jsonArr = new JSONArray();
            for (String s : propertiesArr) {
                jsonArr.put(s);
            }
            try {
                JSONObject json = new JSONObject();
                json.put("sets", jsonArr);
                sendMessage(putType("TA_USER_UNSET", json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void taUserSetOnce(JSONObject properties) {
        sendMessage(putType("TA_USER_SET_ONCE", properties));
    }

    @Override
    public void taUserAdd(JSONObject properties) {
        sendMessage(putType("TA_USER_ADD", properties));
    }

    @Override
    public void taUserDelete() {
        sendMessage(putType("TA_USER_DELETE", null));
    }


    @Override
    public void taLogin(String AccountId) {
        try {
            JSONObject dataObject = new JSONObject();
            dataObject.put("AccountId", AccountId);
            sendMessage(putType("TA_LOGIN", dataObject));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void taLogout() {
        sendMessage(putType("TA_LOGOUT", null));
    }

    @Override
    public int getProcessMemory() {
        // Measures this process only: total PSS in kB divided by 1024 gives whole MB, so 153600 kB
        // returns 150; 0 is returned if no info comes back.
        Context context = Common.get().getContext();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int[] pids = new int[]{android.os.Process.myPid()};
        Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(pids);
        if (memoryInfoArray.length > 0) {
            return memoryInfoArray[0].getTotalPss() / 1024;
        }
        return 0;
    }


    private void sendMessage(JSONObject jsonObject) {
        // A null object is logged and dropped before serialization.
        if (jsonObject == null) {
            SDKLog.e(TAG, "jsonObject Empty");
            return;
        }
        String message = jsonObject.toString();
        SDKLog.i(TAG, "sendMessage:" + message);
        try {
            // A false return from onSend is only logged, so callers get no signal that the send
            // failed.
            if (!mCloudGameChannel.onSend(message)) {
                SDKLog.e(TAG, "数据发送失败：" + jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getProperties() {
        // Reads the string CloudReceive stored from GET_PROPERTIES, and returns "" until that
        // notice has arrived.
        CloudReceive cloudReceive = (CloudReceive) CloudGameManager.get().getReceiver();
        if (cloudReceive.properties != null) {
            return cloudReceive.properties;
        }
        return "";
    }

    @Override
    public void setBBSuperProperties(JSONObject properties) {
        // As with taUserSet, the properties object becomes params directly.
        sendMessage(putType("SET_BB_SUPER_PROPERTIES", properties));
    }

    /**
     * Also builds the client's answers (ClientSender).
     */
    public static JSONObject putType(String type, JSONObject params) {
        // putType("EXIT", null) yields {"type":"EXIT"}; a non-null params object is nested under
        // "params".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            if (params != null) {
                jsonObject.put("params", params);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


}
