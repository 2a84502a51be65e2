/*
 * A mutable record of one role report: setters fill it, a few getters read server and role
 * identity back, and toString turns every field into one JSON object. Most fields have a setter
 * but no getter, so the JSON text is their only way out. A new field needs its own put in
 * toString, or it is missing from that text.
 */
package com.gs.sdk.params;

import com.alibaba.fastjson.JSONObject;

/**
 * Role report built by GSWrapperPlatform from the game's role data and passed to the user plugin
 * through GSUser.uploadRole. dataType tells the report apart: 2 create role, 3 enter game or
 * update, 4 level up.
 */
public class RoleParams {

    /**
     * No getter, so dataType is seen only as the "dataType" key in toString; if never set it stays
     * 0, which is none of the report kinds listed above.
     */
    private int dataType;
    /**
     * A long, unlike the String roleID; an unset primitive stays 0 and is still written to the
     * JSON, since only null values are dropped.
     */
    private long serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    /**
     * Kept as text, unlike the int roleLevel in PayParams.
     */
    private String roleLevel;
    /**
     * These two times stay 0 when never set, and that 0 is still written out.
     */
    private long roleCreateTime;
    private long roleLevelUpTime;
    private int roleGender;
    private int moneyNum;
    private String partyID;
    private String partyName;
    private String partyMasterID;
    private String partyMasterName;
    private String power;
    private String professionID;
    private String professionName;
    private String vip;

    public RoleParams() {
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public long getServerID() {
        return serverID;
    }

    public void setServerID(long serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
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

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setRoleLevelUpTime(long roleLevelUpTime) {
        this.roleLevelUpTime = roleLevelUpTime;
    }

    public void setRoleGender(int roleGender) {
        this.roleGender = roleGender;
    }

    public void setMoneyNum(int moneyNum) {
        this.moneyNum = moneyNum;
    }

    public void setPartyID(String partyID) {
        this.partyID = partyID;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setPartyMasterID(String partyMasterID) {
        this.partyMasterID = partyMasterID;
    }

    public void setPartyMasterName(String partyMasterName) {
        this.partyMasterName = partyMasterName;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public void setProfessionID(String professionID) {
        this.professionID = professionID;
    }

    public void setProfessionName(String professionName) {
        this.professionName = professionName;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    /**
     * JSON of every field, in declaration order; null fields are left out.
     */
    @Override
    public String toString() {
        // The true argument makes fastjson's JSONObject keep insertion order, so keys come out in
        // the order of the puts below rather than hash order.
        JSONObject json = new JSONObject(true);
        json.put("dataType", dataType);
        json.put("serverID", serverID);
        json.put("serverName", serverName);
        json.put("roleID", roleID);
        json.put("roleName", roleName);
        json.put("roleLevel", roleLevel);
        json.put("roleCreateTime", roleCreateTime);
        json.put("roleLevelUpTime", roleLevelUpTime);
        json.put("roleGender", roleGender);
        // Primitives always appear: an unset moneyNum gives "moneyNum":0, while an unset partyName
        // is left out.
        json.put("moneyNum", moneyNum);
        json.put("partyID", partyID);
        json.put("partyName", partyName);
        json.put("partyMasterID", partyMasterID);
        json.put("partyMasterName", partyMasterName);
        json.put("power", power);
        json.put("professionID", professionID);
        json.put("professionName", professionName);
        json.put("vip", vip);
        return json.toJSONString();
    }
}
