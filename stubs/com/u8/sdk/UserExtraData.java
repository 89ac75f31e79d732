/*
 * Stand-in for the U8 SDK's role data (not here).
 */
package com.u8.sdk;

public class UserExtraData {
    private int dataType, roleCreateTime, roleLevelUpTime, serverID;
    private String roleID, roleLevel, roleName, serverName;

    public void setDataType(int dataType) { this.dataType = dataType; }
    public void setRoleID(String roleID) { this.roleID = roleID; }
    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public void setRoleCreateTime(int roleCreateTime) { this.roleCreateTime = roleCreateTime; }
    public void setRoleLevelUpTime(int roleLevelUpTime) { this.roleLevelUpTime = roleLevelUpTime; }
    public void setServerID(int serverID) { this.serverID = serverID; }
    public void setServerName(String serverName) { this.serverName = serverName; }

    @Override
    public String toString() {
        return dataType + "," + roleID + "," + roleLevel + "," + roleName + "," + roleCreateTime + ","
                + roleLevelUpTime + "," + serverID + "," + serverName;
    }
}
