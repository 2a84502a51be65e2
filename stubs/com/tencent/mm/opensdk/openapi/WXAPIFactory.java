// Stand-in for com.tencent.mm.opensdk.openapi.WXAPIFactory of the WeChat OpenSDK
// (com.tencent.mm.opensdk:wechat-sdk-android, an aar). There is no WeChat client here: the API it
// makes reports WeChat as not installed, and no request reaches WeChat, so the callers' own
// fallbacks run (the QR-code sign-in, or "WeChat not installed").
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new NoClientApi();
    }

    /**
     * The API of a device without the WeChat client.
     */
    private static final class NoClientApi implements IWXAPI {

        @Override
        public boolean registerApp(String appId) {
            return false;
        }

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            return false;
        }
    }
}
