package com.fenletix.supremesdk.model;

/**
 * Values one login flow passes between pages: the one-click phone number and operator agreement,
 * and the phone number typed for an SMS code.
 */
public class LoginCachesModel {

    private String mShanYanName;
    private String mShanYanUrl;
    private String mShanYanNumber;
    private String mPhoneNumber;
    private String mChangeNumber;

    public String getShanYanName() {
        return mShanYanName;
    }

    public void setShanYanName(String shanYanName) {
        mShanYanName = shanYanName;
    }

    public String getShanYanUrl() {
        return mShanYanUrl;
    }

    public void setShanYanUrl(String shanYanUrl) {
        mShanYanUrl = shanYanUrl;
    }

    public String getShanYanNumber() {
        return mShanYanNumber;
    }

    public void setShanYanNumber(String shanYanNumber) {
        mShanYanNumber = shanYanNumber;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    /**
     * A number the SMS page shows instead of the typed one; nothing sets it yet, so the pages
     * fall back to getPhoneNumber.
     */
    public String getChangeNumber() {
        return mChangeNumber;
    }
}
