/*
 * Carries one game role's user id, role id, role name, server id and server name through plain
 * setters and getters, with no validation. Strings start empty and userId starts at 0, so an unset
 * field reads as "" or 0 rather than null, while setters pass null straight through.
 */
package com.selteto.common.model;

/**
 * 游戏角色数据结构
 */
public class ZZRoleInfo {

    private int    userId     = 0;
    private String roleId     = ""; // 角色id
    private String roleName   = ""; // 角色名
    private String serverId   = ""; // 服务器id
    private String serverName = ""; // 服务器名称

    public void setUserId(int v) {
        userId = v;
    }
    public void setRoleId(String v) {
        roleId = v;
    }
    public void setRoleName(String v) {
        roleName = v;
    }
    public void setServerId(String v) {
        serverId = v;
    }
    public void setServerName(String v) {
        serverName = v;
    }

    public int getUserId() {
        return userId;
    }
    public String getRoleId() {
        return roleId;
    }
    public String getRoleName() {
        return roleName;
    }
    public String getServerId() {
        return serverId;
    }
    public String getServerName() {
        return serverName;
    }
}
