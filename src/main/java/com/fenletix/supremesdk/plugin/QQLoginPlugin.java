/*
 * Connects QQ sign-in to the SDK's account server. qqLoginAuthor reads the QQ app id from the SDK
 * config, creates a Tencent client and starts its login with an IUiListener; the host activity
 * must forward its results through onActivityResult for that listener to fire. On success,
 * parseQQAuthorResult reads openid and access_token, and loginToSupreme posts them with a fixed
 * companyId to the third-party auth route. Each stage reports an ActionEventManager account event
 * with status "0" on success, "1" on failure or "2" on cancel, then answers through the shared
 * login callback. addLoginModel puts a QQ button on the third-party login view only when an app id
 * is configured.
 */
package com.fenletix.supremesdk.plugin;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.gs.sdk.utils.GSActivityUtils;
import com.gs.sdk.utils.ResourceUtils;
import com.fenletix.supremesdk.SupremeSdk;
import com.fenletix.supremesdk.common.HttpHelperV2;
import com.fenletix.supremesdk.listener.PackNetCallBack;
import com.fenletix.supremesdk.manager.ActionEventManager;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.manager.VerifyAuthManager;
import com.fenletix.supremesdk.model.ThirdModel;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLoginPlugin extends BasePlugin{
    private static class QQLoginPluginHolder {
        private static final QQLoginPlugin INSTANCE = new QQLoginPlugin();
    }

    /**
     * Filled from the SdkManager config on the first getQQAppId call and reused after that; while
     * it stays empty, each call reads the config again.
     */
    private String mQQAppId;//申请QQ登录时会被分配的值
    /**
     * Kept in a field because onActivityResult must hand this same listener to
     * Tencent.onActivityResultData.
     */
    private IUiListener mQQIUiListener;
    /**
     * Created for each authorization attempt and set to null by the complete, error and cancel
     * outcomes; while it is null, onActivityResult ignores results.
     */
    private Tencent mTencent;

    private static final String THIRD_LOGIN_ROUTE_V2 = "/authen/v2/appAuth";
    private static final String ACTION_LOGIN_QQ_TYPE = "QQ";

    private QQLoginPlugin() {
    }

    public static QQLoginPlugin getInstance() {
        return QQLoginPluginHolder.INSTANCE;
    }

    /**
     * QQ登录授权方法
     *
     * @param callBack 回调
     */
    public void qqLoginAuthor(final LoginCallBack callBack, boolean callFromUI) {
        setLoginCallBack(callBack);
        setCallFromUI(callFromUI);
        // With no app id, the caller gets code 30001 at once and no QQ client is created.
        if (TextUtils.isEmpty(getQQAppId())) {
            callBack.onResult(30001, "QQappId未配置", "");
            return;
        }
        // Reuses a client left by an attempt that never reached an outcome; otherwise a new one is
        // bound to the top activity.
        if (mTencent == null) {
            mTencent = Tencent.createInstance(getQQAppId(), GSActivityUtils.getTopActivity());
        }
        //QQ授权
        mQQIUiListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // The cast expects QQ to deliver a JSONObject; its fields are read in
                // parseQQAuthorResult.
                JSONObject responseObj = (JSONObject) response;
                parseQQAuthorResult(responseObj);
                // Cleared only after parsing, because parseQQAuthorResult writes the openid and
                // token into this client.
                mTencent = null;
            }

            @Override
            public void onError(UiError e) {
                String msg = e.errorMessage;
                // The message is added to the event payload only when QQ supplied one; the error
                // code is sent either way.
                if (TextUtils.isEmpty(msg)) {
                    ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeThirdCallBackAction(ACTION_LOGIN_QQ_TYPE), "1", ActionEventManager.getEventRespData(e.errorCode));
                } else {
                    ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeThirdCallBackAction(ACTION_LOGIN_QQ_TYPE), "1", ActionEventManager.getEventRespData(e.errorCode, msg));
                }
                // Error and cancel both reach the caller as 1001 and differ only in the message
                // text.
                getLoginCallBack().onResult(1001, "授权失败", "");
                mTencent = null;
            }

            @Override
            public void onCancel() {
                ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeThirdCallBackAction(ACTION_LOGIN_QQ_TYPE), "2", ActionEventManager.getEventRespData());
                getLoginCallBack().onResult(1001, "授权取消", "");
                mTencent = null;
            }

            @Override
            public void onWarning(int i) {

            }
        };
        // The UI path passes an extra true argument to Tencent.login; other callers use the
        // three-argument overload.
        if (callFromUI) {
            mTencent.login(GSActivityUtils.getTopActivity(), "all", mQQIUiListener, true);
        } else {
            mTencent.login(GSActivityUtils.getTopActivity(), "all", mQQIUiListener);
        }
    }

    /**
     * qq授权返回信息
     *
     * @param respObj qq授权返回信息
     */
    private void parseQQAuthorResult(JSONObject respObj) {
        int ret = -1;
        try {
            ret = respObj.getInt("ret");
            // Only ret 0 counts as authorized; any other value is logged with that ret and
            // reported to the caller as 1001.
            if (ret == 0) {
                String openID = respObj.getString("openid");
                String accessToken = respObj.getString("access_token");
                String expires = respObj.getString("expires_in");
                // The session is stored on the client before onComplete clears it.
                mTencent.setOpenId(openID);
                mTencent.setAccessToken(accessToken, expires);
                //成功信息回调
                ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeThirdCallBackAction(ACTION_LOGIN_QQ_TYPE), "0", ActionEventManager.getEventRespData());
                // A new map carries uid and token, leaving the inherited request map untouched.
                Map<String, String> requestDataMap = new HashMap<String, String>();
                requestDataMap.put("uid", openID);
                requestDataMap.put("token", accessToken);
                loginToSupreme(requestDataMap);
            } else {
                ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeThirdCallBackAction(ACTION_LOGIN_QQ_TYPE), "1", ActionEventManager.getEventRespData(ret));
                getLoginCallBack().onResult(1001, "授权失败", "");
            }
        } catch (JSONException e) {
            // A missing ret, openid, access_token or expires_in lands here and is reported the
            // same way as a non-zero ret.
            ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeThirdCallBackAction(ACTION_LOGIN_QQ_TYPE), "1", ActionEventManager.getEventRespData("QQ response json parse error"));
            getLoginCallBack().onResult(1001, "授权失败", "");
        }
    }

    @Override
    public void addLoginModel() {
        // No app id means no QQ button is added.
        if (TextUtils.isEmpty(getQQAppId())) {
            return;
        }
        ThirdModel qqThirdModel = new ThirdModel();
        setThirdModel(qqThirdModel);
        getThirdModel().setLoginType(ACTION_LOGIN_QQ_TYPE);
        getThirdModel().setLoginTypeInt(3);
        getThirdModel().setThirdViewName(getLoginName(3));
        // The same companyId "312" is sent with every request by loginToSupreme.
        getThirdModel().setCompanyId("312");
        int resId = ResourceUtils.getResourceID(getActivity(), "-1");
        getThirdModel().setThirdViewResId(resId);
        // A click re-enters qqLoginAuthor with the stored login callback and callFromUI true, so
        // loading can be shown and the four-argument login is used.
        getThirdModel().setLoginClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qqLoginAuthor(getLoginCallBack(), true);
            }
        });

        SupremeSdk.getInstance().addThirdLoginView(getThirdModel());

    }

    @Override
    public void loginToSupreme(Map<String, String> requestDataMap) {
        ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeThirdCallBackAction(ACTION_LOGIN_QQ_TYPE), "0", ActionEventManager.getEventRespData());
        // Loading is shown only for logins started from the UI, and only when an action callback
        // is registered.
        if (isCallFromUI() && getLoginActionCallBack() != null) {
            getLoginActionCallBack().showLoginLoading();
        }
        // companyId is put in before putAll, so a companyId in requestDataMap would replace it.
        Map<String, String> checkRequestMap = new HashMap<String, String>();
        checkRequestMap.put("companyId", "312");
        checkRequestMap.putAll(requestDataMap);
        ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestStartAction(ACTION_LOGIN_QQ_TYPE), "0", ActionEventManager.getEventRespData());
        HttpHelperV2.getInstance().postThirdLoginRequest(THIRD_LOGIN_ROUTE_V2, checkRequestMap, new PackNetCallBack() {
            @Override
            public void success(JSONObject requestRes) throws JSONException {
                String msg = requestRes.getString("msg");
                int code = requestRes.getInt("code");
                JSONObject data = requestRes.getJSONObject("data");
                if (requestRes.getInt("code") == 0) {
                    //请求登录请求成功
                    ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestEndAction(ACTION_LOGIN_QQ_TYPE), "0", ActionEventManager.getEventRespData());
                    refreshCacheUserModelAndIsGoToRealNamePageV2(requestRes);
                } else if (VerifyAuthManager.getInstance().isOpenVerify(code)) {
                    VerifyAuthManager.getInstance().showVerifyView(code, data);
                } else {
                    ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestEndAction(ACTION_LOGIN_QQ_TYPE), "1", ActionEventManager.getEventRespData(code, msg));
                    // The callback code is always 1001 here; the server code goes only to
                    // showCodeOrMessage and to the event payload.
                    getLoginCallBack().onResult(1001, SdkActionDelegate.showCodeOrMessage(msg, code), "");
                }
            }


            @Override
            public void failed(int code, String message) {
                ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestEndAction(ACTION_LOGIN_QQ_TYPE), "1", ActionEventManager.getEventRespData(code, message));
                // Transport failures are reported the same way, with the network code kept only in
                // the message and the event.
                getLoginCallBack().onResult(1001, SdkActionDelegate.showCodeOrMessage(message, code), "");
            }
        });
    }

    /**
     * 获取qq登录appid
     *
     * @return
     */
    public String getQQAppId() {
        // Reads the config lazily on each call while the cached value is empty.
        if (TextUtils.isEmpty(mQQAppId)) {
            mQQAppId = SdkManager.getInstance().getConfig().getQqAppId();
        }
        return mQQAppId;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive when no authorization is pending are dropped.
        if (mTencent != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, mQQIUiListener);
        }
    }
}
