/*
 * Registers an account by user name and password. register trims the name, encrypts the trimmed
 * password with the app key and hands the shared request map to loginToSupreme, which posts it to
 * the register route. The request start and its outcome are logged as regist account events. The
 * response splits three ways: code 0 refreshes the cached user, codes flagged by VerifyAuthManager
 * open its verify view, and any other code reaches the login callback as 1001.
 */
package com.fenletix.supremesdk.plugin;

import com.fenletix.core.util.pack.PackUtils;
import com.fenletix.supremesdk.common.EncryptUtilsV2;
import com.fenletix.supremesdk.common.HttpHelperV2;
import com.fenletix.supremesdk.listener.PackNetCallBack;
import com.fenletix.supremesdk.manager.ActionEventManager;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.VerifyAuthManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterLoginPlugin extends BasePlugin{
    private static class RegisterLoginPluginHolder {
        private static final RegisterLoginPlugin INSTANCE = new RegisterLoginPlugin();
    }
    private static final String REGISTER_ROUTE_V2 = "/authen/v2/register";

    private RegisterLoginPlugin() {
    }

    public static RegisterLoginPlugin getInstance() {
        return RegisterLoginPluginHolder.INSTANCE;
    }

    /**
     * 注册的方法
     *
     * @param userName 用户名
     * @param pwd      密码
     * @param callBack
     * @param callFromUI
     */
    public void register(String userName, String pwd, LoginCallBack callBack, boolean callFromUI) {
        setLoginCallBack(callBack);
        setCallFromUI(callFromUI);
        // Clearing the shared map drops fields left by other requests that use it, so only
        // inputUserId and password are sent.
        getRequestDataMap().clear();
        // The user name is only trimmed, while the password is also encrypted with the app key.
        getRequestDataMap().put("inputUserId", userName.trim());
        getRequestDataMap().put("password", EncryptUtilsV2.encrypt(pwd.trim(),
                PackUtils.getInstance().getAppKey()));

        loginToSupreme(getRequestDataMap());

        // Loading is requested after the request is handed off, whatever callFromUI says.
        if (getLoginActionCallBack() != null) {
            getLoginActionCallBack().showLoginLoading();
        }
    }

    @Override
    public void addLoginModel() {

    }

    @Override
    public void loginToSupreme(Map<String, String> requestDataMap) {
        ActionEventManager.sendAccountEvent("event_regist_request_start", "0", ActionEventManager.getEventRespData());

        HttpHelperV2.getInstance().postRegisterRequest(REGISTER_ROUTE_V2, requestDataMap, new PackNetCallBack() {
            @Override
            public void success(JSONObject requestRes) throws JSONException {
                String msg = requestRes.getString("msg");
                int code = requestRes.getInt("code");
                JSONObject data = requestRes.getJSONObject("data");
                // On code 0 the end event with status "0" is logged before the cached user is
                // refreshed.
                if (requestRes.getInt("code") == 0) {
                    ActionEventManager.sendAccountEvent("event_regist_request_end", "0", ActionEventManager.getEventRespData());
                    refreshCacheUserModelAndIsGoToRealNamePageV2(requestRes);
                } else if (VerifyAuthManager.getInstance().isOpenVerify(code)) {
                    VerifyAuthManager.getInstance().showVerifyView(code, data);
                } else {
                    ActionEventManager.sendAccountEvent("event_regist_request_end", "1", ActionEventManager.getEventRespData(code, msg));
                    // The server code reaches the caller only through the showCodeOrMessage text;
                    // the callback code is 1001.
                    getLoginCallBack().onResult(1001, SdkActionDelegate.showCodeOrMessage(msg, code), "");
                }
            }

            @Override
            public void failed(int code, String message) {
                // Here the callback runs before the end event is logged, the reverse of the order
                // in the success branch.
                getLoginCallBack().onResult(1001, SdkActionDelegate.showCodeOrMessage(message, code), "");
                ActionEventManager.sendAccountEvent("event_regist_request_end", "1", ActionEventManager.getEventRespData(code, message));
            }
        });
    }


}
