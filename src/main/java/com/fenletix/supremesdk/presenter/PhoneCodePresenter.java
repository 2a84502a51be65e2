package com.fenletix.supremesdk.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.fenletix.supremesdk.listener.PhoneOrCodeView;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.model.PrivacyContentModel;
import com.fenletix.supremesdk.plugin.GetSMSCodeCallback;
import com.fenletix.supremesdk.plugin.PhoneLoginPlugin;

/**
 * Presenter of the phone number page: checks the number, asks PhoneLoginPlugin for a login SMS
 * code and moves on to the SMS code page once the code is sent.
 */
public class PhoneCodePresenter extends BaseLoginPresenter<PhoneOrCodeView> {

    public PhoneCodePresenter(PhoneOrCodeView view) {
        super(view);
    }

    @Override
    public void init(Activity activity) {
        super.init(activity);
        // List type 1: the other entries of the phone page are password login (or the one
        // configured hykb/taptap entry) plus the server-ordered third-party entries.
        refreshLoginThirdModel(1);
    }

    /**
     * 校验手机号格式：11位数字且以1开头，如 13812345678
     */
    public boolean checkPhoneNumberIsRight(String phoneNumber) {
        return !TextUtils.isEmpty(phoneNumber) && phoneNumber.matches("^1\\d{10}$");
    }

    /**
     * 获取登录短信验证码，成功后进入验证码页面
     *
     * @param phoneNumber 不含空格的手机号
     */
    public void getPhoneCodeV2(final String phoneNumber) {
        if (isLogging) {
            showFastClick();
            return;
        }
        isLogging = true;
        mView.startLoadingWitchContent("验证码发送中...", 1);
        PhoneLoginPlugin.getInstance().requestSMSCodeForLogin(phoneNumber, true, new GetSMSCodeCallback() {
            @Override
            public void onResult(int code, String message, String content) {
                isLogging = false;
                if (code == 0) {
                    // The plugin has stored the checkCodeSessionKey on SupremeSdkLite; the number
                    // is kept for the SMS page and for its login and resend requests.
                    SdkManager.getInstance().getLoginCachesModel().setPhoneNumber(phoneNumber);
                    mView.endLoading();
                    mView.goToSmsCodePage();
                } else {
                    loginCallBack(1001, message);
                }
            }
        });
    }

    @Override
    public PrivacyContentModel createPrivacyDialogPhoneContentModel() {
        PrivacyContentModel phoneModel = new PrivacyContentModel();
        phoneModel.setFromPage("event_login_phone_privacy_click");
        phoneModel.setPreContent("请您阅读并同意");
        phoneModel.setBehindContent("，若输入手机号未注册，将为您直接创建账号。");
        return phoneModel;
    }

    @Override
    public PrivacyContentModel createPrivacyDialogAccountContentModel() {
        PrivacyContentModel accountModel = new PrivacyContentModel();
        accountModel.setFromPage("event_login_phone_privacy_click");
        accountModel.setPreContent("为了更好地保障您的合法权益，进行下一步前，请您阅读并同意 ");
        return accountModel;
    }
}
