/*
 * Drives the extra verification step that VerifyAuthManager starts during login. It turns masked
 * email and phone values into selectable methods, requests a code for the chosen one, and checks
 * the code the user enters. The inherited isLogging flag blocks a second send or check while one
 * request is pending. When the send is refused with a code VerifyAuthManager marks for
 * verification, a slider captcha is shown. A passed slider is checked on the server before the
 * send is retried with the type stored in VerifyAuthManager, and a correct code closes the verify
 * dialog and calls verifyOver.
 */
package com.fenletix.supremesdk.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.fenletix.supremesdk.common.HttpHelperV2;
import com.fenletix.supremesdk.common.Logger;
import com.fenletix.supremesdk.listener.PackNetCallBack;
import com.fenletix.supremesdk.listener.VerifyView;
import com.fenletix.supremesdk.manager.ActionEventManager;
import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.manager.VerifyAuthManager;
import com.fenletix.supremesdk.model.PrivacyContentModel;
import com.fenletix.supremesdk.model.VerifyModel;
import com.yoka.vfcode.VFBase;
import com.yoka.vfcode.dialog.VFIResultsListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyPresenter extends BaseLoginPresenter<VerifyView> {

    private static final String VERIFY_EMAIL_OR_PHONE_ROUTE = "/authen/v2/captchaCheck";
    public static final String SEND_EMAIL_OR_PHONE_ROUTE = "/authen/v2/captchaSend";
    /**
     * Method chosen by the view, held only through the getter and setter.
     */
    private VerifyModel mVerifyModel;
    /**
     * Filled by refreshVerifyList and handed to the view by reference through getVerifyList.
     */
    private List<VerifyModel> mVerifyList = new ArrayList<>();

    public VerifyPresenter(VerifyView iView) {
        super(iView);
    }


    @Override
    public void init(Activity activity) {
        super.init(activity);
    }



    /**
     * 根据脱敏的邮箱和手机号生成可选的验证方式
     */
    public void refreshVerifyList(Map<String, String> dataMap){
        // Entries are appended without clearing, so a second call adds duplicates. Email comes
        // first with intType "2" and phone second with intType "1". A key that is missing or empty
        // adds nothing, so a map holding only maskPhone yields one phone entry. The content
        // prefixes read "security email:" and "security phone:".
        if (dataMap.containsKey("maskEmail") && !TextUtils.isEmpty(dataMap.get("maskEmail"))){
            VerifyModel accountModel = new VerifyModel();
            accountModel.setContent("安全邮箱："+dataMap.get("maskEmail"));
            accountModel.setType("maskEmail");
            accountModel.setIconRes("supreme_skin_ic_account_info_email_img");
            accountModel.setIntType("2");
            mVerifyList.add(accountModel);
        }
        if (dataMap.containsKey("maskPhone") && !TextUtils.isEmpty(dataMap.get("maskPhone"))){
            VerifyModel accountModel = new VerifyModel();
            accountModel.setContent("安全手机："+dataMap.get("maskPhone"));
            accountModel.setType("maskPhone");
            accountModel.setIconRes("supreme_skin_ic_account_info_phone_img");
            accountModel.setIntType("1");
            mVerifyList.add(accountModel);
        }
    }

    public List<VerifyModel> getVerifyList(){
        return mVerifyList;
    }


    /**
     * While a request is pending, the isLogging guard shows the fast-click notice and sends
     * nothing. sendType is stored in VerifyAuthManager before the request so that verifyBlockToken
     * can repeat the send after a slider check.
     */
    public void getCodeV2(String sendType){
        if(isLogging){
            showFastClick();
            return;
        }
        isLogging = true;
        Map<String, String> itemMap = new HashMap<>();
        itemMap.put("sendType", sendType);
        VerifyAuthManager.getInstance().setVerifyType(sendType);
        ActionEventManager.sendAccountEvent("event_login_verify_get_code_request_start", "0", ActionEventManager.getEventRespData());
        HttpHelperV2.getInstance().postLoginRequest(SEND_EMAIL_OR_PHONE_ROUTE, itemMap, new PackNetCallBack() {
            @Override
            public void success(JSONObject jsonObject) throws JSONException {
                // isLogging is cleared before the branches so that the slider path can call
                // getCodeV2 again.
                isLogging = false;
                if (jsonObject.getInt("code") == 0) {
                    ActionEventManager.sendAccountEvent("event_login_verify_get_code_request_end", "0", ActionEventManager.getEventRespData());
                    // Success starts the resend countdown in the view.
                    mView.beginTimer();
                } else {
                    String msg = jsonObject.getString("msg");
                    int loginErrorType = jsonObject.getInt("code");
                    ActionEventManager.sendAccountEvent("event_login_verify_get_code_request_end", "1", ActionEventManager.getEventRespData(loginErrorType, msg));
                    // Refusals that VerifyAuthManager marks for verification open the slider
                    // instead of reporting an error.
                    if (VerifyAuthManager.getInstance().isOpenVerify(loginErrorType)) {
                        showVerifyCodeDialog();
                    } else {
                        loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(msg, loginErrorType));
                    }
                }
            }

            @Override
            public void failed(int errCode, String msg) {
                isLogging = false;
                loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(msg, errCode));
                ActionEventManager.sendAccountEvent("event_login_verify_get_code_request_end", "1", ActionEventManager.getEventRespData(errCode, msg));
            }
        });
    }

    /**
     * Called from the network callbacks in this file, so the slider dialog is shown through
     * SdkManager.runOnUiThread on the presenter's activity.
     */
    public void showVerifyCodeDialog() {
        ActionEventManager.sendAccountEvent("event_login_verify_get_slider_request_start", "0", ActionEventManager.getEventRespData());
        SdkManager.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VFBase.getInstance().showVFBlockDialog(getActivity(), new VFIResultsListener() {
                    @Override
                    public void onResultsClick(String token, String captchaVerification) {
                        ActionEventManager.sendAccountEvent("event_login_verify_get_slider_request_end", "0", ActionEventManager.getEventRespData());
                        Logger.showLogD("token: " + token + "" +
                                "\n" +
                                "captchaVerification: " + captchaVerification);
                        verifyBlockToken(token,captchaVerification);
                    }

                    @Override
                    public void onUserCancel() {
                        // Cancelling only sends the end event with a cancel message. Nothing is
                        // retried, and no error reaches the view.
                        ActionEventManager.sendAccountEvent("event_login_verify_get_slider_request_end", "1", ActionEventManager.getEventRespData("滑块取消"));
                    }
                });
            }
        });
    }

    /**
     * The slider dialog is closed before the server check, and the slider's token and
     * captchaVerification are posted together with an appKey field. Code 0 repeats getCodeV2 with
     * the stored send type. Any other code or a network failure shows the slider again, so the
     * user loops until passing or cancelling.
     */
    public void verifyBlockToken(String token, String captchaVerification) {
        VFBase.getInstance().dismissVFBlockDialog();
        Map<String, String> itemMap = new HashMap<>();
        itemMap.put("token", token);
        itemMap.put("captcha", captchaVerification);
        itemMap.put("appKey", "YOUR_VF_APP_KEY");
        ActionEventManager.sendAccountEvent("event_login_verify_login_slider_request_start", "0", ActionEventManager.getEventRespData());
        HttpHelperV2.getInstance().postLoginRequest("/authen/v2/captcha", itemMap, new PackNetCallBack() {
            @Override
            public void success(JSONObject jsonObject) throws JSONException {
                if (jsonObject.getInt("code") == 0) {
                    ActionEventManager.sendAccountEvent("event_login_verify_login_slider_request_end", "0", ActionEventManager.getEventRespData());
                    getCodeV2(VerifyAuthManager.getInstance().getVerifyType());
                } else {
                    ActionEventManager.sendAccountEvent("event_login_verify_login_slider_request_end", "1", ActionEventManager.getEventRespData());
                    showVerifyCodeDialog();
                }
            }

            @Override
            public void failed(int errCode, String msg) {
                ActionEventManager.sendAccountEvent("event_login_verify_login_slider_request_end", "1", ActionEventManager.getEventRespData(errCode,msg));
                showVerifyCodeDialog();
            }
        });
    }


    /**
     * Uses the same isLogging guard as getCodeV2. The entered code is posted as checkCode, and any
     * non-zero reply is reported as 1001 with the server message.
     */
    public void verifyCodeV2(String verifyCode) {
        if(isLogging){
            showFastClick();
            return;
        }
        isLogging = true;
        Map<String, String> itemMap = new HashMap<>();
        itemMap.put("checkCode", verifyCode);
        ActionEventManager.sendAccountEvent("event_login_verify_login_code_request_start", "0", ActionEventManager.getEventRespData());
        HttpHelperV2.getInstance().postLoginRequest(VERIFY_EMAIL_OR_PHONE_ROUTE, itemMap, new PackNetCallBack() {
            @Override
            public void success(JSONObject jsonObject) throws JSONException {
                isLogging = false;
                if (jsonObject.getInt("code") == 0) {
                    // The data object is read but not used; it throws JSONException when absent,
                    // which stops the steps below. Otherwise the verify dialog held by
                    // DialogManager is dismissed, and verifyOver lets VerifyAuthManager continue
                    // the login.
                    jsonObject.getJSONObject("data");
                    ActionEventManager.sendAccountEvent("event_login_verify_login_code_request_end", "0", ActionEventManager.getEventRespData());
                    DialogManager.getInstance().getSupremeVerifyDialog().dismiss();

                    Logger.showLogD("邮箱手机验证结束");
                    VerifyAuthManager.getInstance().verifyOver();
                } else {
                    String msg = jsonObject.getString("msg");
                    int loginErrorType = jsonObject.getInt("code");
                    loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(msg, loginErrorType));
                    ActionEventManager.sendAccountEvent("event_login_verify_login_code_request_end", "1", ActionEventManager.getEventRespData(loginErrorType, msg));
                }
            }

            @Override
            public void failed(int errCode, String msg) {
                isLogging = false;
                loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(msg, errCode));
                ActionEventManager.sendAccountEvent("event_login_verify_login_code_request_end", "1", ActionEventManager.getEventRespData(errCode, msg));
            }
        });
    }

    @Override
    public PrivacyContentModel createPrivacyDialogAccountContentModel() {
        // fromPage carries an event name here, while ShanYanPresenter leaves it empty.
        PrivacyContentModel accountModel = new PrivacyContentModel();
        accountModel.setFromPage("event_login_pass_privacy_click");
        accountModel.setPreContent("为了更好地保障您的合法权益，进行下一步前，请您阅读并同意 ");
        return accountModel;
    }

    public VerifyModel getVerifyModel() {
        return mVerifyModel;
    }

    public void setVerifyModel(VerifyModel verifyModel) {
        mVerifyModel = verifyModel;
    }
}
