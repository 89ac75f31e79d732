/*
 * Stand-in for the U8 SDK's pay parameters (not here).
 */
package com.u8.sdk;

public class PayParams {
    private String productId, orderID, extension, productName, productDesc, roleId, roleName, serverId, serverName;
    private int buyNum, price, roleLevel;

    public void setProductId(String productId) { this.productId = productId; }
    public void setOrderID(String orderID) { this.orderID = orderID; }
    public void setExtension(String extension) { this.extension = extension; }
    public void setBuyNum(int buyNum) { this.buyNum = buyNum; }
    public void setPrice(int price) { this.price = price; }
    public void setProductName(String productName) { this.productName = productName; }
    public void setProductDesc(String productDesc) { this.productDesc = productDesc; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public void setRoleLevel(int roleLevel) { this.roleLevel = roleLevel; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public void setServerName(String serverName) { this.serverName = serverName; }

    public String getProductId() { return productId; }

    @Override
    public String toString() {
        return productId + "," + orderID + "," + extension + "," + buyNum + "," + price + "," + productName + ","
                + productDesc + "," + roleId + "," + roleLevel + "," + roleName + "," + serverId + "," + serverName;
    }
}
