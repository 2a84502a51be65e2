/*
 * Drives one-key phone login through the OneKeyLoginManager SDK in two stages. requestShanYanData
 * initialises the SDK with the configured app id and, only if init reports 1022, fetches the phone
 * number and operator terms, storing them in this singleton's fields and passing the raw JSON to
 * the ShanYanCallback. shanYanAuthor then runs the SDK's auth flow; on code 1000 its token goes
 * into the shared request map, and loginToSupreme posts it to the server route. The server reply
 * decides between refreshing the cached user, showing a verify view, or reporting code 1001. Each
 * stage sends account events before and after its call.
 */
package com.fenletix.supremesdk.plugin;

import android.text.TextUtils;
import android.view.View;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.LoginAuthListener;
import com.gs.sdk.utils.ResourceUtils;
import com.fenletix.supremesdk.common.HttpHelperV2;
import com.fenletix.supremesdk.common.Logger;
import com.fenletix.supremesdk.listener.PackNetCallBack;
import com.fenletix.supremesdk.manager.ActionEventManager;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.manager.VerifyAuthManager;
import com.fenletix.supremesdk.model.ThirdModel;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪验登录Plugin
 */

public class ShanYanLoginPlugin extends BasePlugin {

    /**
     * Login type string stored on the ThirdModel built in addLoginModel.
     */
    private static final String ACTION_LOGIN_SHYAN_TYPE = "oneclick";
    /**
     * Server route that loginToSupreme posts the one-key token to.
     */
    private static final String SHANYAN_TOKEN_ROUTER_V2 = "/authen/v2/pwdFreeLogin";
    /**
     * This field and the next two are filled from the phone-info JSON in getShanYanPhoneNumber;
     * optString leaves an empty string, not null, when a key is absent.
     */
    private String mPhoneNumber;
    private String mOperatorPrivacyName;
    private String mOperatorPrivacyLink;
    /**
     * Cached app id; getShanYanAppId explains how it falls back to the SDK config.
     */
    private String mShanYanAppId;


    /**
     * Private so the only instance is the one held by ShanYanLoginPluginHolder.
     */
    private ShanYanLoginPlugin() {

    }

    public static ShanYanLoginPlugin getInstance() {
        return ShanYanLoginPluginHolder.INSTANCE;
    }


    /**
     * Callback codes are 50001 for no app id, 50002 when SDK init fails (the message is the SDK
     * result), 50003 or 50004 from getShanYanPhoneNumber, and 0 on success with the phone-info
     * JSON as the third argument. An empty app id returns before any event is sent or SDK call is
     * made.
     */
    public void requestShanYanData(final ShanYanCallback shanYanCallback) {
        if (TextUtils.isEmpty(getShanYanAppId())) {
            shanYanCallback.onResult(50001, "闪验appId未配置", "");
            return;
        }
        ActionEventManager.sendAccountEvent(
                "event_login_oneclick_phone_get_api_call",
                "0",
                ActionEventManager.getEventRespData());
        //初始化闪验SDK
        OneKeyLoginManager.getInstance().init(getActivity(), getShanYanAppId(), new InitListener() {
            @Override
            public void getInitStatus(int code, String result) {
                // Only 1022 is treated as a successful init; any other code ends the flow here
                // with 50002.
                if (code == 1022) {
                    //初始化成功 获取闪验手机号
                    getShanYanPhoneNumber(shanYanCallback);

                } else {
                    Logger.showLogI("闪验初始化失败,code=" + code + " 错误内容是" + result);
                    ActionEventManager.sendAccountEvent(
                            "event_login_oneclick_phone_get_callback",
                            "1",
                            ActionEventManager.getEventRespData(code, result));
                    shanYanCallback.onResult(50002, result, "");
                }
            }
        });
    }


    /**
     * 闪验获取手机号
     *
     * @param shanYanCallback 回调
     */
    private void getShanYanPhoneNumber(final ShanYanCallback shanYanCallback) {
        OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
            @Override
            public void getPhoneInfoStatus(int code, String result) {
                // 1022 is the success code for the phone-info call too; the fields are set before
                // the callback fires, so callers can read getPhoneNumber inside onResult.
                if (code == 1022) {
                    JSONObject jsonObject;
                    try {
                        // Only this constructor can throw here, since optString returns an empty
                        // string for missing keys; on a parse failure none of the three fields is
                        // changed.
                        jsonObject = new JSONObject(result);
                        setPhoneNumber(jsonObject.optString("number"));//手机号
                        setOperatorPrivacyLink(jsonObject.optString("protocolUrl"));//运营商条款详情页地址
                        setOperatorPrivacyName(jsonObject.optString("protocolName"));//运营商条款名称
                        ActionEventManager.sendAccountEvent(
                                "event_login_oneclick_phone_get_callback",
                                "0",
                                ActionEventManager.getEventRespData());
                        // result is passed through unparsed, so callers get every key the SDK
                        // returned, not only the three stored here.
                        shanYanCallback.onResult(0, "获取闪验手机号成功", result);
                    } catch (JSONException e) {
                        Logger.showLogI("shan yan parse json exception");
                        ActionEventManager.sendAccountEvent(
                                "event_login_oneclick_phone_get_callback",
                                "1",
                                ActionEventManager.getEventRespData(result));
                        shanYanCallback.onResult(50003, "解析闪验手机号出错", "");
                    }

                } else {
                    Logger.showLogI("shan yan get phone failed" + result);
                    ActionEventManager.sendAccountEvent(
                            "event_login_oneclick_phone_get_callback",
                            "1",
                            ActionEventManager.getEventRespData(code, result));
                    shanYanCallback.onResult(50004, result, "");
                }

            }
        });
    }

    @Override
    public void addLoginModel() {

        // Reads the config directly rather than through getShanYanAppId, so an id set only through
        // setShanYanAppId does not add this login option; with no id, no ThirdModel is created.
        if (TextUtils.isEmpty(SdkManager.getInstance().getConfig().getShanYanAppId())) {
            return;
        }
        // A new ThirdModel replaces any earlier one each time this runs.
        setThirdModel(new ThirdModel());
        getThirdModel().setLoginType(ACTION_LOGIN_SHYAN_TYPE);
        getThirdModel().setLoginTypeInt(5);
        getThirdModel().setThirdViewName(getLoginName(5));
        // Company id "101" is the same number as SupremeLiteConstants.SHANYAN.
        getThirdModel().setCompanyId("101");
        int resourceID = ResourceUtils.getResourceID(getActivity(), "-1");
        getThirdModel().setThirdViewResId(resourceID);
        getThirdModel().setLoginClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing getLoginCallBack() re-stores the callback already set, and true marks
                // the call as coming from the login UI.
                shanYanAuthor(getLoginCallBack(), true);
            }
        });
    }

    /**
     * 闪验登录
     *
     * @param loginCallBack 登录回调
     * @param callFromUI    是否由界面调用
     */
    public void shanYanAuthor(final LoginCallBack loginCallBack, final boolean callFromUI) {

        // The listeners below and loginToSupreme read the callback back through getLoginCallBack()
        // instead of capturing loginCallBack, so the stored value must stay in place until the
        // flow ends.
        setLoginCallBack(loginCallBack);
        setCallFromUI(callFromUI);
        ActionEventManager.sendAccountEvent("event_login_oneclick_auth_api_call", "0", ActionEventManager.getEventRespData());
        //调用一键登录接口
        OneKeyLoginManager.getInstance().loginAuth(new LoginAuthListener() {
            @Override
            public void getLoginTokenStatus(int code, String result) {
                // Unlike init and phone info, the auth call's success code is 1000; both failure
                // paths report 1001.
                if (code == 1000) {
                    JSONObject myJsonObject;
                    try {
                        // getString below throws when "token" is missing, so a reply without a
                        // token lands in the catch and reports 1001, the same as malformed JSON.
                        myJsonObject = new JSONObject(result);
                        //获取token
                        String token = myJsonObject.getString("token");
                        ActionEventManager.sendAccountEvent(
                                "event_login_oneclick_auth_api_callback",
                                "0",
                                ActionEventManager.getEventRespData());
                        // The request map is shared plugin state; clearing it first means only the
                        // token is posted, with nothing left from an earlier request.
                        getRequestDataMap().clear();
                        getRequestDataMap().put("token", token);
                        loginToSupreme(getRequestDataMap());
                    } catch (JSONException e) {
                        Logger.showLogI("shan yan parse json error" + e.getMessage());
                        ActionEventManager.sendAccountEvent(
                                "event_login_oneclick_auth_api_callback",
                                "1",
                                ActionEventManager.getEventRespData("parse json error"));
                        getLoginCallBack().onResult(1001, "parse json error", "");
                    }

                } else {
                    Logger.showLogI("shan yan get token error" + result);
                    ActionEventManager.sendAccountEvent(
                            "event_login_oneclick_auth_api_callback",
                            "1",
                            ActionEventManager.getEventRespData(code, result));
                    getLoginCallBack().onResult(1001, "授权失败", result);
                }
            }
        });
    }

    /**
     * 调用闪验鉴权接口
     *
     * @param data 请求参数
     */
    @Override
    public void loginToSupreme(Map<String, String> data) {
        ActionEventManager.sendAccountEvent("event_login_oneclick_request_start", "0", ActionEventManager.getEventRespData());
        HttpHelperV2.getInstance().postThirdLoginRequest(SHANYAN_TOKEN_ROUTER_V2, data, new PackNetCallBack() {
            @Override
            public void success(JSONObject json) throws JSONException {
                String msg;
                int code;
                // This local data shadows the method's data parameter.
                JSONObject data;

                // getString, getInt and getJSONObject throw JSONException when a key is missing or
                // has the wrong type; success declares it, so such a reply leaves this method
                // without any branch below running.
                msg = json.getString("msg");
                code = json.getInt("code");
                data = json.getJSONObject("data");

                // code为0时登录成功
                if (code == 0) {
                    ActionEventManager.sendAccountEvent(
                            "event_login_oneclick_request_end",
                            "0",
                            ActionEventManager.getEventRespData());
                    // Code 0 is success; the whole reply json, not only data, is handed on.
                    refreshCacheUserModelAndIsGoToRealNamePageV2(json);
                } else if (VerifyAuthManager.getInstance().isOpenVerify(code)) {
                    // 打开验证模块页面
                    VerifyAuthManager.getInstance().showVerifyView(code, data);
                } else {
                    // Reached when code is neither 0 nor a verify code; the verify branch above
                    // calls no callback and sends no end event.
                    ActionEventManager.sendAccountEvent(
                            "event_login_oneclick_request_end",
                            "1",
                            ActionEventManager.getEventRespData(code, msg));
                    getLoginCallBack().onResult(1001, SdkActionDelegate.showCodeOrMessage(msg, code), "");
                }
            }

            @Override
            public void failed(int code, String message) {
                // Transport-level failure: the same end event and 1001 result as a non-zero server
                // code.
                ActionEventManager.sendAccountEvent(
                        "event_login_oneclick_request_end",
                        "1",
                        ActionEventManager.getEventRespData(code, message));
                getLoginCallBack().onResult(1001, SdkActionDelegate.showCodeOrMessage(message, code), "");
            }
        });
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String mPhoneNumber) {
        this.mPhoneNumber = mPhoneNumber;
    }

    public String getOperatorPrivacyName() {
        return mOperatorPrivacyName;
    }

    public void setOperatorPrivacyName(String mOperatorPrivacyName) {
        this.mOperatorPrivacyName = mOperatorPrivacyName;
    }

    public String getOperatorPrivacyLink() {
        return mOperatorPrivacyLink;
    }

    public void setOperatorPrivacyLink(String mOperatorPrivacyLink) {
        this.mOperatorPrivacyLink = mOperatorPrivacyLink;
    }

    /**
     * Lazily fills the cache from the SDK config while it is empty, so a null or empty value set
     * through setShanYanAppId falls back to the config on the next call, while a non-empty one
     * overrides it.
     */
    public String getShanYanAppId() {
        if (TextUtils.isEmpty(mShanYanAppId)) {
            mShanYanAppId = SdkManager.getInstance().getConfig().getShanYanAppId();
        }
        return mShanYanAppId;
    }

    public void setShanYanAppId(String shanYanAppId) {
        this.mShanYanAppId = shanYanAppId;
    }

    /**
     * The instance is built once, when getInstance first touches this holder class.
     */
    private static class ShanYanLoginPluginHolder {
        private static final ShanYanLoginPlugin INSTANCE = new ShanYanLoginPlugin();
    }
}
