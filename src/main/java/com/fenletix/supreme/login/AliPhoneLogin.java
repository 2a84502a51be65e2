package com.fenletix.supreme.login;

import android.app.Activity;

import com.gs.sdk.utils.LogUtils;
import com.fenletix.supremesdk.manager.ViewManager;

/**
 * One-click login through Aliyun's number-authentication SDK (login type 1 of
 * OneClickLoginManager), chosen by SupremeSDK by reflection when gs_supreme_oneclick_login_switch
 * is "1". That SDK is not part of this build, so doInit registers no handler and leaves the
 * Aliyun config flag off: one-click login stays off and the SMS and password pages are used.
 */
public class AliPhoneLogin {

    private static final String TAG = "supreme";

    private static volatile AliPhoneLogin instance;

    private AliPhoneLogin() {
    }

    public static AliPhoneLogin getInstance() {
        if (instance == null) {
            synchronized (AliPhoneLogin.class) {
                if (instance == null) {
                    instance = new AliPhoneLogin();
                }
            }
        }
        return instance;
    }

    public void doInit(Activity activity, String key) {
        ViewManager.getInstance().getLoginSwitchModel().setAliYunConfigSuccess(false);
        LogUtils.d(TAG, "Aliyun number-auth SDK not available, one-click login off");
    }
}
