/*
 * Holds one signed-in account's data as mutable fields with getters and setters, plus two
 * serializers that flatten part of it for other code. Most string fields start as empty strings,
 * so readers see "" rather than null until a setter runs, while accountType, thirdPartyUserInfo
 * and bindAccount start null. toJson and getQueryParams read the fields at call time, so setters
 * must run before serializing for changes to show. Nothing here is synchronized.
 */
package com.selteto.common.model;

import android.net.Uri;

import org.json.JSONObject;

/**
 * 用户信息数据结构
 */
public class UserInfo {
    /**
     * Tags for kinds of account; accountType is a plain String, so nothing in this class checks it
     * against these values.
     */
    public static final String ACCOUNT_GUEST        = "Guest";
    public static final String ACCOUNT_GOOGLE       = "Google";
    public static final String ACCOUNT_EMAIL        = "Email";
    public static final String ACCOUNT_PHONE        = "Phone";
    public static final String ACCOUNT_PHONE_Quick  = "Phone_Quick";
    public static final String ACCOUNT_PASSWORD     = "Password";
    public static final String ACCOUNT_FACEBOOK     = "Facebook";
    public static final String ACCOUNT_TapTap       = "TapTap";
    public static final String ACCOUNT_HaoYouKuaiBao  = "HaoYouKuaiBao";
    /**
     * Absolute expiry in epoch seconds, compared with System.currentTimeMillis()/1000 in isExpire;
     * it stays 0 until assigned.
     */
    public long expire;// 过期时间（秒）

    /**
     * Converts now to whole seconds and returns true only when more than 60 seconds remain before
     * expire: with now = 1000, expire = 1061 gives true, expire = 1060 gives false, and the
     * default 0 gives false.
     */
    public boolean isExpire(){
        long now=System.currentTimeMillis()/1000L;
        return expire-now>60L;
    }
    /**
     * -1 marks an age that was never set; both serializers emit it unchanged as -1.
     */
    private int age = -1;
    private int loginTime = 0;
    /**
     * Starts true, so a new object reports logged in until setLogin(false) is called.
     */
    private boolean isLogin = true;
    private String accountType;

    private String userID = "";
    private String openId = "";
    private String token = "";
    private String avatar = "";
    private String realName = "";
    private String idCard = "";
    private String mobile = "";
    private String mobileAccount = "";
    private String deviceId = "";
    private String userName = "";

    private String extra = "";
    private ThirdPartyUserInfo thirdPartyUserInfo;
    private String channelUserId = "";
    private BindUserInfo[] bindAccount;
    private boolean isGuest;
    private boolean realAuth;
    private boolean isSwitch;
    /**
     * Boxed Boolean, so setNew(null) is accepted and isNew() then returns null; unboxing that
     * result in a condition throws NullPointerException.
     */
    private Boolean isNew=false;

    public Boolean isNew() {
        return isNew;
    }

    public void setNew(Boolean aNew) {
        isNew = aNew;
    }

    public UserInfo() {}

    /**
     * Sets only the identity, token, age and extra fields; the rest keep their defaults, such as
     * empty strings, isLogin true and expire 0.
     */
    public UserInfo(String uid, String openId, String channelUserId, String userName, String token, int age, String extra) {
        userID = uid;
        this.openId = openId;
        this.channelUserId = channelUserId;
        this.userName = userName;
        this.token = token;
        this.age = age;
        this.extra = extra;
    }

    public String getUserID() {
        return userID;
    }
    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getOpenId() {
        return openId;
    }
    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getToken() {
        return token;
    }
    public void setToken(String token) {
        this.token = token;
    }

    public String getAvatar() {
        return avatar;
    }
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean getRealAuth() {
        return realAuth;
    }
    public void setRealAuth(boolean realAuth) {
        this.realAuth = realAuth;
    }

    public String getRealName() {
        return realName;
    }
    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdCard() {
        return idCard;
    }
    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public int getAge() {
        return age;
    }
    public void setAge(int age) {
        this.age = age;
    }

    public void setIsSwitch(boolean aSwitch) {
        isSwitch = aSwitch;
    }

    public boolean isSwitch() {
        return isSwitch;
    }

    public boolean isLogin() {
        return isLogin;
    }
    public void setLogin(boolean login) {
        isLogin = login;
    }

    public int getLoginTime() {
        return loginTime;
    }
    public void setLoginTime(int loginTime) {
        this.loginTime = loginTime;
    }

    public String getMobile() {
        return mobile;
    }
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobileAccount() {
        return mobileAccount;
    }
    public void setMobileAccount(String mobileAccount) {
        this.mobileAccount = mobileAccount;
    }

    public String getDeviceId() {
        return deviceId;
    }
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUserName() {
        return userName;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public ThirdPartyUserInfo getThirdPartyUserInfo() {
        return thirdPartyUserInfo;
    }
    public void setThirdPartyUserInfo(ThirdPartyUserInfo tpui) {
        thirdPartyUserInfo = tpui;
    }

    public String getExtra() {
        return extra;
    }
    public void setExtra(String extra) {
        this.extra = extra;
    }

    public boolean getIsGuest() {
        return isGuest;
    }
    public void setIsGuest(boolean isGuest) {
        this.isGuest = isGuest;
    }

    public String getChannelUserId() {
        return channelUserId;
    }
    public void setChannelUserId(String channelUserId) {
        this.channelUserId = channelUserId;
    }

    public String getAccountType(){ return accountType;}
    public void setAccountType(String accountType) { this.accountType = accountType; }

    public  BindUserInfo[] getBindAccount(){return bindAccount;}
    public void setBindAccount(BindUserInfo[] bindAccount) {
        this.bindAccount = bindAccount;
    }

    /**
     * Builds the JSON text by hand: strings are quoted and escaped by JSONObject.quote, booleans
     * and ints go unquoted, so userID "7" and age -1 give "user_id":"7" and "age":-1. extra,
     * channelUserId, accountType, isGuest, expire and the nested objects are left out, and a null
     * string field is written as "".
     */
    public String toJson() {
        StringBuilder sb = new StringBuilder();
        sb.append("{")
                .append("\"user_id\":").append(JSONObject.quote(userID)).append(",")
                .append("\"open_id\":").append(JSONObject.quote(openId)).append(",")
                .append("\"token\":").append(JSONObject.quote(token)).append(",")
                .append("\"avatar\":").append(JSONObject.quote(avatar)).append(",")
                .append("\"realauth\":").append(realAuth).append(",")
                .append("\"realname\":").append(JSONObject.quote(realName)).append(",")
                .append("\"idcard\":").append(JSONObject.quote(idCard)).append(",")
                .append("\"age\":").append(age).append(",")
                .append("\"is_login\":").append(isLogin).append(",")
                .append("\"login_time\":").append(loginTime).append(",")
                .append("\"mobile\":").append(JSONObject.quote(mobile)).append(",")
                .append("\"mobileAccount\":").append(JSONObject.quote(mobileAccount)).append(",")
                .append("\"device_id\":").append(JSONObject.quote(deviceId)).append(",")
                .append("\"username\":").append(JSONObject.quote(userName))
                .append("}");
        return sb.toString();
    }
    /**
     * Every pair, the first included, starts with &, so the text is meant to follow an existing
     * query, e.g. "&user_id=7&open_id=...&age=-1"; string values are URL-encoded. It carries fewer
     * fields than toJson: no token, avatar, login flags or device id.
     */
    public String getQueryParams(){
        StringBuilder sb = new StringBuilder();
        sb.append("&user_id=").append(Uri.encode(userID))
                .append("&open_id=").append(Uri.encode(openId))
                .append("&realauth=").append(realAuth)
                .append("&realname=").append(Uri.encode(realName))
                .append("&idcard=").append(Uri.encode(idCard))
                .append("&age=").append(age)
                .append("&mobile=").append(Uri.encode(mobile))
                .append("&username=").append(Uri.encode(userName));
        return sb.toString();
    }
}
