// Stand-in for com.tencent.mm.opensdk.openapi.WXAPIFactory of the WeChat OpenSDK
// (com.tencent.mm.opensdk:wechat-sdk-android, an aar). There is no WeChat client here: the API it
// makes reports WeChat as not installed, and no request reaches WeChat, so the callers' own
// fallbacks run (the QR-code sign-in, or "WeChat not installed").
// A mini-program launch is taken as WeChat takes it: sendReq answers whether the request names a
// mini program it can open.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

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
            if (req instanceof WXLaunchMiniProgram.Req) {
                return ((WXLaunchMiniProgram.Req) req).checkArgs();
            }
            return false;
        }
    }
}
