package org.cocos2dx.javascript.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.fenletix.supremesdk.listener.SupremeCallBack;
import com.fenletix.supremesdk.third.SdkWechatManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * The entry activity WeChat starts with its answer (<package>.wxapi.WXEntryActivity). A sign-in
 * answer goes to the callback WechatLoginPlugin left on SdkWechatManager: 1000 with the auth code,
 * 1002 when the player turned it down, the error code otherwise. It closes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = SdkWechatManager.getInstance().getWechatApi();
        if (api == null || !api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        SupremeCallBack callBack = SdkWechatManager.getInstance().getWechatLoginCallBack();
        if (resp instanceof SendAuth.Resp && callBack != null) {
            if (resp.errCode == BaseResp.ERR_OK) {
                callBack.onResult(1000, ((SendAuth.Resp) resp).code);
            } else {
                callBack.onResult(resp.errCode == BaseResp.ERR_USER_CANCEL ? 1002 : resp.errCode, resp.errStr);
            }
        }
        finish();
    }
}
