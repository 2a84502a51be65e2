// Stand-in for com.tencent.mm.opensdk.modelbase.BaseReq of the WeChat OpenSDK
// (com.tencent.mm.opensdk:wechat-sdk-android, an aar): the base of the requests an app sends to
// WeChat through IWXAPI.sendReq.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
