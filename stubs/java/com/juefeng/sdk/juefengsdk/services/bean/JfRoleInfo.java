/*
 * Stand-in for the login/payment SDK's role report (outside SDK, not rebuilt here): the fields
 * SDKActivity.reportJFGame fills.
 */
package com.juefeng.sdk.juefengsdk.services.bean;

public class JfRoleInfo {
    private String gameRoleLevel, roleId, serverId, serverName, roleName, experience;
    private String partyId, partyName, type;
    private int gameRolePower, roleCreateTime, vipLevel;

    public void setGameRoleLevel(String v) { gameRoleLevel = v; }
    public void setRoleId(String v) { roleId = v; }
    public void setGameRolePower(int v) { gameRolePower = v; }
    public void setServerId(String v) { serverId = v; }
    public void setServerName(String v) { serverName = v; }
    public void setRoleName(String v) { roleName = v; }
    public void setExperience(String v) { experience = v; }
    public void setPartyId(String v) { partyId = v; }
    public void setPartyName(String v) { partyName = v; }
    public void setRoleCreateTime(int v) { roleCreateTime = v; }
    public void setVipLevel(int v) { vipLevel = v; }
    public void setType(String v) { type = v; }

    public String getType() { return type; }
    public String getGameRoleLevel() { return gameRoleLevel; }
    public String getRoleId() { return roleId; }
    public String getServerName() { return serverName; }
}
