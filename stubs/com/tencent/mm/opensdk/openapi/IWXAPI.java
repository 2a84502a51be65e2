// Stand-in for com.tencent.mm.opensdk.openapi.IWXAPI of the WeChat OpenSDK
// (com.tencent.mm.opensdk:wechat-sdk-android, an aar): the app's channel to the WeChat client.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {

    /**
     * Registers the app id with the WeChat client; false when that is not possible.
     */
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /**
     * Hands the request to the WeChat client; false when it could not be sent.
     */
    boolean sendReq(BaseReq req);

    /**
     * Reads WeChat's answer from the intent that started the app's entry activity and hands it to
     * the handler; false when the intent carries none.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
