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
 * Real-name verification of a logged-in account. On success the server answers with the refreshed
 * login data, which is stored like a login and handed to the callback with code 0.
 */
public class RealNamePlugin extends BasePlugin {

    private static final String REAL_NAME_ROUTE_V2 = "/authen/v2/realName";//实名认证路由

    private RealNamePlugin() {
    }

    private static class RealNamePluginHolder {
        private static final RealNamePlugin INSTANCE = new RealNamePlugin();
    }

    public static RealNamePlugin getInstance() {
        return RealNamePluginHolder.INSTANCE;
    }

    /**
     * Adds no entry to the login picker.
     */
    @Override
    public void addLoginModel() {

    }

    /**
     * Failures reach the callback as 1001 with the server or network code in the message.
     */
    @Override
    public void loginToSupreme(Map<String, String> paramsMap) {
        HttpHelperV2.getInstance().postLoginRequest(REAL_NAME_ROUTE_V2, paramsMap, new PackNetCallBack() {
            @Override
            public void success(JSONObject resultJsonObject) throws JSONException {
                String message = resultJsonObject.getString("msg");
                int code = resultJsonObject.getInt("code");
                JSONObject dataJson = resultJsonObject.getJSONObject("data");
                if (code == 0) {
                    SdkActionDelegate.parseLoginDataToUserModelV2(dataJson);
                    SdkActionDelegate.saveLoginDataToLocal();
                    getLoginCallBack().onResult(code, message, dataJson.toString());
                } else {
                    getLoginCallBack().onResult(1001, SdkActionDelegate.showCodeOrMessage(message, code), "");
                }
            }

            @Override
            public void failed(int errorCode, String errorMessage) {
                getLoginCallBack().onResult(1001, SdkActionDelegate.showCodeOrMessage(errorMessage, errorCode), "");
            }
        });
    }

    /**
     * 实名认证
     *
     * @param name       真实姓名（加密传输）
     * @param idCardNo   身份证号（加密传输）
     * @param account    账号（明文）
     * @param callFromUI 是否由 UI 调用
     * @param callBack   回调
     */
    public void realName(String name, String idCardNo, String account, boolean callFromUI, LoginCallBack callBack) {
        setLoginCallBack(callBack);
        setCallFromUI(callFromUI);
        getRequestDataMap().clear();
        getRequestDataMap().put("account", account == null ? "" : account.trim());
        getRequestDataMap().put("realName", EncryptUtilsV2.encrypt(name.trim(), PackUtils.getInstance().getAppKey()));
        getRequestDataMap().put("idCardNo", EncryptUtilsV2.encrypt(idCardNo.trim(), PackUtils.getInstance().getAppKey()));
        loginToSupreme(getRequestDataMap());
    }
}
