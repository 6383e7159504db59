/*
 * Mutable holder for a game role's server, identity, level and party data, filled through setters
 * and turned into query-string fragments for different requests. String fields default to "",
 * except serverArea and serverGroup, which start at "1". isValid starts at 1 and prosperity at 0.
 * Each params method begins its fragment with "&" so it can be appended to an existing query. The
 * fragments differ in which fields they include, in their key style (snake_case in most, camelCase
 * in getQueryParams) and in whether values are URL-encoded.
 */
package com.selteto.common.model;

import android.net.Uri;

public class RoleInfo {
    private String serverId = "";
    private String serverName = "";
    private String roleId = "";
    private String roleName = "";
    private String roleLevel = "";
    private String vipLevel = "";
    private String roleBalance = "";
    private String roleGender = "";
    private String rolePower = "";
    private String partyId = "";
    private String partyName = "";
    private String professionId = "";
    private String profession = "";
    private String partyRoleId = "";
    private String partyRoleName = "";
    private String friendList = "";
    private String serverArea = "1";
    private String serverGroup = "1";
    private String appServerId = "";
    private String roleCreateTime = "";  //角色创建时间
    /**
     * Only its getter reads isValid; none of the params strings include it.
     */
    private int isValid = 1;
    /**
     * mProsperity starts at 0 and is not part of any params string.
     */
    private int mProsperity;

    public RoleInfo() { }

    public int getIsValid() {
        return isValid;
    }

    public void setIsValid(int isValid) {
        this.isValid = isValid;
    }

    public String getServerArea() {
        return serverArea;
    }

    public void setServerArea(String serverArea) {
        this.serverArea = serverArea;
    }

    public String getServerGroup() {
        return serverGroup;
    }

    public void setServerGroup(String serverGroup) {
        this.serverGroup = serverGroup;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getRoleBalance() {
        return roleBalance;
    }

    public void setRoleBalance(String roleBalance) {
        this.roleBalance = roleBalance;
    }

    public String getRoleGender() {
        return roleGender;
    }

    public void setRoleGender(String roleGender) {
        this.roleGender = roleGender;
    }

    public String getRolePower() {
        return rolePower;
    }

    public void setRolePower(String rolePower) {
        this.rolePower = rolePower;
    }

    public String getPartyId() {
        return partyId;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getProfessionId() {
        return professionId;
    }

    public void setProfessionId(String professionId) {
        this.professionId = professionId;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getPartyRoleId() {
        return partyRoleId;
    }

    public void setPartyRoleId(String partyRoleId) {
        this.partyRoleId = partyRoleId;
    }

    public String getPartyRoleName() {
        return partyRoleName;
    }

    public void setPartyRoleName(String partyRoleName) {
        this.partyRoleName = partyRoleName;
    }

    public String getFriendList() {
        return friendList;
    }

    public void setFriendList(String friendlist) {
        this.friendList = friendlist;
    }

    public String getAppServerId() {
        return appServerId;
    }

    public void setAppServerId(String appServerId) { this.appServerId = appServerId; }

    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setProsperity(int prosperity) { mProsperity = prosperity; }

    public int getProsperity() { return mProsperity; }

    /**
     * The server name is URL-encoded, so a name containing & or = stays one value; each string
     * starts with "&" so it can be appended to an existing query.
     */
    public String getStartParams() {
        // Only serverName is encoded; the other values are inserted as set, and a field set to
        // null appears as the text "null".
        return "&server_id=" + serverId + "&server_name=" + Uri.encode(serverName)
                + "&server_area=" + serverArea + "&server_group=" + serverGroup
                + "&role_id=" + roleId + "&role_level=" + roleLevel
                + "&vip_level=" + vipLevel + "&role_power=" + rolePower + "&tp=start&online_time=0";
    }

    public String getEndParams() {
        // Same fields in the same order as getStartParams; only tp=end differs, and online_time is
        // still 0.
        return  "&server_id=" + serverId + "&server_name=" + Uri.encode(serverName)
                + "&server_area=" + serverArea + "&server_group=" + serverGroup
                + "&role_id=" + roleId + "&role_level=" + roleLevel
                + "&vip_level=" + vipLevel + "&role_power=" + rolePower + "&tp=end&online_time=0";
    }

    public String getHeartBeatParams() {
        // Same fields again, with tp=heartbeat and a fixed online_time of 60, while start and end
        // send 0.
        return "&server_id=" + serverId + "&server_name=" + Uri.encode(serverName)
                + "&server_area=" + serverArea + "&server_group=" + serverGroup
                + "&role_id=" + roleId + "&role_level=" + roleLevel
                + "&vip_level=" + vipLevel + "&role_power=" + rolePower + "&tp=heartbeat&online_time=60";
    }

    public String getOrderParams() {
        // Leaves out the server name and the server and role ids, sending only area, group, levels
        // and power, none of them encoded.
        return "&server_area=" + serverArea + "&server_group=" + serverGroup
                + "&role_level=" + roleLevel + "&vip_level=" + vipLevel
                + "&role_power=" + rolePower;
    }

    public String getQueryParams() {
        // Every value here goes through Uri.encode, so a roleName of "A B&C" becomes "A%20B%26C";
        // the keys are camelCase, unlike the other fragments.
        return "&serverId=" + Uri.encode(serverId) + "&serverName=" + Uri.encode(serverName)
                + "&roleId=" + Uri.encode(roleId) + "&roleName=" + Uri.encode(roleName)
                + "&roleLevel=" + Uri.encode(roleLevel) + "&vipLevel=" + Uri.encode(vipLevel)
                + "&roleBalance=" + Uri.encode(roleBalance) + "&roleGender=" + Uri.encode(roleGender)
                + "&rolePower=" + Uri.encode(rolePower) + "&partyId=" + Uri.encode(partyId)
                + "&partyName=" + Uri.encode(partyName) + "&professionId=" + Uri.encode(professionId)
                + "&profession=" + Uri.encode(profession) + "&partyRoleId=" + Uri.encode(partyRoleId)
                + "&partyRoleName=" + Uri.encode(partyRoleName) + "&friendList=" + Uri.encode(friendList);
    }

    public String getCommonParams() {
        // Carries only area, group, server id and role id, unencoded and in that order.
        return  "&server_area=" + serverArea + "&server_group=" + serverGroup
                + "&server_id=" + serverId + "&role_id=" + roleId;
    }
}
