package com.gs.sdk.params;

import com.alibaba.fastjson.JSONObject;

/**
 * The logged-in account, filled from the login server's verified reply (or from the selected
 * group account) and kept by FENLETIX.setUtResult. Which reply fields land in which property
 * depends on the reply's dataType; loginData keeps the reply's account data as JSON text.
 */
public class UTResult {

    private String userId;
    private String userName;
    private String sdkUserID;
    private String sdkUserName;
    private String token;
    private String sign;
    private String extension;
    private int platformID;
    private String timestamp;
    private int channelID;
    private boolean newAccount;
    private int userAge;
    private String loginData;

    public UTResult() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }

    public void setSdkUserID(String sdkUserID) {
        this.sdkUserID = sdkUserID;
    }

    public String getSdkUserName() {
        return sdkUserName;
    }

    public void setSdkUserName(String sdkUserName) {
        this.sdkUserName = sdkUserName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setPlatformID(int platformID) {
        this.platformID = platformID;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setChannelID(int channelID) {
        this.channelID = channelID;
    }

    public void setNewAccount(boolean newAccount) {
        this.newAccount = newAccount;
    }

    public void setUserAge(int userAge) {
        this.userAge = userAge;
    }

    public void setLoginData(String loginData) {
        this.loginData = loginData;
    }

    /**
     * The account as a successful login result, in the envelope the game parses for
     * platform/login: {"code":0,"msg":"success","data":{...every field...}}. The legacy login
     * (FENLETIXRequest, isNewLogin=false) reports the UTResult itself as the method_login
     * result, and the game receives this text. Null fields are left out.
     */
    @Override
    public String toString() {
        JSONObject data = new JSONObject(true);
        data.put("userId", userId);
        data.put("userName", userName);
        data.put("sdkUserID", sdkUserID);
        data.put("sdkUserName", sdkUserName);
        data.put("token", token);
        data.put("sign", sign);
        data.put("extension", extension);
        data.put("platformID", platformID);
        data.put("timestamp", timestamp);
        data.put("channelID", channelID);
        data.put("newAccount", newAccount);
        data.put("userAge", userAge);
        data.put("loginData", loginData);

        JSONObject result = new JSONObject(true);
        result.put("code", 0);
        result.put("msg", "success");
        result.put("data", data);
        return result.toJSONString();
    }
}
