/*
 * Signs a user in through DouYin authorization. addLoginModel builds and registers a login entry
 * only when a client key is configured, and its click starts douYinLoginAuthor. douYinLoginAuthor
 * creates the DouYin API once and asks it to authorize with the user_info scope. The result
 * arrives in getDouYinAuthorResult. On success the returned code is put into the request map and
 * then either handed to the model's ThirdAuthCallback for UI calls, or sent directly through
 * loginToSupreme. loginToSupreme posts the code with a fixed companyId to the app-auth route and
 * handles the reply like the other plugins.
 */
package com.fenletix.supremesdk.plugin;

import android.text.TextUtils;
import android.view.View;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.gs.sdk.utils.ResourceUtils;
import com.fenletix.supremesdk.SupremeSdk;
import com.fenletix.supremesdk.common.HttpHelperV2;
import com.fenletix.supremesdk.listener.PackNetCallBack;
import com.fenletix.supremesdk.manager.ActionEventManager;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.manager.VerifyAuthManager;
import com.fenletix.supremesdk.model.ThirdModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DouYinLoginPlugin extends BasePlugin {

    private static final String ACTION_LOGIN_DOUYIN_TYPE = "douyin";

    private static final String THIRD_LOGIN_ROUTE_V2 = "/authen/v2/appAuth";

    /**
     * Null until the first authorization, then reused for later ones.
     */
    private DouYinOpenApi mDouYinOpenApi;

    /**
     * Cached key; it is read from the SDK config again on each call while it is still empty.
     */
    private String mDouYinClientKey;

    private DouYinLoginPlugin() {
    }

    private static class DouYinLoginPluginHolder {
        private static final DouYinLoginPlugin INSTANCE = new DouYinLoginPlugin();
    }

    public static DouYinLoginPlugin getInstance() {
        return DouYinLoginPluginHolder.INSTANCE;
    }

    @Override
    public void addLoginModel() {
        // With no key, no model is set and no entry is registered, so getThirdModel keeps its
        // earlier value, which is null before any model is set.
        if (TextUtils.isEmpty(getDouYinClientKey())) {
            return;
        }
        setThirdModel(new ThirdModel());
        getThirdModel().setLoginType(ACTION_LOGIN_DOUYIN_TYPE);
        getThirdModel().setLoginTypeInt(7);
        String thirdViewName = getLoginName(7);
        getThirdModel().setThirdViewName(thirdViewName);
        getThirdModel().setCompanyId("50018");
        int thirdViewResId = ResourceUtils.getResourceID(getActivity(), "R.drawable.supreme_skin_ic_login_douyin_img");
        getThirdModel().setThirdViewResId(thirdViewResId);
        getThirdModel().setLoginClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failure goes to the presenter's ThirdAuthCallback without fields; the code
                // reaches it from getDouYinAuthorResult.
                douYinLoginAuthor(new LoginCallBack() {
                    @Override
                    public void onResult(int code, String message, String content) {
                        getThirdModel().getThirdAuthCallback().onResult(code, null);
                    }
                }, true);
            }
        });
        // Registered only after the click listener is attached, so the entry is complete when it
        // is added.
        SupremeSdk.getInstance().addThirdLoginView(getThirdModel());
    }

    @Override
    public void loginToSupreme(Map<String, String> paramsMap) {
        // The loading view is shown only for UI calls that have a page action callback.
        if (isCallFromUI() && getLoginActionCallBack() != null) {
            getLoginActionCallBack().showLoginLoading();
        }
        // A fresh map is built, so the shared request map is not changed. companyId is put first,
        // so putAll lets a companyId in paramsMap replace it. For example, {code: c} becomes
        // {companyId: 50018, code: c}.
        Map<String, String> sendParamMap = new HashMap<>();
        sendParamMap.put("companyId", "50018");
        sendParamMap.putAll(paramsMap);

        ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestStartAction(ACTION_LOGIN_DOUYIN_TYPE), "0", ActionEventManager.getEventRespData());
        HttpHelperV2.getInstance().postThirdLoginRequest(THIRD_LOGIN_ROUTE_V2, sendParamMap, new PackNetCallBack() {
            @Override
            public void success(JSONObject resultJsonObject) throws JSONException {
                String message = resultJsonObject.getString("msg");
                int code = resultJsonObject.getInt("code");
                // A reply without a data object throws JSONException before the switch.
                JSONObject dataJson = resultJsonObject.getJSONObject("data");
                switch (resultJsonObject.getInt("code")) {
                    case 0:
                        ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestEndAction(ACTION_LOGIN_DOUYIN_TYPE), "0", ActionEventManager.getEventRespData());
                        refreshCacheUserModelAndIsGoToRealNamePageV2(resultJsonObject);
                        break;
                    default:
                        if (VerifyAuthManager.getInstance().isOpenVerify(code)) {
                            VerifyAuthManager.getInstance().showVerifyView(code, dataJson);
                        } else {
                            ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestEndAction(ACTION_LOGIN_DOUYIN_TYPE), "1", ActionEventManager.getEventRespData(code, message));
                            // As in the password plugin, the result code is fixed at 1001 and the
                            // server code only reaches showCodeOrMessage.
                            getLoginCallBack().onResult(1001, SdkActionDelegate.showCodeOrMessage(message, code), "");
                        }
                        break;
                }
            }

            @Override
            public void failed(int errorCode, String errorMessage) {
                ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestEndAction(ACTION_LOGIN_DOUYIN_TYPE), "1", ActionEventManager.getEventRespData(errorCode, errorMessage));
                getLoginCallBack().onResult(1001, SdkActionDelegate.showCodeOrMessage(errorMessage, errorCode), "");
            }
        });
    }

    public void douYinLoginAuthor(LoginCallBack callBack, boolean isCallFromUI) {
        setLoginCallBack(callBack);
        setCallFromUI(isCallFromUI);
        // The key is checked before any API setup. Without it, the given callback gets 70001 at
        // once and authorization never starts.
        if (TextUtils.isEmpty(getDouYinClientKey())) {
            callBack.onResult(70001, "抖音clientKey未配置", "");
            return;
        }
        // DouYinOpenApiFactory.init and create run only the first time, so later calls keep the
        // API built with the first key.
        if (mDouYinOpenApi == null) {
            DouYinOpenConfig douYinOpenConfig = new DouYinOpenConfig(getDouYinClientKey());
            DouYinOpenApiFactory.init(douYinOpenConfig);
            mDouYinOpenApi = DouYinOpenApiFactory.create(getActivity());
        }
        Authorization.Request request = new Authorization.Request();
        request.scope = "user_info";
        // The DouYin SDK delivers the authorization response to the activity class named here.
        request.callerLocalEntry = "com.fenletix.supremesdk.third.DouYinEntryActivity";
        boolean result = mDouYinOpenApi.authorize(request);
        // false means the request could not be started, and 70002 is reported. true means the
        // outcome arrives later, outside this call.
        if (!result) {
            getLoginCallBack().onResult(70002, "抖音授权失败", "");
        }
    }

    public String getDouYinClientKey() {
        // TextUtils.isEmpty treats both null and a zero-length key as missing.
        if (TextUtils.isEmpty(mDouYinClientKey)) {
            mDouYinClientKey = SdkManager.getInstance().getConfig().getDouYinClientKey();
        }
        return mDouYinClientKey;
    }

    public void getDouYinAuthorResult(int errorCode, String errorMessage, String authorCode) {
        // Only errorCode 0 counts as a successful authorization, and the request map then holds
        // the authorization code alone.
        if (errorCode == 0) {
            getRequestDataMap().clear();
            getRequestDataMap().put("code", authorCode);
            ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeThirdCallBackAction(ACTION_LOGIN_DOUYIN_TYPE), "0", ActionEventManager.getEventRespData());
            // From the login page's button the presenter's ThirdAuthCallback sends the code.
            if (isCallFromUI()) {
                getThirdModel().getThirdAuthCallback().onResult(errorCode, getRequestDataMap());
            } else {
                // Callers outside the UI skip the presenter and log in right away with {code:
                // authorCode}.
                loginToSupreme(getRequestDataMap());
            }
        } else {
            ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeThirdCallBackAction(ACTION_LOGIN_DOUYIN_TYPE), "1", ActionEventManager.getEventRespData());
            // On failure, the DouYin error code, the message and the third value are passed to the
            // login callback unchanged.
            getLoginCallBack().onResult(errorCode, errorMessage, authorCode);
        }
    }

}
