package com.fenletix.supremesdk.presenter;

import android.text.TextUtils;

import com.fenletix.supremesdk.listener.PhoneOrCodeView;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.plugin.GetSMSCodeCallback;
import com.fenletix.supremesdk.plugin.LoginCallBack;
import com.fenletix.supremesdk.plugin.PhoneLoginPlugin;
import com.fenletix.supremesdk.plugin.SupremeSdkLite;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter of the SMS code page: logs in with the number kept by the phone page, the entered
 * code and the stored checkCodeSessionKey, and resends the code on request.
 */
public class SmsCodePresenter extends BaseLoginPresenter<PhoneOrCodeView> {

    /**
     * True after the last code request succeeded, so the page restarts its countdown.
     */
    private boolean isShowTime = false;

    public SmsCodePresenter(PhoneOrCodeView view) {
        super(view);
    }

    /**
     * 重新获取验证码（使用上一页保存的手机号）
     */
    public void getPhoneCodeV2() {
        if (isLogging) {
            showFastClick();
            return;
        }
        String phoneNumber = getPhoneNumber();
        if (TextUtils.isEmpty(phoneNumber)) {
            loginCallBack(1001, "手机号不能为空");
            return;
        }
        isLogging = true;
        mView.startLoadingWitchContent("验证码发送中...", 1);
        PhoneLoginPlugin.getInstance().requestSMSCodeForLogin(phoneNumber, true, new GetSMSCodeCallback() {
            @Override
            public void onResult(int code, String message, String content) {
                isLogging = false;
                isShowTime = code == 0;
                if (code == 0) {
                    mView.endLoading();
                    mView.beginTimer();
                } else {
                    loginCallBack(1001, message);
                }
            }
        });
    }

    /**
     * 验证码登录
     *
     * @param smsCode 用户输入的短信验证码
     */
    public void codeLoginV2(String smsCode) {
        if (isLogging) {
            showFastClick();
            return;
        }
        isLogging = true;
        mView.startLoadingWitchContent("账号登录中...", 1);
        String sessionKey = SupremeSdkLite.getInstance().getCheckCodeSessionKey();
        PhoneLoginPlugin.getInstance().loginByPhone(getPhoneNumber(), smsCode,
                sessionKey == null ? "" : sessionKey, true, new LoginCallBack() {
                    @Override
                    public void onResult(int code, String message, String content) {
                        isLogging = false;
                        if (code == 0) {
                            try {
                                refreshCacheUserModelAndIsGoToRealNamePageV2(new JSONObject(content), 1);
                            } catch (JSONException e) {
                                loginCallBack(1001, "数据解析失败");
                            }
                        } else {
                            loginCallBack(1001, message);
                        }
                    }
                });
    }

    public boolean isShowTime() {
        return isShowTime;
    }

    /**
     * Same order as the SMS page: a changed number wins over the number of the phone page. Never
     * null.
     */
    private String getPhoneNumber() {
        String number = SdkManager.getInstance().getLoginCachesModel().getChangeNumber();
        if (TextUtils.isEmpty(number)) {
            number = SdkManager.getInstance().getLoginCachesModel().getPhoneNumber();
        }
        return number == null ? "" : number;
    }
}
