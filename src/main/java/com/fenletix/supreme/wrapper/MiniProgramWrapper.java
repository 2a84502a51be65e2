package com.fenletix.supreme.wrapper;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.fenletix.supreme.SupremeSDK;
import com.gs.sdk.FENLETIX;
import com.gs.sdk.utils.GSActivityUtils;
import com.gs.sdk.utils.LogUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * The WeChat mini-program wrapper on the "platform" module, registered by SupremeSDK.initSDK next
 * to MiniProgramProcess and made by FENLETIX's reflection path (public no-arg constructor) for
 * platform/openMiniProgram. It opens the mini program the game names through WeChat with the
 * login SDK's WeChat app id, and reports under "openMiniProgram": 0 when WeChat took the launch,
 * 40001 without an app id, 40002 when WeChat could not open it (absent, or no such request).
 */
public class MiniProgramWrapper {

    private static final String TAG = "supreme";

    public MiniProgramWrapper() {
    }

    /**
     * params holds "userName" (the mini program's original id), optional "path" (its page) and
     * optional "miniprogramType" (0 release, 1 test, 2 preview; 0 when absent).
     */
    public void openMiniProgram(Map<String, String> params) {
        String appId = SupremeSDK.getInstance().getWxAppID();
        if (TextUtils.isEmpty(appId)) {
            LogUtils.d(TAG, "openMiniProgram: WeChat app id not configured");
            FENLETIX.getInstance().onFailListenerResult(40001, "openMiniProgram", "微信appId未配置");
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = params.get("userName");
        req.path = params.get("path");
        String type = params.get("miniprogramType");
        try {
            req.miniprogramType = TextUtils.isEmpty(type) ? 0 : Integer.parseInt(type.trim());
        } catch (NumberFormatException e) {
            // Not a version WeChat knows: the launch is refused.
            req.miniprogramType = -1;
        }
        Context context = GSActivityUtils.getTopActivity();
        if (context == null) {
            context = FENLETIX.getInstance().getApp();
        }
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
        if (!api.sendReq(req)) {
            LogUtils.d(TAG, "openMiniProgram: WeChat did not open " + req.userName);
            FENLETIX.getInstance().onFailListenerResult(40002, "openMiniProgram", "微信未能打开小程序");
            return;
        }
        JSONObject result = new JSONObject();
        result.put("userName", req.userName);
        result.put("path", req.path);
        result.put("miniprogramType", req.miniprogramType);
        FENLETIX.getInstance().onSuccessListenerResult(0, "openMiniProgram", result);
    }
}
