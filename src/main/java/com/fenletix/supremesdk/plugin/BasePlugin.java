/*
 * Holds the state each login plugin shares between its entry method and its network callbacks: the
 * result callback, the page action callback, the from-UI flag, the login entry model and one
 * reusable request map. Subclasses set these, fill the map and call loginToSupreme. On a zero
 * reply they call refreshCacheUserModelAndIsGoToRealNamePageV2, which parses the user data and
 * then either returns it to the caller or saves it and opens the real-name page.
 */
package com.fenletix.supremesdk.plugin;

import android.app.Activity;

import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.manager.ViewManager;
import com.fenletix.supremesdk.model.ThirdModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasePlugin {

    private LoginCallBack mLoginCallBack;

    public Map<String, String> mRequestDataMap;

    private LoginActionCallBack mLoginActionCallBack;

    /**
     * Stays true until a subclass entry method sets it.
     */
    private boolean isCallFromUI = true;

    private ThirdModel mThirdModel;

    public LoginCallBack getLoginCallBack() {
        return mLoginCallBack;
    }

    public void setLoginCallBack(LoginCallBack loginCallBack) {
        this.mLoginCallBack = loginCallBack;
    }

    public LoginActionCallBack getLoginActionCallBack() {
        return mLoginActionCallBack;
    }

    public void setLoginActionCallBack(LoginActionCallBack loginActionCallBack) {
        this.mLoginActionCallBack = loginActionCallBack;
    }

    public ThirdModel getThirdModel() {
        return mThirdModel;
    }

    public void setThirdModel(ThirdModel thirdModel) {
        this.mThirdModel = thirdModel;
    }

    public boolean isCallFromUI() {
        return isCallFromUI;
    }

    public void setCallFromUI(boolean callFromUI) {
        isCallFromUI = callFromUI;
    }

    protected Activity getActivity() {
        return SdkManager.getInstance().getActivity();
    }

    /**
     * Created on first use, then the same map is returned on every call, so entry methods clear it
     * before filling it.
     */
    public Map<String, String> getRequestDataMap() {
        if (mRequestDataMap == null) {
            mRequestDataMap = new HashMap<>();
        }
        return mRequestDataMap;
    }

    public abstract void loginToSupreme(Map<String, String> paramsMap);

    public abstract void addLoginModel();

    protected void refreshCacheUserModelAndIsGoToRealNamePageV2(JSONObject resultJsonObject) throws JSONException {
        JSONObject dataJson = resultJsonObject.getJSONObject("data");
        // The user model is updated before the status check, so it is refreshed in both branches.
        SdkActionDelegate.parseLoginDataToUserModelV2(dataJson);
        // A missing status, or any status other than 0, returns the reply code, msg and data JSON
        // to the login callback. Only status 0 saves locally and opens the real-name page, with no
        // callback here. For example, {"status":1} leads to onResult, while {"status":0} opens the
        // real-name page.
        if (!dataJson.has("status") || dataJson.optInt("status") != 0) {
            String message = resultJsonObject.getString("msg");
            int code = resultJsonObject.getInt("code");
            getLoginCallBack().onResult(code, message, dataJson.toString());
        } else {
            SdkActionDelegate.saveLoginDataToLocal();
            ViewManager.getInstance().showLoginPage(ViewManager.REAL_NAME_CLASS_NAME, new HashMap<>());
        }
    }

    /**
     * Keys 1 to 7 map to the labels below; any other key returns an empty string.
     */
    public String getLoginName(int loginKey) {
        String text = "";
        switch (loginKey) {
            case 1:
                text = "验证码登录";
                break;
            case 2:
                text = "密码登录";
                break;
            case 3:
                text = "QQ登录";
                break;
            case 4:
                text = "微信登录";
                break;
            case 5:
                text = "手机号登录";
                break;
            case 6:
                text = "tap登录";
                break;
            case 7:
                text = "抖音登录";
                break;
        }
        return text;
    }
}
