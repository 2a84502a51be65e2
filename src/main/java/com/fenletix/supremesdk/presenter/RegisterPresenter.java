package com.fenletix.supremesdk.presenter;

import android.text.TextUtils;

import com.fenletix.supremesdk.listener.RegisterView;
import com.fenletix.supremesdk.model.PrivacyContentModel;
import com.fenletix.supremesdk.plugin.LoginCallBack;
import com.fenletix.supremesdk.plugin.RegisterLoginPlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter of the register page: the account format checks used by the page, and the
 * registration through RegisterLoginPlugin, which logs the new account in.
 */
public class RegisterPresenter extends BaseLoginPresenter<RegisterView> {

    public RegisterPresenter(RegisterView view) {
        super(view);
    }

    /**
     * 账号首位必须是字母（a-z、A-Z）
     */
    public boolean checkAccountFirstIsLetter(String account) {
        if (TextUtils.isEmpty(account)) {
            return false;
        }
        char first = account.charAt(0);
        return (first >= 'a' && first <= 'z') || (first >= 'A' && first <= 'Z');
    }

    /**
     * Passes (returns true) when the text holds only letters and digits; the page shows the
     * "has special character" tip when this returns false.
     */
    public boolean checkHasContainsSpecialCharacter(String text) {
        return !TextUtils.isEmpty(text) && text.matches("^[A-Za-z0-9]+$");
    }

    /**
     * 账号密码注册
     *
     * @param account  账号
     * @param password 密码
     */
    public void registerV2(String account, String password) {
        if (isLogging) {
            showFastClick();
            return;
        }
        isLogging = true;
        mView.startLoadingWitchContent("账号注册中...", 1);
        RegisterLoginPlugin.getInstance().register(account, password, new LoginCallBack() {
            @Override
            public void onResult(int code, String message, String content) {
                isLogging = false;
                if (code == 0) {
                    try {
                        refreshCacheUserModelAndIsGoToRealNamePageV2(new JSONObject(content), 2);
                    } catch (JSONException e) {
                        loginCallBack(1001, "数据解析失败");
                    }
                } else {
                    // The plugin reports every refusal as 1001 with the server text only, so an
                    // account that is already taken is recognised by its message.
                    if (message != null && (message.contains("已存在") || message.contains("已注册"))) {
                        mView.showUserHasExitStatus();
                    }
                    loginCallBack(1001, message);
                }
            }
        }, true);
    }

    @Override
    public PrivacyContentModel createPrivacyDialogAccountContentModel() {
        PrivacyContentModel accountModel = new PrivacyContentModel();
        accountModel.setFromPage("event_regist_privacy_click");
        accountModel.setPreContent("为了更好地保障您的合法权益，进行下一步前，请您阅读并同意 ");
        return accountModel;
    }
}
