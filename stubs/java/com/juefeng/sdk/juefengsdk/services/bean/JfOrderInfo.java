/*
 * Stand-in for the login/payment SDK's order (outside billing SDK, not rebuilt here): the fields
 * SDKActivity.SDKSendPayInfo fills.
 */
package com.juefeng.sdk.juefengsdk.services.bean;

public class JfOrderInfo {
    private String cpOrderId, goodsDes, goodsName, goodsId, level, price, remark;
    private String roleId, roleName, serverId, serverName, vip;

    public void setCpOrderId(String v) { cpOrderId = v; }
    public void setGoodsDes(String v) { goodsDes = v; }
    public void setGoodsName(String v) { goodsName = v; }
    public void setGoodsId(String v) { goodsId = v; }
    public void setLevel(String v) { level = v; }
    public void setPrice(String v) { price = v; }
    public void setRemark(String v) { remark = v; }
    public void setRoleId(String v) { roleId = v; }
    public void setRoleName(String v) { roleName = v; }
    public void setServerId(String v) { serverId = v; }
    public void setServerName(String v) { serverName = v; }
    public void setVip(String v) { vip = v; }
}
