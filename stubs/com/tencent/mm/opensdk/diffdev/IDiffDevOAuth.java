// Stand-in for com.tencent.mm.opensdk.diffdev.IDiffDevOAuth of the WeChat OpenSDK
// (com.tencent.mm.opensdk:wechat-sdk-android, an aar): sign-in by scanning a QR code with WeChat
// on another device.
package com.tencent.mm.opensdk.diffdev;

public interface IDiffDevOAuth {

    /**
     * Starts a QR-code sign-in; the listener gets its progress. False when it could not start.
     */
    boolean auth(String appId, String scope, String noncestr, String timestamp, String signature,
                 OAuthListener listener);

    void removeAllListeners();

    /**
     * Stops the pending sign-in; its listeners hear nothing more of it.
     */
    boolean detach();
}
