package com.fenletix.supremesdk.model;

/**
 * One account that logged in on this device: the current user and each history entry. The type is
 * the ThirdModel type int of the login method it used (0 when unknown).
 */
public class HistoryAccountModel {

    public String mAccountName;
    private String mUserId;
    private String mAutoLoginSessionKey;
    private int mType;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getAutoLoginSessionKey() {
        return mAutoLoginSessionKey;
    }

    public void setAutoLoginSessionKey(String autoLoginSessionKey) {
        mAutoLoginSessionKey = autoLoginSessionKey;
    }
}
