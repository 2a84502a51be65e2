/*
 * A lazily created singleton that shares one request map and two stored callbacks across calls.
 * Each request clears the map and overwrites its callback before posting, so a later call also
 * takes over the result of an earlier one still in flight. Both steps send the trimmed phone
 * encrypted with the app key; the bind step goes out through the overridden loginToSupreme.
 */
package com.fenletix.supremesdk.plugin;

import com.fenletix.core.util.pack.PackUtils;
import com.fenletix.supremesdk.common.EncryptUtilsV2;
import com.fenletix.supremesdk.common.HttpHelperV2;
import com.fenletix.supremesdk.listener.PackNetCallBack;
import com.fenletix.supremesdk.manager.SdkActionDelegate;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds a phone number to a logged-in account in two steps: requestSMSCodeForBind gets a code and
 * a checkCodeSessionKey, bindByPhone sends both back with the number.
 */
public class PhoneBindPlugin extends BasePlugin {

    private static final String BIND_SMS_CODE_ROUTE_V2 = "/authen/v2/sendCode4bind";//获取绑定验证码的路由

    private static final String BIND_PHONE_ROUTE_V2 = "/authen/v2/bindPhone";//绑定手机号路由

    /**
     * Set by requestSMSCodeForBind and read only when the answer arrives, so a second request
     * before the first answers sends both answers to the newer callback.
     */
    private GetSMSCodeCallback mSMSCodeCallback;

    /**
     * Same rule as the code callback, set by bindByPhone and read when the bind answer arrives.
     */
    private PhoneBindCallback mPhoneBindCallback;

    private PhoneBindPlugin() {
    }

    /**
     * Holder idiom: the JVM initialises this nested class, and so the instance, on the first
     * getInstance call, and only once even when first calls come from several threads.
     */
    private static class PhoneBindPluginHolder {
        private static final PhoneBindPlugin INSTANCE = new PhoneBindPlugin();
    }

    public static PhoneBindPlugin getInstance() {
        return PhoneBindPluginHolder.INSTANCE;
    }

    /**
     * Adds no entry to the login picker.
     */
    @Override
    public void addLoginModel() {

    }

    /**
     * Sends the bind request; the server or network code is passed straight to the bind callback.
     */
    @Override
    public void loginToSupreme(Map<String, String> paramsMap) {
        HttpHelperV2.getInstance().postLoginRequest(BIND_PHONE_ROUTE_V2, paramsMap, new PackNetCallBack() {
            @Override
            public void success(JSONObject resultJsonObject) throws JSONException {
                String message = resultJsonObject.getString("msg");
                int code = resultJsonObject.getInt("code");
                // getJSONObject throws JSONException when data is missing or not an object, even
                // on an error code, so such an answer leaves this method before any callback runs.
                JSONObject dataJson = resultJsonObject.getJSONObject("data");
                if (code == 0) {
                    mPhoneBindCallback.onResult(code, message, dataJson.toString());
                } else {
                    // A non-zero server code reaches the caller unchanged, with the text from
                    // showCodeOrMessage and empty content.
                    mPhoneBindCallback.onResult(code, SdkActionDelegate.showCodeOrMessage(message, code), "");
                }
            }

            @Override
            public void failed(int errorCode, String errorMessage) {
                // Network failures use the same shape as server errors: their own code, formatted
                // text, empty content.
                mPhoneBindCallback.onResult(errorCode, SdkActionDelegate.showCodeOrMessage(errorMessage, errorCode), "");
            }
        });
    }

    /**
     * 获取绑定手机号的短信验证码，成功时 checkCodeSessionKey 保存在 SupremeSdkLite
     *
     * @param accountId 账号
     * @param phone     手机号（加密传输）
     */
    public void requestSMSCodeForBind(String accountId, String phone, boolean isCallFromUI, GetSMSCodeCallback smsCodeCallback) {
        mSMSCodeCallback = smsCodeCallback;
        setCallFromUI(isCallFromUI);
        // The map is shared with bindByPhone, so clearing it keeps checkCode and
        // checkCodeSessionKey from an earlier bind out of this request.
        getRequestDataMap().clear();
        // A null account becomes an empty string, but phone is trimmed without a check, so it must
        // be non-null.
        getRequestDataMap().put("accountId", accountId == null ? "" : accountId.trim());
        getRequestDataMap().put("inputUserId", EncryptUtilsV2.encrypt(phone.trim(), PackUtils.getInstance().getAppKey()));
        HttpHelperV2.getInstance().postLoginRequest(BIND_SMS_CODE_ROUTE_V2, getRequestDataMap(), new PackNetCallBack() {
            @Override
            public void success(JSONObject resultJsonObject) throws JSONException {
                String message = resultJsonObject.getString("msg");
                int code = resultJsonObject.getInt("code");
                JSONObject dataJson = resultJsonObject.getJSONObject("data");
                if (code == 0) {
                    // The key is stored before the caller is told, so it is already in place when
                    // onResult runs.
                    SupremeSdkLite.getInstance().setCheckCodeSessionKey(dataJson.getString("checkCodeSessionKey"));
                    mSMSCodeCallback.onResult(code, message, dataJson.toString());
                } else {
                    mSMSCodeCallback.onResult(code, SdkActionDelegate.showCodeOrMessage(message, code), "");
                }
            }

            @Override
            public void failed(int errorCode, String errorMessage) {
                mSMSCodeCallback.onResult(errorCode, SdkActionDelegate.showCodeOrMessage(errorMessage, errorCode), "");
            }
        });
    }

    /**
     * 绑定手机号
     *
     * @param accountId 账号
     * @param phone     手机号（加密传输）
     * @param token     获取验证码时返回的 checkCodeSessionKey
     * @param smsCode   短信验证码
     */
    public void bindByPhone(String accountId, String phone, String token, String smsCode, boolean isCallFromUI, PhoneBindCallback callBack) {
        mPhoneBindCallback = callBack;
        setCallFromUI(isCallFromUI);
        // Clearing matters here too: without it the map would carry over whatever the last request
        // of this plugin left in it.
        getRequestDataMap().clear();
        getRequestDataMap().put("accountId", accountId == null ? "" : accountId.trim());
        getRequestDataMap().put("inputUserId", EncryptUtilsV2.encrypt(phone.trim(), PackUtils.getInstance().getAppKey()));
        // Neither the typed code nor the session key is trimmed or checked; both go out as given.
        getRequestDataMap().put("checkCode", smsCode);
        getRequestDataMap().put("checkCodeSessionKey", token);
        // The request goes through the overridden loginToSupreme, which reports to the callback
        // stored just above.
        loginToSupreme(getRequestDataMap());
    }
}
