// Stand-in for com.tencent.mm.opensdk.diffdev.OAuthListener of the WeChat OpenSDK
// (com.tencent.mm.opensdk:wechat-sdk-android, an aar): the progress of a QR-code sign-in.
package com.tencent.mm.opensdk.diffdev;

public interface OAuthListener {

    /**
     * The QR code to show, as Base64 text and as image bytes.
     */
    void onAuthGotQrcode(String qrcodeBase64, byte[] imgBuf);

    void onQrcodeScanned();

    /**
     * The end of the sign-in: authCode is set only with WechatAuth_Err_OK.
     */
    void onAuthFinish(OAuthErrCode errCode, String authCode);
}
