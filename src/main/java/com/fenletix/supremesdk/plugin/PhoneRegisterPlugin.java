/*
 * Drives phone-number registration in two steps through one shared instance.
 * requestSMSCodeForRegister posts the trimmed phone number, encrypted with the app key, to the
 * send-code route. On code 0 it stores the returned checkCodeSessionKey with SupremeSdkLite and
 * passes the data to the SMS callback. registerWithPhone then fills the inherited request map with
 * the encrypted phone, the SMS code, that session key and the encrypted password, and
 * loginToSupreme posts it to the register route. In both steps a non-zero code goes either to
 * VerifyAuthManager's verify view or to the stored callback, so each callback is set before its
 * request goes out.
 */
package com.fenletix.supremesdk.plugin;

import com.fenletix.core.util.pack.PackUtils;
import com.fenletix.supremesdk.common.EncryptUtilsV2;
import com.fenletix.supremesdk.common.HttpHelperV2;
import com.fenletix.supremesdk.listener.PackNetCallBack;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.VerifyAuthManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneRegisterPlugin extends BasePlugin{
    private static final String GET_PHONE_CODE_ROUTE = "/authen/v2/sendCode4reg";
    private static final String PHONE_CODE_REGISTER_ROUTE = "/authen/v2/regByPhoneCode";
    /**
     * Read only when the response arrives, so if a second request starts before the first one
     * answers, both answers reach the latest callback.
     */
    private GetSMSCodeCallback mSMSCodeCallback;

    private PhoneRegisterPlugin(){}

    public static PhoneRegisterPlugin getInstance() {
        return PhoneRegisterPluginHolder.INSTANCE;
    }

    /**
     * Holder idiom: the class loader creates INSTANCE the first time getInstance touches this
     * class, so every caller shares one plugin, its request map and its callbacks.
     */
    private static class PhoneRegisterPluginHolder {
        private static final PhoneRegisterPlugin INSTANCE = new PhoneRegisterPlugin();
    }

    /**
     * Left empty, so this plugin adds no entry to the third-party login view.
     */
    @Override
    public void addLoginModel() {

    }

    @Override
    public void loginToSupreme(Map<String, String> requestMap) {
        // Code 0 refreshes the cached user and may open the real-name page. Codes that
        // VerifyAuthManager flags open its verify view with the data object. Any other code
        // reaches the login callback with its own code, a message from showCodeOrMessage and an
        // empty payload.
        HttpHelperV2.getInstance().postLoginRequest(PHONE_CODE_REGISTER_ROUTE, requestMap, new PackNetCallBack() {
            @Override
            public void success(JSONObject jsonObject) throws JSONException {
                String msg = jsonObject.getString("msg");
                int code = jsonObject.getInt("code");
                // getJSONObject throws JSONException when data is absent or not an object, so such
                // a response fails before any branch runs.
                JSONObject data = jsonObject.getJSONObject("data");
                if (jsonObject.getInt("code") == 0) {
                    refreshCacheUserModelAndIsGoToRealNamePageV2(jsonObject);
                } else if (VerifyAuthManager.getInstance().isOpenVerify(code)) {
                    VerifyAuthManager.getInstance().showVerifyView(code, data);
                } else {
                    getLoginCallBack().onResult(code, SdkActionDelegate.showCodeOrMessage(msg, code), "");
                }
            }

            @Override
            public void failed(int code, String message) {
                getLoginCallBack().onResult(code, SdkActionDelegate.showCodeOrMessage(message, code), "");
            }
        });
    }

    /**
     *  获取短信验证码
     * @param phone
     */
    public void requestSMSCodeForRegister(String phone, GetSMSCodeCallback callback) {
        // Stored first so that both the success and the failure branches can reach it through
        // getSMSCodeCallback.
        setSMSCodeCallback(callback);
        // Clearing the shared map drops fields left by an earlier registerWithPhone call, such as
        // password or checkCode, so only inputUserId is sent.
        getRequestDataMap().clear();
        getRequestDataMap().put("inputUserId",
                EncryptUtilsV2.encrypt(phone.trim(), PackUtils.getInstance().getAppKey()));
        com.fenletix.supremesdk.common.HttpHelperV2.getInstance().postLoginRequest(GET_PHONE_CODE_ROUTE, getRequestDataMap(), new PackNetCallBack() {
            @Override
            public void success(JSONObject requestResult) throws JSONException {
                String message = requestResult.getString("msg");
                if (requestResult.getInt("code") == 0) {
                    int code = requestResult.getInt("code");
                    JSONObject data = requestResult.getJSONObject("data");
                    // The key is kept in SupremeSdkLite and is also returned inside data;
                    // registerWithPhone takes it back as smsCheckSessionKey.
                    SupremeSdkLite.getInstance().setCheckCodeSessionKey(data.getString("checkCodeSessionKey"));
                    // The callback receives code 0, the server's raw msg and the whole data object
                    // as a JSON string.
                    getSMSCodeCallback().onResult(code, message, data.toString());
                } else {
                    int code = requestResult.getInt("code");
                    JSONObject data = requestResult.getJSONObject("data");
                    // When the verify view takes over, the SMS callback is not called.
                    if (VerifyAuthManager.getInstance().isOpenVerify(code)) {
                        VerifyAuthManager.getInstance().showVerifyView(code, data);
                    } else {
                        getSMSCodeCallback().onResult(code, SdkActionDelegate.showCodeOrMessage(message, code), "");
                    }
                }
            }

            @Override
            public void failed(int code, String message) {
                getSMSCodeCallback().onResult(code, SdkActionDelegate.showCodeOrMessage(message, code), "");
            }
        });
    }


    /**
     *  手机号注册
     * @param phoneNumber
     * @param pwd
     * @param smsCheckCode
     * @param smsCheckSessionKey
     * @param callBack
     */
    public void registerWithPhone(String phoneNumber, String pwd, String smsCheckCode, String smsCheckSessionKey, LoginCallBack callBack) {
        // loginToSupreme's response branches read this callback through getLoginCallBack, so it
        // must be set before that call.
        setLoginCallBack(callBack);
        getRequestDataMap().clear();
        getRequestDataMap().put("inputUserId",
                EncryptUtilsV2.encrypt(phoneNumber.trim(), PackUtils.getInstance().getAppKey()));
        // The code and session key are sent as given, while the phone number and password are
        // trimmed and encrypted with the app key.
        getRequestDataMap().put("checkCode", smsCheckCode);
        getRequestDataMap().put("checkCodeSessionKey", smsCheckSessionKey);
        getRequestDataMap().put("password", EncryptUtilsV2.encrypt(pwd.trim(), PackUtils.getInstance().getAppKey()));
        loginToSupreme(getRequestDataMap());
    }

    public GetSMSCodeCallback getSMSCodeCallback() {
        return mSMSCodeCallback;
    }

    public void setSMSCodeCallback(GetSMSCodeCallback mSMSCodeCallback) {
        this.mSMSCodeCallback = mSMSCodeCallback;
    }


}
