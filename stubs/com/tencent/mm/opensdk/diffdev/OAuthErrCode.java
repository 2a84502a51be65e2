// Stand-in for com.tencent.mm.opensdk.diffdev.OAuthErrCode of the WeChat OpenSDK
// (com.tencent.mm.opensdk:wechat-sdk-android, an aar): the outcome of a QR-code sign-in.
package com.tencent.mm.opensdk.diffdev;

public enum OAuthErrCode {

    WechatAuth_Err_OK(0),
    WechatAuth_Err_Cancel(-4),
    WechatAuth_Err_Timeout(-5);

    private final int code;

    OAuthErrCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
