/*
 * Plain mutable holder for one role report, passed to Platform.reportData; toString gives a
 * one-line dump for logs. Unset text fields stay null and numbers stay zero.
 */
package com.game.usdk.model;

/**
 * 游戏角色数据上报
 */
public class GameUGameData {

    /**
     * Kept as a bare int; the class attaches no meaning or range check to it.
     */
    private int dataType;
    private String zoneId;
    private String zoneName;
    private String roleId;
    private String roleName;
    private String roleCTime;
    /**
     * The level is a long while the role times are kept as strings, so callers format times
     * themselves.
     */
    private long roleLevel;
    private String roleLevelMTime;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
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

    public String getRoleCTime() {
        return roleCTime;
    }

    public void setRoleCTime(String roleCTime) {
        this.roleCTime = roleCTime;
    }

    public long getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(long roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleLevelMTime() {
        return roleLevelMTime;
    }

    public void setRoleLevelMTime(String roleLevelMTime) {
        this.roleLevelMTime = roleLevelMTime;
    }

    @Override
    public String toString() {
        // Fields are joined by string concatenation, so an unset field shows as the word null,
        // e.g. zoneId=null.
        return "GameUGameData{dataType=" + dataType + ", zoneId=" + zoneId + ", zoneName=" + zoneName
                + ", roleId=" + roleId + ", roleName=" + roleName + ", roleCTime=" + roleCTime
                + ", roleLevel=" + roleLevel + ", roleLevelMTime=" + roleLevelMTime + "}";
    }
}
