/*
 * Keeps the last login or registration request so it can be sent again after a risk check.
 * setRequestInfo stores the path, parameters and callback, but only for a fixed set of login
 * routes. When a response carries a risk status, showVerifyView opens either a slider captcha or a
 * masked email/phone page. A slider result goes through submitVerifyCode and verifyBlockToken to
 * the captcha route. VerifyBlockTokenNetCallBack then either replays the stored request through
 * verifyOver on code 0 or reopens the slider. The stored request is shared singleton state, so
 * setRequestInfo must run before showVerifyView or verifyOver can use it.
 */
package com.fenletix.supremesdk.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.fenletix.supremesdk.common.HttpHelperV2;
import com.fenletix.supremesdk.common.Logger;
import com.fenletix.supremesdk.listener.PackNetCallBack;
import com.yoka.vfcode.VFBase;
import com.yoka.vfcode.dialog.VFIResultsListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 风控验证管理：记录登录、注册类请求，验证通过后重新发起请求
 */
public class VerifyAuthManager {

    /**
     * Captcha check endpoint that verifyBlockToken posts the slider result to.
     */
    public static final String VERIFY_AUTH_ROUTE = "/authen/v2/captcha";

    /**
     * Holder is initialised only when getInstance first touches it, and class initialisation
     * guarantees one shared INSTANCE.
     */
    private static class Holder {
        private static final VerifyAuthManager INSTANCE = new VerifyAuthManager();
    }

    public static VerifyAuthManager getInstance() {
        return Holder.INSTANCE;
    }

    private PackNetCallBack packNetCallBack;
    private String urlPath;
    private Map<String, String> params;
    private String verifyType = ""; //验证方式

    public void setRequestInfo(String urlPath, Map<String, String> params, PackNetCallBack packNetCallBack) {
        // Only these seven routes are remembered; any other path leaves the earlier request in
        // place, so verifyOver replays the last matching one. The params reference itself is kept,
        // so later puts such as riskToken show up in the replay. A null urlPath throws here.
        if (urlPath.equals("/authen/v2/staticLogin") || urlPath.equals("/authen/v2/appAuth")
                || urlPath.equals("/authen/v2/autoLogin") || urlPath.equals("/authen/v2/sendCode4login")
                || urlPath.equals("/authen/v2/register") || urlPath.equals("/authen/v2/pwdFreeLogin")
                || urlPath.equals("/authen/v2/loginByPhoneCode")) {
            this.urlPath = urlPath;
            this.params = params;
            this.packNetCallBack = packNetCallBack;
        }
    }

    public String getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(String verifyType) {
        this.verifyType = verifyType;
    }

    public String getUrlPath() {
        return urlPath;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public PackNetCallBack getPackNetCallBack() {
        return packNetCallBack;
    }


    /**
     * True only when the one-click login type is nonzero and the activity held by ViewManager has
     * the canonical name com.mobile.auth.gatewayauth.LoginAuthActivity. Callers use it to route
     * verification through that page instead of an SDK dialog.
     */
    public boolean isCurrentPageAliYun() {
        int loginType = OneClickLoginManager.getInstance().getLoginType();
        if (loginType == 0) {
            return false;
        }
        Activity activity = ViewManager.getInstance().getActivity();
        if (activity == null) {
            return false;
        }
        String className = activity.getClass().getCanonicalName();
        if (("com.mobile.auth.gatewayauth.LoginAuthActivity").equals(className)) {
            return true;
        }
        return false;
    }

    //风控提示验证
    public void showVerifyView(int statusCode, JSONObject dataJsonObject) {
        // Hands the raw risk payload to the SDK callback with code 10005 before any UI changes.
        SdkManager.getInstance().callBackRunOnUiThread(10005, dataJsonObject.toString());
        // A non-empty riskToken is added to the stored parameters so the replay in verifyOver
        // carries it; this relies on setRequestInfo having stored a map.
        if (dataJsonObject.has("riskToken") && !TextUtils.isEmpty(dataJsonObject.optString("riskToken"))) {
            VerifyAuthManager.getInstance().getParams().put("riskToken", dataJsonObject.optString("riskToken"));
        }
        DialogManager.getInstance().dismissSupremeDialog();
        // 10001 selects the slider and 10002 to 10004 select the email/phone page, matching
        // isOpenVerify. Any other code shows nothing more after the callback and the dialog
        // dismissal.
        if (statusCode == 10001) {
            //滑块验证码
            if (isCurrentPageAliYun()) {
                OneClickLoginManager.getInstance().openPage(ViewManager.VERIFY_LOGIN_CLASS_NAME);
            } else {
                showVerifyCodeDialog();
            }
        } else if (statusCode == 10004 || statusCode == 10002 || statusCode == 10003) {
            //邮箱或手机号验证
            Map<String, String> map = new HashMap<>();
            // Only non-empty masked values are passed, so the page receives none, one or both
            // keys.
            if (dataJsonObject.has("maskEmail") && !TextUtils.isEmpty(dataJsonObject.optString("maskEmail"))) {
                map.put("maskEmail", dataJsonObject.optString("maskEmail"));
            }
            if (dataJsonObject.has("maskPhone") && !TextUtils.isEmpty(dataJsonObject.optString("maskPhone"))) {
                map.put("maskPhone", dataJsonObject.optString("maskPhone"));
            }
            ViewManager.getInstance().showVerifyPage(map);
        }
    }

    private Activity getActivity() {
        return SdkManager.getInstance().getActivity();
    }

    /**
     * Shows the slider on the UI thread over SdkManager's activity. A completed slider submits its
     * token and result. A cancel reports 1001 only when neither the SDK login dialog nor the
     * verify dialog is open to fall back to.
     */
    public void showVerifyCodeDialog() {
        ActionEventManager.sendAccountEvent("event_login_verify_get_slider_request_start", "0", ActionEventManager.getEventRespData());
        SdkManager.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VFBase.getInstance().showVFBlockDialog(VerifyAuthManager.this.getActivity(), new VFIResultsListener() {
                    @Override
                    public void onResultsClick(String token, String result) {
                        Logger.showLogD("token: " + token + "\n" + "captchaVerification: " + result);
                        ActionEventManager.sendAccountEvent("event_login_verify_get_slider_request_end", "0", ActionEventManager.getEventRespData());
                        VerifyAuthManager.this.submitVerifyCode(token, result, new VerifyBlockTokenNetCallBack(VerifyAuthManager.this.getActivity()));
                    }

                    @Override
                    public void onUserCancel() {
                        ActionEventManager.sendAccountEvent("event_login_verify_get_slider_request_end", "1", ActionEventManager.getEventRespData("滑块取消"));
                        if (DialogManager.getInstance().getSupremeLoginDialog() == null && DialogManager.getInstance().getSupremeVerifyDialog() == null) {
                            SdkManager.getInstance().callBackRunOnUiThread(1001, "登录失败");
                        }
                    }
                });
            }
        });
    }

    /**
     * Same flow as the no-argument overload, but bound to the given activity, which the retry
     * callback reuses. On cancel it also opens the phone-code page when the one-click page is
     * current.
     */
    public void showVerifyCodeDialog(final Activity activity) {
        ActionEventManager.sendAccountEvent("event_login_verify_get_slider_request_start", "0", ActionEventManager.getEventRespData());
        SdkManager.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VFBase.getInstance().showVFBlockDialog(activity, new VFIResultsListener() {
                    @Override
                    public void onResultsClick(String token, String result) {
                        Logger.showLogD("token: " + token + "\n" + "captchaVerification: " + result);
                        ActionEventManager.sendAccountEvent("event_login_verify_get_slider_request_end", "0", ActionEventManager.getEventRespData());
                        VerifyAuthManager.this.submitVerifyCode(token, result, new VerifyBlockTokenNetCallBack(activity));
                    }

                    @Override
                    public void onUserCancel() {
                        Logger.showLogD("取消风控Dialog");
                        ActionEventManager.sendAccountEvent("event_login_verify_get_slider_request_end", "1", ActionEventManager.getEventRespData("滑块取消"));
                        if (VerifyAuthManager.getInstance().isCurrentPageAliYun()) {
                            OneClickLoginManager.getInstance().openPage(ViewManager.PHONE_CODE_CLASS_NAME);
                        }
                        if (DialogManager.getInstance().getSupremeLoginDialog() == null && DialogManager.getInstance().getSupremeVerifyDialog() == null) {
                            SdkManager.getInstance().callBackRunOnUiThread(1001, "登录失败");
                        }
                    }
                });
            }
        });
    }

    /**
     * Closes the slider dialog first, then posts the check; packNetCallBack receives the server
     * reply.
     */
    public void submitVerifyCode(String token, String code, PackNetCallBack packNetCallBack) {
        VFBase.getInstance().dismissVFBlockDialog();
        verifyBlockToken(token, code, packNetCallBack);
    }

    /**
     * 验证滑块验证码，sdk内部调用接口
     */
    public void verifyBlockToken(String token, String cerificationCode, final PackNetCallBack packNetCallBack) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("captcha", cerificationCode);
        // Body for the captcha route: the slider token, its verification string and an app key.
        map.put("appKey", "YOUR_APP_KEY");
        ActionEventManager.sendAccountEvent("event_login_verify_login_slider_request_start", "0", ActionEventManager.getEventRespData());
        // Wraps the caller's callback so start and end events are logged around the request. The
        // end event reports 0 for any parsed response, even one whose code field is nonzero;
        // VerifyBlockTokenNetCallBack checks that field afterwards.
        HttpHelperV2.getInstance().postLoginRequest(VerifyAuthManager.VERIFY_AUTH_ROUTE, map, new PackNetCallBack() {
            @Override
            public void success(JSONObject response) throws JSONException {
                ActionEventManager.sendAccountEvent("event_login_verify_login_slider_request_end", "0", ActionEventManager.getEventRespData());
                packNetCallBack.success(response);
            }

            @Override
            public void failed(int code, String msg) {
                ActionEventManager.sendAccountEvent("event_login_verify_login_slider_request_end", "1", ActionEventManager.getEventRespData(code, msg));
                packNetCallBack.failed(code, msg);
            }
        });
    }

    /**
     * Decides what follows a captcha check. Response code 0 replays the stored request, while any
     * other code or a transport failure reopens the slider on the same activity. The loop
     * therefore runs until the user passes or cancels.
     */
    private class VerifyBlockTokenNetCallBack implements PackNetCallBack {

        Activity activity;

        public VerifyBlockTokenNetCallBack(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void success(JSONObject response) throws JSONException {
            // getInt throws JSONException when code is absent, so such a response neither replays
            // nor reopens the slider here.
            int code = response.getInt("code");
            if (code == 0) {
                verifyOver();
            } else {
                showVerifyCodeDialog(activity);
            }
        }

        @Override
        public void failed(int code, String msg) {
            Logger.showLogD("verify email code failed,code: " + code + " , message: " + msg);
            showVerifyCodeDialog(activity);
        }
    }

    /**
     * 通过风控验证
     */
    public void verifyOver() {
        // Reads the shared stored request. The replay is sent only if the path is non-empty and
        // both the params and the callback are set; otherwise nothing happens.
        String urlPath = VerifyAuthManager.getInstance().getUrlPath();
        Map<String, String> params = VerifyAuthManager.getInstance().getParams();
        PackNetCallBack packNetCallBack = VerifyAuthManager.getInstance().getPackNetCallBack();
        if (!TextUtils.isEmpty(urlPath) && params != null && packNetCallBack != null) {
            // Any earlier sign entry is removed from the stored map itself before the replay,
            // which may now also hold riskToken.
            if (params.containsKey("sign")) {
                params.remove("sign");
            }
            // The replay reuses the original callback, so the caller receives the result as the
            // normal response to its own request.
            HttpHelperV2.getInstance().postLoginRequest(urlPath, params, packNetCallBack);
        }
    }

    /**
     * True for exactly the four codes that showVerifyView handles: 10001 for the slider and 10002
     * to 10004 for email or phone.
     */
    public boolean isOpenVerify(int code) {
        return 10001 == code || code == 10004 || code == 10002 || code == 10003;
    }
}
