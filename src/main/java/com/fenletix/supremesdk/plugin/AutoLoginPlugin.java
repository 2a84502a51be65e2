/*
 * Logs a user back in from a stored session key. loginByToken stores the callback and the from-UI
 * flag, puts the key into the cleared request map under autoLoginSessionKey, and calls
 * loginToSupreme, which sends the map as a GET request to the auto-login route. A zero reply goes
 * through the base class's cache and real-name step. Other codes open the verification view or
 * report failure, with history-login events around the request. addLoginModel is empty, so this
 * plugin builds no login entry.
 */
package com.fenletix.supremesdk.plugin;

import com.fenletix.supremesdk.common.HttpHelperV2;
import com.fenletix.supremesdk.listener.PackNetCallBack;
import com.fenletix.supremesdk.manager.ActionEventManager;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.VerifyAuthManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoLoginPlugin extends BasePlugin {

    /**
     * Public, unlike the other plugins' route constants, so code outside this class can read it.
     */
    public static final String AUTO_ROUTE_V2 = "/authen/v2/autoLogin";

    private AutoLoginPlugin() {
    }

    private static class AutoLoginPluginHolder {
        private static final AutoLoginPlugin INSTANCE = new AutoLoginPlugin();
    }

    public static AutoLoginPlugin getInstance() {
        return AutoLoginPluginHolder.INSTANCE;
    }

    @Override
    public void addLoginModel() {

    }

    @Override
    public void loginToSupreme(Map<String, String> paramsMap) {
        ActionEventManager.sendAccountEvent("event_login_history_request_start", "0", ActionEventManager.getEventRespData());
        HttpHelperV2.getInstance().getLoginRequest(AUTO_ROUTE_V2, paramsMap, new PackNetCallBack() {//注意GET请求
            @Override
            public void success(JSONObject resultJsonObject) throws JSONException {
                String message = resultJsonObject.getString("msg");
                int code = resultJsonObject.getInt("code");
                JSONObject dataJson = resultJsonObject.getJSONObject("data");
                // A reply without a data object throws JSONException here, before any branch runs.
                switch (code) {
                    case 0:
                        ActionEventManager.sendAccountEvent("event_login_history_request_end", "0", ActionEventManager.getEventRespData());
                        refreshCacheUserModelAndIsGoToRealNamePageV2(resultJsonObject);
                        break;
                    default:
                        // A code with verification enabled shows the verification view only; no
                        // end event or callback follows from here.
                        if (VerifyAuthManager.getInstance().isOpenVerify(code)) {
                            VerifyAuthManager.getInstance().showVerifyView(code, dataJson);
                        } else {
                            ActionEventManager.sendAccountEvent("event_login_history_request_end", "1", ActionEventManager.getEventRespData(code, message));
                            // Unlike the password and DouYin plugins, the server code itself is
                            // passed as the result code, not 1001.
                            getLoginCallBack().onResult(code, SdkActionDelegate.showCodeOrMessage(message, code), "");
                        }
                        break;
                }
            }

            @Override
            public void failed(int errorCode, String errorMessage) {
                ActionEventManager.sendAccountEvent("event_login_history_request_end", "1", ActionEventManager.getEventRespData(errorCode, errorMessage));
                // The transport error code is forwarded unchanged, which keeps it consistent with
                // the server-error branch above.
                getLoginCallBack().onResult(errorCode, SdkActionDelegate.showCodeOrMessage(errorMessage, errorCode), "");
            }
        });
    }


    /**
     * The token goes into the map as given, with no trimming or encryption.
     */
    public void loginByToken(String loginSessionToken, boolean isCallFromUI, final LoginCallBack loginCallBack) {
        setLoginCallBack(loginCallBack);
        setCallFromUI(isCallFromUI);
        getRequestDataMap().clear();
        getRequestDataMap().put("autoLoginSessionKey", loginSessionToken);
        loginToSupreme(getRequestDataMap());
    }

}
