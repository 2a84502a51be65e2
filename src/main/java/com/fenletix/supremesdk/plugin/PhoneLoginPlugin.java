/*
 * Signs a user in with a phone number and an SMS code, in two requests. requestSMSCodeForLogin
 * encrypts the trimmed number with the app key and posts it to the send-code route. On a zero
 * reply it stores the returned checkCodeSessionKey on SupremeSdkLite, then passes the data to the
 * SMS callback. loginByPhone then sends the encrypted number, the SMS code and a session key to
 * the phone-login route through loginToSupreme, whose reply follows the same path as the other
 * plugins. Both requests share this instance's request map and from-UI flag, so each one clears
 * the map before filling it.
 */
package com.fenletix.supremesdk.plugin;

import android.view.View;

import com.gs.sdk.utils.ResourceUtils;
import com.fenletix.core.util.pack.PackUtils;
import com.fenletix.supremesdk.common.EncryptUtilsV2;
import com.fenletix.supremesdk.common.HttpHelperV2;
import com.fenletix.supremesdk.listener.PackNetCallBack;
import com.fenletix.supremesdk.manager.ActionEventManager;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.VerifyAuthManager;
import com.fenletix.supremesdk.model.ThirdModel;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLoginPlugin extends BasePlugin {

    private static final String ACTION_LOGIN_PHONE_TYPE = "phone";

    private static final String PHONE_CODE_ROUTE_v2 = "/authen/v2/loginByPhoneCode";//手机号登录路由

    private static final String SMS_CODE_ROUTER_V2 = "/authen/v2/sendCode4login";//获取短信验证码的路由

    /**
     * Kept apart from the login callback, so requesting a code does not replace a pending login
     * callback.
     */
    private GetSMSCodeCallback mSMSCodeCallback;

    private PhoneLoginPlugin() {
    }

    private static class PhoneLoginPluginHolder {
        private static final PhoneLoginPlugin INSTANCE = new PhoneLoginPlugin();
    }


    public static PhoneLoginPlugin getInstance() {
        return PhoneLoginPluginHolder.INSTANCE;
    }

    @Override
    public void addLoginModel() {
        setThirdModel(new ThirdModel());
        getThirdModel().setLoginType(ACTION_LOGIN_PHONE_TYPE);
        // Type number and getLoginName key 1 match, giving the verification-code label.
        getThirdModel().setLoginTypeInt(1);
        String thirdViewName = getLoginName(1);
        getThirdModel().setThirdViewName(thirdViewName);
        getThirdModel().setCompanyId("102");
        int thirdViewResId = ResourceUtils.getResourceID(getActivity(), "-1");
        getThirdModel().setThirdViewResId(thirdViewResId);
        getThirdModel().setLoginClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a page action callback, a tap is ignored.
                if (getLoginActionCallBack() == null) {
                    return;
                }
                getLoginActionCallBack().goToNextPage();
            }
        });
    }

    @Override
    public void loginToSupreme(Map<String, String> paramsMap) {
        ActionEventManager.sendAccountEvent("event_login_phone_request_start", "0", ActionEventManager.getEventRespData());
        HttpHelperV2.getInstance().postLoginRequest(PHONE_CODE_ROUTE_v2, paramsMap, new PackNetCallBack() {
            @Override
            public void success(JSONObject resultJsonObject) throws JSONException {
                String message = resultJsonObject.getString("msg");
                int code = resultJsonObject.getInt("code");
                // A reply without a data object throws JSONException before any branch runs.
                JSONObject dataJson = resultJsonObject.getJSONObject("data");
                switch (resultJsonObject.getInt("code")) {
                    case 0:
                        ActionEventManager.sendAccountEvent("event_login_phone_request_end", "0", ActionEventManager.getEventRespData());
                        refreshCacheUserModelAndIsGoToRealNamePageV2(resultJsonObject);
                        break;
                    default:
                        // A code with verification enabled shows only the verification view; no
                        // end event or callback fires here.
                        if (VerifyAuthManager.getInstance().isOpenVerify(code)) {
                            VerifyAuthManager.getInstance().showVerifyView(code, dataJson);
                        } else {
                            ActionEventManager.sendAccountEvent("event_login_phone_request_end", "1", ActionEventManager.getEventRespData(code, message));
                            // The server code is forwarded as the result code, as in auto login,
                            // not replaced by 1001.
                            getLoginCallBack().onResult(code, SdkActionDelegate.showCodeOrMessage(message, code), "");
                        }
                        break;
                }
            }

            @Override
            public void failed(int errorCode, String errorMessage) {
                ActionEventManager.sendAccountEvent("event_login_phone_request_end", "1", ActionEventManager.getEventRespData(errorCode, errorMessage));
                // The transport error code and message reach the login callback after a "1" end
                // event.
                getLoginCallBack().onResult(errorCode, SdkActionDelegate.showCodeOrMessage(errorMessage, errorCode), "");
            }
        });
    }

    /**
     * userId must be non-null, since it is trimmed. This call sets the shared from-UI flag too,
     * which stays set for a later loginByPhone only if that call does not change it.
     */
    public void requestSMSCodeForLogin(String userId, boolean isCallFromUI, GetSMSCodeCallback smsCodeCallback) {
        setSMSCodeCallback(smsCodeCallback);
        setCallFromUI(isCallFromUI);
        getRequestDataMap().clear();
        // Unlike the password login, the user id is encrypted here, after trimming.
        getRequestDataMap().put("inputUserId", EncryptUtilsV2.encrypt(userId.trim(), PackUtils.getInstance().getAppKey()));
        ActionEventManager.sendAccountEvent("event_login_phone_code_request_start", "0", ActionEventManager.getEventRespData());
        HttpHelperV2.getInstance().postLoginRequest(SMS_CODE_ROUTER_V2, getRequestDataMap(), new PackNetCallBack() {
            @Override
            public void success(JSONObject resultJsonObject) throws JSONException {
                String message = resultJsonObject.getString("msg");
                int code = resultJsonObject.getInt("code");
                JSONObject dataJson = resultJsonObject.getJSONObject("data");
                switch (code) {
                    case 0:
                        ActionEventManager.sendAccountEvent("event_login_phone_code_request_end", "0", ActionEventManager.getEventRespData());
                        // The session key is stored before the SMS callback runs, so the callback
                        // can read it. A reply without checkCodeSessionKey makes getString throw
                        // JSONException, and the callback is not reached.
                        SupremeSdkLite.getInstance().setCheckCodeSessionKey(dataJson.getString("checkCodeSessionKey"));
                        // On success the callback receives the whole data object as a JSON string.
                        getSMSCodeCallback().onResult(code, message, dataJson.toString());
                        break;
                    default:
                        if (VerifyAuthManager.getInstance().isOpenVerify(code)) {
                            VerifyAuthManager.getInstance().showVerifyView(code, dataJson);
                        } else {
                            ActionEventManager.sendAccountEvent("event_login_phone_code_request_end", "1", ActionEventManager.getEventRespData(code, message));
                            // Failure replies carry the server code and an empty content string.
                            getSMSCodeCallback().onResult(code, SdkActionDelegate.showCodeOrMessage(message, code), "");
                        }
                        break;
                }
            }

            @Override
            public void failed(int errorCode, String errorMessage) {
                ActionEventManager.sendAccountEvent("event_login_phone_code_request_end", "1", ActionEventManager.getEventRespData(errorCode, errorMessage));
                // Transport failures reach the SMS callback, not the login callback.
                getSMSCodeCallback().onResult(errorCode, SdkActionDelegate.showCodeOrMessage(errorMessage, errorCode), "");
            }
        });
    }

    /**
     * The session key comes from the caller, not from SupremeSdkLite. userId must be non-null
     * because it is trimmed.
     */
    public void loginByPhone(String userId, String smsCode, String checkCodeSessionKey, boolean isCallFromUI, LoginCallBack loginCallBack) {
        setLoginCallBack(loginCallBack);
        setCallFromUI(isCallFromUI);
        getRequestDataMap().clear();
        getRequestDataMap().put("inputUserId", EncryptUtilsV2.encrypt(userId.trim(), PackUtils.getInstance().getAppKey()));
        // The SMS code is sent as given, with no trimming or encryption.
        getRequestDataMap().put("checkCode", smsCode);
        getRequestDataMap().put("checkCodeSessionKey", checkCodeSessionKey);
        loginToSupreme(getRequestDataMap());
    }

    public GetSMSCodeCallback getSMSCodeCallback() {
        return mSMSCodeCallback;
    }

    public void setSMSCodeCallback(GetSMSCodeCallback onGetSMSCodeCallback) {
        this.mSMSCodeCallback = onGetSMSCodeCallback;
    }
}
