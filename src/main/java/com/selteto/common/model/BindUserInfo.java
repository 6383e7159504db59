/*
 * Holds one immutable record that links a user id to an openId on a third-party platform, with a
 * creation time fixed in the constructor.
 */
package com.selteto.common.model;

public class BindUserInfo {

    private final int userId;
    private final String openId;
    private final String thirdPlat;
    private final long ctime;

    public BindUserInfo(int userId, String openId, String thirdPlat, long ctime) {
        this.userId = userId;
        this.openId = openId;
        this.thirdPlat = thirdPlat;
        this.ctime = ctime;
    }

    public int getUserId() {
        return userId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getThirdPlat() {
        return thirdPlat;
    }

    /**
     * Returns ctime unchanged; no unit is applied here.
     */
    public long getTime() {
        return ctime;
    }
}
