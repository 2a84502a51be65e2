// Stand-in for com.tencent.mm.opensdk.modelbase.BaseResp of the WeChat OpenSDK
// (com.tencent.mm.opensdk:wechat-sdk-android, an aar): the base of WeChat's answers, which reach
// the app's entry activity through IWXAPI.handleIntent.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {

    /** The player agreed. */
    public static final int ERR_OK = 0;
    /** The player turned the request down. */
    public static final int ERR_USER_CANCEL = -2;

    public int errCode;

    public String errStr;
}
