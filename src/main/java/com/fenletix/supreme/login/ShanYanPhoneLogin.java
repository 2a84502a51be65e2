package com.fenletix.supreme.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.LoginAuthListener;
import com.gs.sdk.FENLETIX;
import com.gs.sdk.utils.LogUtils;
import com.fenletix.supremesdk.listener.OneClickActionCallback;
import com.fenletix.supremesdk.listener.OneClickLoginHandler;
import com.fenletix.supremesdk.manager.OneClickLoginManager;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.manager.ViewManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One-click login through the ShanYan SDK (login type 0 of OneClickLoginManager). SupremeSDK
 * reaches it by reflection (getInstance, doInit) when gs_supreme_oneclick_login_switch is not "1".
 * doInit registers this class as the type-0 handler, starts ShanYan and, once ShanYan has
 * pre-fetched the phone number, stores the number and the operator agreement for the one-click page
 * and turns the ShanYan config flag on. Until then one-click login stays off and the SMS and
 * password pages are shown instead. The one-click page is the SDK's own ShanYanDialogView; this
 * class gives it the token.
 */
public class ShanYanPhoneLogin implements OneClickLoginHandler {

    private static final String TAG = "supreme";

    /** Type of this handler in OneClickLoginManager. */
    private static final int LOGIN_TYPE_SHANYAN = 0;
    /** Success code of ShanYan's init and phone-number requests. */
    private static final int CODE_PREPARE_SUCCESS = 1022;
    /** Success code of ShanYan's token request. */
    private static final int CODE_TOKEN_SUCCESS = 1000;

    private static volatile ShanYanPhoneLogin instance;

    private ShanYanPhoneLogin() {
    }

    public static ShanYanPhoneLogin getInstance() {
        if (instance == null) {
            synchronized (ShanYanPhoneLogin.class) {
                if (instance == null) {
                    instance = new ShanYanPhoneLogin();
                }
            }
        }
        return instance;
    }

    /**
     * Without an app id nothing is registered. ShanYan answers later, so the config flag is set
     * from its callbacks.
     */
    public void doInit(Activity activity, String appId) {
        ViewManager.getInstance().getLoginSwitchModel().setShanYanConfigSuccess(false);
        if (TextUtils.isEmpty(appId)) {
            LogUtils.d(TAG, "ShanYan appId not configured, one-click login off");
            return;
        }
        OneClickLoginManager.getInstance()
                .registerHandler(LOGIN_TYPE_SHANYAN, this)
                .setLoginType(LOGIN_TYPE_SHANYAN)
                .register();
        Context context = activity != null ? activity.getApplicationContext() : FENLETIX.getInstance().getApp();
        OneKeyLoginManager.getInstance().init(context, appId, new InitListener() {
            @Override
            public void getInitStatus(int code, String result) {
                if (code == CODE_PREPARE_SUCCESS) {
                    prefetchPhoneInfo();
                } else {
                    LogUtils.d(TAG, "ShanYan init failed, code=" + code + ", result=" + result);
                }
            }
        });
    }

    /**
     * Stores the masked number and the operator agreement, then turns the config flag on.
     */
    private void prefetchPhoneInfo() {
        OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
            @Override
            public void getPhoneInfoStatus(int code, String result) {
                if (code != CODE_PREPARE_SUCCESS) {
                    LogUtils.d(TAG, "ShanYan get phone info failed, code=" + code + ", result=" + result);
                    return;
                }
                try {
                    JSONObject info = new JSONObject(result);
                    SdkManager.getInstance().getLoginCachesModel().setShanYanNumber(info.optString("number"));
                    SdkManager.getInstance().getLoginCachesModel().setShanYanName(info.optString("protocolName"));
                    SdkManager.getInstance().getLoginCachesModel().setShanYanUrl(info.optString("protocolUrl"));
                    ViewManager.getInstance().getLoginSwitchModel().setShanYanConfigSuccess(true);
                } catch (JSONException e) {
                    LogUtils.d(TAG, "ShanYan phone info not JSON: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Asks ShanYan for the login token; success hands {token} to the callback, which posts it to
     * the pwdFreeLogin endpoint.
     */
    @Override
    public void getOneClickToken(Activity activity, final OneClickActionCallback callback) {
        OneKeyLoginManager.getInstance().loginAuth(new LoginAuthListener() {
            @Override
            public void getLoginTokenStatus(int code, String result) {
                if (code != CODE_TOKEN_SUCCESS) {
                    callback.onTokenFailed(code, result);
                    return;
                }
                try {
                    Map<String, String> tokenMap = new HashMap<>();
                    tokenMap.put("token", new JSONObject(result).getString("token"));
                    callback.onTokenSuccess(tokenMap);
                } catch (JSONException e) {
                    callback.onTokenFailed(code, "parse json error");
                }
            }
        });
    }

    /**
     * ShanYan has no page of its own here: the named page is shown in the SDK's login dialog.
     */
    @Override
    public void openPage(String className) {
        ViewManager.getInstance().showLoginPage(className, new HashMap<String, String>());
    }

    /**
     * Nothing to close: the one-click page is the SDK's own, closed by the login flow.
     */
    @Override
    public void dismissPage() {
    }

    /**
     * The SDK's own page stays open and shows the failure itself; only logged here.
     */
    @Override
    public void onLoginPageFailed(String message) {
        LogUtils.d(TAG, "ShanYan one-click login failed: " + message);
    }
}
