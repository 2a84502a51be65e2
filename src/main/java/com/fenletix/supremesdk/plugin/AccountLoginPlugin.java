/*
 * Signs a user in with an account id and password. accountAuthor stores the caller's callback and
 * UI flag in the shared base state, refills this plugin's request map with the trimmed id and the
 * encrypted password, and hands it to loginToSupreme, which posts it to the static-login route. A
 * zero reply code passes the whole reply to the base class's cache and real-name step. Any other
 * code either opens the verification view or reports failure to the stored callback. Account
 * events are sent before the request and after its outcome. addLoginModel builds an entry whose
 * click only asks the login page to move on.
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

public class AccountLoginPlugin extends BasePlugin {

    private static final String ACTION_LOGIN_ACCOUNT_TYPE = "pass";

    private static final String ACCOUNT_LOGIN_ROUTE_V2 = "/authen/v2/staticLogin";//通过账号密码登录的路由

    private AccountLoginPlugin() {
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call, and class
     * initialization makes that thread-safe. Every caller therefore shares one plugin, with one
     * stored callback and one request map.
     */
    private static class AccountLoginPluginHolder {
        private static final AccountLoginPlugin INSTANCE = new AccountLoginPlugin();
    }

    public static AccountLoginPlugin getInstance() {
        return AccountLoginPluginHolder.INSTANCE;
    }

    @Override
    public void addLoginModel() {
        // A new ThirdModel replaces any earlier one on each call, so listeners set on the previous
        // model are no longer reachable through getThirdModel.
        setThirdModel(new ThirdModel());
        getThirdModel().setLoginType(ACTION_LOGIN_ACCOUNT_TYPE);
        // The type number and the getLoginName key are both 2, which keeps the label in step with
        // the type (the password label).
        getThirdModel().setLoginTypeInt(2);
        String thirdViewName = getLoginName(2);
        getThirdModel().setThirdViewName(thirdViewName);
        getThirdModel().setCompanyId("103");
        int thirdViewResId = ResourceUtils.getResourceID(getActivity(), "-1");
        getThirdModel().setThirdViewResId(thirdViewResId);
        getThirdModel().setLoginClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no page action callback is set, a tap does nothing.
                if (getLoginActionCallBack() == null) {
                    return;
                }
                getLoginActionCallBack().goToNextPage();
            }
        });

    }

    @Override
    public void loginToSupreme(Map<String, String> paramsMap) {
        ActionEventManager.sendAccountEvent("event_login_pass_request_start", "0", ActionEventManager.getEventRespData());
        HttpHelperV2.getInstance().postLoginRequest(ACCOUNT_LOGIN_ROUTE_V2, paramsMap, new PackNetCallBack() {
            @Override
            public void success(JSONObject resultJsonObject) throws JSONException {
                String message = resultJsonObject.getString("msg");
                int code = resultJsonObject.getInt("code");
                // data is read before the code is checked, so a reply without a data object throws
                // JSONException even for a failure code.
                JSONObject dataJson = resultJsonObject.getJSONObject("data");
                switch (resultJsonObject.getInt("code")) {
                    case 0:
                        ActionEventManager.sendAccountEvent("event_login_pass_request_end", "0", ActionEventManager.getEventRespData());
                        refreshCacheUserModelAndIsGoToRealNamePageV2(resultJsonObject);
                        break;
                    default:
                        // When verification is enabled for this code, only the verification view
                        // is shown; no end event is sent and no login callback fires here.
                        if (VerifyAuthManager.getInstance().isOpenVerify(code)) {
                            VerifyAuthManager.getInstance().showVerifyView(code, dataJson);
                        } else {
                            ActionEventManager.sendAccountEvent("event_login_pass_request_end", "1", ActionEventManager.getEventRespData(code, message));
                            // The result code is always 1001, and the server code only reaches
                            // showCodeOrMessage. For example, server code 5 with msg "x" gives
                            // onResult(1001, showCodeOrMessage("x", 5), "").
                            getLoginCallBack().onResult(1001, SdkActionDelegate.showCodeOrMessage(message, code), "");
                        }
                        break;
                }
            }

            @Override
            public void failed(int errorCode, String errorMessage) {
                // A transport failure is reported the same way: a "1" end event, then result code
                // 1001.
                ActionEventManager.sendAccountEvent("event_login_pass_request_end", "1", ActionEventManager.getEventRespData(errorCode, errorMessage));
                getLoginCallBack().onResult(1001, SdkActionDelegate.showCodeOrMessage(errorMessage, errorCode), "");
            }
        });
    }

    /**
     * userId and password must be non-null, since both are trimmed. The map is cleared first
     * because this singleton reuses it across calls.
     */
    public void accountAuthor(String userId, String password, LoginCallBack callBack, boolean isCallFromUI) {
        setLoginCallBack(callBack);
        setCallFromUI(isCallFromUI);
        getRequestDataMap().clear();
        getRequestDataMap().put("inputUserId", userId.trim());
        // The password is trimmed and then encrypted with the app key, while the user id is sent
        // as trimmed plain text.
        getRequestDataMap().put("password", EncryptUtilsV2.encrypt(password.trim(), PackUtils.getInstance().getAppKey()));
        loginToSupreme(getRequestDataMap());
    }

}
