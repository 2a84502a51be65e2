// Stand-in for com.tencent.mm.opensdk.openapi.WXAPIFactory of the WeChat OpenSDK
// (com.tencent.mm.opensdk:wechat-sdk-android, an aar). WeChat counts as installed when the
// package com.tencent.mm is. An installed WeChat answers a sign-in request as it would after the
// player agrees: it starts the app's entry activity (<package>.wxapi.WXEntryActivity) with a code
// for the WeChat user of this device (WeChatUser), which handleIntent reads back. Without WeChat,
// no request reaches it and the callers' own fallbacks run (the QR-code sign-in, or "WeChat not
// installed").
// A mini-program launch is taken as WeChat takes it: an installed WeChat opens a request that
// names a mini program in a known version, and sendReq answers whether it did.
package com.tencent.mm.opensdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class WXAPIFactory {

    /** The WeChat client's package. */
    static final String WECHAT_PACKAGE = "com.tencent.mm";

    private static final String EXTRA_AUTH_CODE = "wechat_auth_code";
    private static final String EXTRA_AUTH_STATE = "wechat_auth_state";
    private static final String EXTRA_ERR_CODE = "wechat_err_code";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new ClientApi(context.getApplicationContext(), appId);
    }

    /**
     * The app's channel to the WeChat client of this device.
     */
    private static final class ClientApi implements IWXAPI {

        private final Context context;
        private final String appId;

        ClientApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            return isWXAppInstalled();
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (isWXAppInstalled() && req instanceof WXLaunchMiniProgram.Req) {
                return ((WXLaunchMiniProgram.Req) req).checkArgs();
            }
            if (!isWXAppInstalled() || !(req instanceof SendAuth.Req)) {
                return false;
            }
            Intent answer = new Intent();
            answer.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity"));
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            answer.putExtra(EXTRA_ERR_CODE, BaseResp.ERR_OK);
            answer.putExtra(EXTRA_AUTH_CODE, WeChatUser.authCode(appId, WeChatUser.device(context)));
            answer.putExtra(EXTRA_AUTH_STATE, ((SendAuth.Req) req).state);
            context.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ERR_OK);
            resp.code = intent.getStringExtra(EXTRA_AUTH_CODE);
            resp.state = intent.getStringExtra(EXTRA_AUTH_STATE);
            handler.onResp(resp);
            return true;
        }
    }
}
