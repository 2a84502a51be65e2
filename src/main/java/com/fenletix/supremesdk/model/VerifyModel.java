package com.fenletix.supremesdk.model;

/**
 * One way to verify an account in risk control: the masked e-mail ("maskEmail", send type "2") or
 * the masked phone ("maskPhone", send type "1").
 */
public class VerifyModel {

    private String mContent;
    private String mType;
    private String mIconRes;
    private String mIntType;

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getIconRes() {
        return mIconRes;
    }

    public void setIconRes(String iconRes) {
        mIconRes = iconRes;
    }

    public String getIntType() {
        return mIntType;
    }

    public void setIntType(String intType) {
        mIntType = intType;
    }
}
