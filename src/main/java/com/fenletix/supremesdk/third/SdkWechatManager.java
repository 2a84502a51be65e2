package com.fenletix.supremesdk.third;

import com.fenletix.supremesdk.listener.SupremeCallBack;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Holds the WeChat API and the callback that WechatLoginPlugin sets before sending an
 * authorization request, for the WeChat entry activity to answer through (1000 with the auth
 * code, 1002 on cancel, any other code on failure). The delivery counter lets the plugin act on
 * the first answer only; loading end and dialog dismiss put it back to 0.
 */
public class SdkWechatManager {

    private IWXAPI mWechatApi;
    private SupremeCallBack mWechatLoginCallBack;
    private int mWeChatCallBackCount = 0;

    private SdkWechatManager() {
    }

    private static class SdkWechatManagerHolder {
        private static final SdkWechatManager INSTANCE = new SdkWechatManager();
    }

    public static SdkWechatManager getInstance() {
        return SdkWechatManagerHolder.INSTANCE;
    }

    public void setWechatApi(IWXAPI wechatApi) {
        mWechatApi = wechatApi;
    }

    public IWXAPI getWechatApi() {
        return mWechatApi;
    }

    public SupremeCallBack getWechatLoginCallBack() {
        return mWechatLoginCallBack;
    }

    public void setWechatLoginCallBack(SupremeCallBack wechatLoginCallBack) {
        mWechatLoginCallBack = wechatLoginCallBack;
    }

    public int getWeChatCallBackCount() {
        return mWeChatCallBackCount;
    }

    public void setWeChatCallBackCount(int weChatCallBackCount) {
        mWeChatCallBackCount = weChatCallBackCount;
    }
}
