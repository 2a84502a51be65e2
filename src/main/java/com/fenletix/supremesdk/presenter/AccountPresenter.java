package com.fenletix.supremesdk.presenter;

import android.app.Activity;

import com.fenletix.supremesdk.listener.AccountView;
import com.fenletix.supremesdk.model.PrivacyContentModel;
import com.fenletix.supremesdk.plugin.AccountLoginPlugin;
import com.fenletix.supremesdk.plugin.LoginCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter of the account (password) login page: sends account and password through
 * AccountLoginPlugin and turns the plugin result into the login callback.
 */
public class AccountPresenter extends BaseLoginPresenter<AccountView> {

    public AccountPresenter(AccountView view) {
        super(view);
    }

    @Override
    public void init(Activity activity) {
        super.init(activity);
        // List type 2: the other entries of the password page are one-click or SMS login plus the
        // server-ordered third-party entries.
        refreshLoginThirdModel(2);
    }

    /**
     * 账号密码登录
     *
     * @param account  账号（明文）
     * @param password 密码（由插件加密）
     */
    public void accountLoginV2(String account, String password) {
        if (isLogging) {
            showFastClick();
            return;
        }
        isLogging = true;
        mView.startLoadingWitchContent("账号登录中...", 1);
        AccountLoginPlugin.getInstance().accountAuthor(account, password, new LoginCallBack() {
            @Override
            public void onResult(int code, String message, String content) {
                isLogging = false;
                // The plugin answers 0 with the login data; a data status of 0 never reaches here
                // because the plugin opens the real-name page itself.
                if (code == 0) {
                    try {
                        refreshCacheUserModelAndIsGoToRealNamePageV2(new JSONObject(content), 2);
                    } catch (JSONException e) {
                        loginCallBack(1001, "数据解析失败");
                    }
                } else {
                    loginCallBack(1001, message);
                }
            }
        }, true);
    }

    @Override
    public PrivacyContentModel createPrivacyDialogAccountContentModel() {
        PrivacyContentModel accountModel = new PrivacyContentModel();
        accountModel.setFromPage("event_login_pass_privacy_click");
        accountModel.setPreContent("为了更好地保障您的合法权益，进行下一步前，请您阅读并同意 ");
        return accountModel;
    }
}
