/*
 * Decodes text messages pushed over a CloudGameChannel and forwards each outcome to the WelneVia
 * singleton. The constructor registers receive as the channel's callback, and receive parses the
 * JSON and picks a handler by its "type"; unknown types are dropped silently. Most handlers read
 * "stated" through getStated, and on failure they read code and msg from a nested "error" object,
 * with getCode and getMsg falling back to -1 and "". Two pieces of state outlive a single message:
 * userInfo, set by a successful LOGIN and cleared by a successful LOGOUT, and properties, filled
 * by an INITIATIVE_SENDER notice. CloudSender reads properties, and other() combines userInfo with
 * CloudSender's isInvokeLogin to answer the cloud's login query over the same channel.
 */
package com.welnevia.cloud.cloud;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.welnevia.WelneVia;
import com.welnevia.cloud.CloudGameManager;
import com.welnevia.cloud.Type;
import com.welnevia.cloud.channel.CloudGameChannel;
import com.selteto.common.SDKLog;
import com.selteto.common.model.UserInfo;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles JSON messages arriving from the cloud side and turns each one into the matching
 * WelneVia callback. Every message carries a "type" string, and most also carry a "stated" int: 0
 * means success, 1 means cancel where that applies, and anything else means failure.
 */
public class CloudReceive implements CloudGameManager.Receiver {
    private final static String TAG = "CloudReceive";

    /**
     * Stays null until a GET_PROPERTIES notice arrives and holds that object serialized as a
     * string; CloudSender.getProperties returns "" while it is null.
     */
    public String properties;
    private final CloudGameChannel mCloudGameChannel;
    private final WelneVia welneVia = WelneVia.getInstance();
    /**
     * Non-null only between a successful LOGIN and the next successful LOGOUT; other() treats it
     * as half of the logged-in test.
     */
    private UserInfo userInfo;


    /**
     * Messages can arrive as soon as receive is registered here; the channel is kept so that
     * sendMessage can reply on the same link.
     */
    public CloudReceive(CloudGameChannel channel, Activity activity) {
        super();
        this.mCloudGameChannel = channel;
        channel.onReceive(this::receive);

    }



    @Override
    public void receive(String rawData) {
        // A null or empty payload is logged and ignored before any parsing.
        if (TextUtils.isEmpty(rawData)) {
            Log.e(TAG, "receive: params is empty");
            return;
        }
        try {

            JSONObject jsonObject = new JSONObject(rawData);
            // getString throws when "type" is absent, so such a message goes straight to the catch
            // below and no case runs.
            String type = jsonObject.getString("type");
            switch (type) {
                case "INIT":
                    init(jsonObject);
                    break;
                case "ACCEPT_AGREEMENT":
                    acceptAgreement(jsonObject);
                    break;
                case "LOGIN":
                    login(jsonObject);
                    break;
                case "LOGOUT":
                    logout(jsonObject);
                    break;
                case "PAY":
                    pay(jsonObject);
                    break;
                case "EXIT":
                    exit(jsonObject);
                    break;
                case "GET_EXTEND":
                    getExtend(jsonObject);
                    break;
                case "DEVICE_NOTCH":
                    getDeviceNotch(jsonObject);
                    break;
                case "INITIATIVE_SENDER":
                    initiativeSender(jsonObject);
                    break;
                case "OTHER":
                    other(jsonObject);
                    break;
            }

        } catch (JSONException e) {
            // Malformed JSON or a missing type only prints the stack trace, and no WelneVia
            // callback fires for that message.
            e.printStackTrace();
        }


    }

    private void init(JSONObject jsonObject) {
        // A missing or non-int "stated" yields -1, which matches neither success nor cancel, so it
        // takes the failure branch.
        int stated = getStated(jsonObject);
        if (stated == Type.Stated.SUCCESS) {
            welneVia.initSuccess();
        } else {
            try {
                // Code and msg are read strictly here; if either is missing, the catch reads each
                // one on its own. For example, error {"code":5} with no msg makes getString throw,
                // and the fallback then reports initFail(5, "").
                JSONObject errorObj = jsonObject.getJSONObject("error");
                int code = errorObj.getInt("code");
                String msg = errorObj.getString("msg");
                welneVia.initFail(code, msg);
            } catch (JSONException e) {
                e.printStackTrace();
                // Without a complete "error" the failure still goes out, with code -1 or msg "".
                welneVia.initFail(getCode(jsonObject), getMsg(jsonObject));
            }
        }


    }

    /**
     * Same shape as init: any stated other than success reports a failure with the error code and
     * msg.
     */
    private void acceptAgreement(JSONObject jsonObject) {
        int stated = getStated(jsonObject);
        if (stated == Type.Stated.SUCCESS) {
            welneVia.acceptAgreementComplete();
        } else {
            try {
                JSONObject errorObj = jsonObject.getJSONObject("error");
                int code = errorObj.getInt("code");
                String msg = errorObj.getString("msg");
                welneVia.acceptAgreementFail(code, msg);
            } catch (JSONException e) {
                e.printStackTrace();
                welneVia.acceptAgreementFail(getCode(jsonObject), getMsg(jsonObject));
            }
        }


    }

    private void login(JSONObject jsonObject) {
        int stated = getStated(jsonObject);
        if (stated == Type.Stated.SUCCESS) {
            // The object is created before parsing, so a missing key leaves the fields set so far
            // filled and the rest at their defaults, and loginComplete still fires. For example, a
            // missing "mobile" keeps isGuest through token but skips mobile, deviceId, userName,
            // extra, channelUserId and isNew.
            userInfo = new UserInfo();
            try {
                JSONObject json = jsonObject.getJSONObject("params");
                userInfo.setIsGuest(json.getBoolean("isGuest"));
                userInfo.setRealAuth(json.getBoolean("realAuth"));
                // accountType is the only optional field here; every other key is required, and
                // its absence stops the parse.
                userInfo.setAccountType(json.optString("accountType", ""));
                userInfo.setUserID(json.getString("userID"));
                userInfo.setOpenId(json.getString("openId"));
                userInfo.setToken(json.getString("token"));
                userInfo.setMobile(json.getString("mobile"));
                userInfo.setMobileAccount(json.getString("mobileAccount"));
                userInfo.setDeviceId(json.getString("deviceId"));
                userInfo.setUserName(json.getString("userName"));
                userInfo.setExtra(json.getString("extra"));
                userInfo.setChannelUserId(json.getString("channelUserId"));
                userInfo.setNew(json.getBoolean("isNew"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            welneVia.loginComplete(userInfo);
        } else if (stated == Type.Stated.CANCEL) {
            // A cancelled login leaves userInfo as it was.
            welneVia.loginCancel();
        } else {
            try {
                JSONObject errorObj = jsonObject.getJSONObject("error");
                int code = errorObj.getInt("code");
                String msg = errorObj.getString("msg");
                welneVia.loginFail(code, msg);
            } catch (JSONException e) {
                e.printStackTrace();
                welneVia.loginFail(getCode(jsonObject), getMsg(jsonObject));
            }
        }


    }

    private void logout(JSONObject jsonObject) {
        int stated = getStated(jsonObject);
        // Only a successful logout drops userInfo, so IS_LOGIN queries then answer false until the
        // next successful login; a failed logout keeps the user.
        if (stated == Type.Stated.SUCCESS) {
            //注销成功
            userInfo = null;
            welneVia.logoutComplete();

        } else {
            //注销失败
            try {
                JSONObject errorObj = jsonObject.getJSONObject("error");
                int code = errorObj.getInt("code");
                String msg = errorObj.getString("msg");
                welneVia.logoutFail(code, msg);
            } catch (JSONException e) {
                e.printStackTrace();
                welneVia.logoutFail(getCode(jsonObject), getMsg(jsonObject));
            }

        }

    }

    private void pay(JSONObject jsonObject) {
        int stated = getStated(jsonObject);
        // msg is read before branching but used only on the failure path.
        String msg = getMsg(jsonObject);
        if (stated == Type.Stated.SUCCESS) {
            //支付成功
            try {
                // Success fields are read at the top level in snake_case, while the other branches
                // read cpOrderID from params; a single missing key skips payComplete entirely.
                String orderId = jsonObject.getString("order_id");
                String cpOrderId = jsonObject.getString("cp_order_id");
                String extra = jsonObject.getString("extra");

                welneVia.payComplete(orderId, cpOrderId, extra);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (stated == Type.Stated.CANCEL) {
            //取消支付
            try {
                // A cancel without params.cpOrderID fires no callback at all.
                JSONObject json = jsonObject.getJSONObject("params");
                String cpOrderID = json.getString("cpOrderID");
                welneVia.payCancel(cpOrderID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            //支付失败
            int code = getCode(jsonObject);
            // The failure branch always calls payFail, with cpOrderID left as "" and code as -1
            // when those values are absent.
            String cpOrderID = "";
            try {
                JSONObject json = jsonObject.getJSONObject("params");
                cpOrderID = json.getString("cpOrderID");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            welneVia.payFail(cpOrderID, code, msg);
        }
    }

    /**
     * Failure reports use only the defaulting helpers, so exitFail always fires, with -1 and ""
     * when "error" is incomplete.
     */
    private void exit(JSONObject jsonObject) {
        int stated = getStated(jsonObject);
        if (stated == Type.Stated.SUCCESS) {
            //成功
            welneVia.exitSuccess();
        } else {
            //失败
            int code = getCode(jsonObject);
            String msg = getMsg(jsonObject);
            welneVia.exitFail(code, msg);
        }
    }

    private void getExtend(JSONObject jsonObject) {
        int stated = getStated(jsonObject);
        if (stated == Type.Stated.SUCCESS) {
            //成功
            try {
                // info is forwarded as its JSON text; a missing modName or info object means
                // onSuccess is not called.
                JSONObject json = jsonObject.getJSONObject("params");
                String modName = json.getString("modName");

                JSONObject info = json.getJSONObject("info");
                welneVia.getExtendListener().onSuccess(modName, info.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            //失败
            String msg = "";
            String modName = "";
            try {
                JSONObject json = jsonObject.getJSONObject("params");
                modName = json.getString("modName");
                // The failure text comes from params.message, not error.msg; modName is read
                // first, so a missing message still reports the module name with "".
                msg = json.getString("message");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            welneVia.getExtendListener().onFailed(modName, msg);
        }
    }

    private void getDeviceNotch(JSONObject jsonObject) {
        int stated = getStated(jsonObject);
        if (stated == Type.Stated.SUCCESS) {
            // These defaults survive for any field not reached. For example, if "bottom" is
            // missing, hasNotch and top keep their parsed values, bottom, left and right stay 0,
            // and onSuccess still fires.
            boolean hasNotch = false;
            int top = 0;
            int bottom = 0;
            int left = 0;
            int right = 0;
            //成功
            try {
                JSONObject json = jsonObject.getJSONObject("params");
                hasNotch = json.getBoolean("hasNotch");
                top = json.getInt("top");
                bottom = json.getInt("bottom");
                left = json.getInt("left");
                right = json.getInt("right");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            welneVia.getNotchListener().onSuccess(hasNotch, top, bottom, left, right);
        } else {
            //失败
            String msg = getMsg(jsonObject);
            // The failure reports error.msg and always passes "" as the second argument.
            welneVia.getNotchListener().onFailed(msg, "");
        }

    }

    /**
     * Unlike the other handlers, this one ignores "stated" and switches on params.code; an
     * unmatched code does nothing, and any missing key aborts the whole notice.
     */
    private void initiativeSender(JSONObject jsonObject) {
        try {
            JSONObject params = jsonObject.getJSONObject("params");
            int code = params.getInt("code");
            switch (code) {
                case Type.Code.NOTIFY_CLICK:
                    //用户点击通知栏的处理
                    HashMap<String, String> map = new HashMap<>();
                    // Every data value is flattened to a string with optString, so {"a":1} becomes
                    // "a" → "1"; notifyId is read after the map, and its absence drops the click.
                    JSONObject data = params.getJSONObject("data");
                    Iterator<String> sIterator = data.keys();
                    while (sIterator.hasNext()) {
                        String key = sIterator.next();
                        map.put(key, data.optString(key));
                    }
                    String notifyId = params.getString("notifyId");
                    welneVia.callbackNotificationClick(notifyId, map);
                    break;
                case Type.Code.NOTIFY_TOKEN:
                    //推送token更新
                    String notifyToken = params.getString("notifyToken");
                    welneVia.updateFCMToken(notifyToken);
                    break;
                case Type.Code.GET_PROPERTIES:
                    //接收云手机侧预置属性
                    JSONObject properties = params.getJSONObject("properties");
                    // Replaces any earlier value; the object is kept as a serialized string, not
                    // parsed further.
                    this.properties = properties.toString();

                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the IS_LOGIN code gets an answer; other codes are ignored without a reply.
     */
    private void other(JSONObject jsonObject) {
        try {
            JSONObject params = jsonObject.getJSONObject("params");
            int code = params.getInt("code");
            if (code == Type.Code.IS_LOGIN) {//Cloud主动询问是否登录
                CloudSender cloudSender = (CloudSender) CloudGameManager.get().getSender();
                // Both conditions must hold: a successful login recorded in userInfo, and
                // CloudSender.login called since the last acceptAgreement.
                boolean is_login = userInfo != null && cloudSender.isInvokeLogin;
                JSONObject replyParams = new JSONObject();
                replyParams.put("code", Type.Code.IS_LOGIN);
                replyParams.put("is_login", is_login);
                // The reply has the form
                // {"type":"OTHER","params":{"code":IS_LOGIN,"is_login":true|false}}.
                sendMessage(putType("OTHER", replyParams));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns -1 when "stated" is absent or not an int.
     */
    private int getStated(JSONObject jsonObject) {
        int stated = -1;
        try {
            stated = jsonObject.getInt("stated");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stated;
    }

    /**
     * Returns -1 when "error" or its "code" is missing.
     */
    private int getCode(JSONObject jsonObject) {
        int code = -1;
        try {
            JSONObject error = jsonObject.getJSONObject("error");
            code = error.getInt("code");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Returns "" when "error" or its "msg" is missing.
     */
    private String getMsg(JSONObject jsonObject) {
        String msg = "";
        try {
            JSONObject error = jsonObject.getJSONObject("error");
            msg = error.getString("msg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }


    /**
     * A false return from onSend is logged and thrown exceptions are printed; the message is not
     * retried.
     */
    private void sendMessage(JSONObject jsonObject) {
        String message = jsonObject.toString();
        SDKLog.i(TAG, "sendMessage:" + message);
        try {
            if (!mCloudGameChannel.onSend(message)) {
                SDKLog.e(TAG, "数据发送失败：" + message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * The "params" key is left out when params is null, matching CloudSender.putType.
     */
    private JSONObject putType(String type, JSONObject params) {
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
