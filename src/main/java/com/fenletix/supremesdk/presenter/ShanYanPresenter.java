/*
 * Runs one-click phone login for the login page, with two flows chosen by OneClickLoginManager's
 * login type. Type 1 registers the token callback as soon as init runs, and type 0 registers it
 * only when shanYanLogin is called. Token callbacks are gated by the status field, which
 * shanYanLogin sets to the login value, so tokens delivered before that are ignored. A received
 * token map is posted to the v2 password-free route. The response then finishes login through
 * refreshCacheUserModelAndIsGoToRealNamePageV2, opens VerifyAuthManager's extra verification, or
 * ends in loginCallBack with code 1001.
 */
package com.fenletix.supremesdk.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.fenletix.supremesdk.common.HttpHelper;
import com.fenletix.supremesdk.common.HttpHelperV2;
import com.fenletix.supremesdk.common.Logger;
import com.fenletix.supremesdk.common.Utils;
import com.fenletix.supremesdk.listener.OneClickActionCallback;
import com.fenletix.supremesdk.listener.OneClickLoginHandler;
import com.fenletix.supremesdk.listener.PackNetCallBack;
import com.fenletix.supremesdk.listener.ShanYanView;
import com.fenletix.supremesdk.manager.ActionEventManager;
import com.fenletix.supremesdk.manager.OneClickLoginManager;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.manager.VerifyAuthManager;
import com.fenletix.supremesdk.manager.ViewManager;
import com.fenletix.supremesdk.model.PrivacyContentModel;
import com.fenletix.supremesdk.model.ThirdModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShanYanPresenter extends BaseLoginPresenter<ShanYanView> {

    /**
     * Gate for the token callbacks in registerOneClickAction; they act only after shanYanLogin
     * switches it from the init value to the login value.
     */
    private String status = REGISTER_ACTION_CALLBACK_STATUS_INIT;
    public static final String REGISTER_ACTION_CALLBACK_STATUS_INIT = "init";
    public static final String REGISTER_ACTION_CALLBACK_STATUS_LOGIN = "login";

    private static final String SHANYAN_TOKEN_ROUTER = "/pwdFreeLogin/validateThenLogin";
    private static final String SHANYAN_SESSION_ROUTER = "/pwdFreeLogin/regThenLogin";
    public static final String SHANYAN_TOKEN_ROUTER_V2 = "/authen/v2/pwdFreeLogin";

    public ShanYanPresenter(ShanYanView iView) {
        super(iView);
    }

    /**
     * Event data attached to the one-click start and end events sent by oneClickLoginToSupreme.
     */
    private Map<String, Object> oneClickChannelMap;


    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Map<String, Object> getOneClickChannelMap() {
        // Login type 1 maps to "aliyun" and any other type to "shanyan". The map is created on the
        // first call and then reused, so a later change of login type does not update it.
        if (oneClickChannelMap == null) {
            oneClickChannelMap = new HashMap<>();
            if (OneClickLoginManager.getInstance().getLoginType() == 1) {
                oneClickChannelMap.put("channel", "aliyun");
            } else {
                oneClickChannelMap.put("channel", "shanyan");
            }
        }
        return oneClickChannelMap;
    }

    @Override
    public void init(Activity activity) {
        super.init(activity);
        // Passes 5, the same fromType value this presenter uses when it finishes a one-click
        // login.
        refreshLoginThirdModel(5);
        // With login type 1 the token callback is registered at once, so the one-click page can
        // deliver events; type 0 waits for shanYanLogin.
        if (OneClickLoginManager.getInstance().getLoginType() == 1) {
            registerOneClickAction();
        }
    }


    @Override
    public void loginCallBack(int code, String msg) {
        super.loginCallBack(code, msg);
        // 1000 is treated as success and closes the one-click page. Every other code, such as the
        // 1001 used for all failures here, is forwarded to the manager with its message.
        if (code != 1000) {
            OneClickLoginManager.getInstance().onLoginPageFailed(msg);
        } else {
            OneClickLoginManager.getInstance().dismissPage();
        }
    }

    /**
     * Does nothing when SdkManager has no OneClickLoginHandler. The callback's navigation and
     * third-party methods act whatever the status is, while the token results are ignored until
     * status holds the login value.
     */
    private void registerOneClickAction() {
        OneClickLoginHandler oneClickLoginHandler = SdkManager.getInstance().getOneClickLoginHandler();
        if (oneClickLoginHandler != null) {
            oneClickLoginHandler.getOneClickToken(mActivity, new OneClickActionCallback() {
                // The token map is forwarded unchanged as the request body of the v2 login call.
                @Override
                public void onTokenSuccess(Map<String, String> itemMap) {
                    if (REGISTER_ACTION_CALLBACK_STATUS_LOGIN == (getStatus())) {
                        oneClickLoginToSupreme(itemMap);
                    }
                }

                // A token failure is reported as 1001, which through loginCallBack also passes the
                // message to OneClickLoginManager.
                @Override
                public void onTokenFailed(int code, String msg) {
                    if (REGISTER_ACTION_CALLBACK_STATUS_LOGIN == (getStatus())) {
                        loginCallBack(1001, msg);
                    }
                }

                // Cancel only clears the loading indicator; no failure is reported.
                @Override
                public void onTokenCancel() {
                    if (REGISTER_ACTION_CALLBACK_STATUS_LOGIN == (getStatus())) {
                        mView.endLoading();
                    }
                }

                @Override
                public void jumpToOtherPage(String className) {
                    ViewManager.getInstance().showLoginPage(className, new HashMap<String, String>());
                }

                // Matches the exact lowercase names "qq" and "wechat". Any other model falls back
                // to its own click listener, invoked with a null view, and is skipped when that
                // listener is null. getThirdViewName must not be null, since equals is called on
                // it.
                @Override
                public void thirdLogin(ThirdModel model) {
                    if (model.getThirdViewName().equals("qq")) {
                        qqLogin();
                    } else if (model.getThirdViewName().equals("wechat")) {
                        wechatLogin();
                    }else if (model.getLoginClick()!=null){
                        model.getLoginClick().onClick(null);
                    }
                }

                @Override
                public void onThirdAuthResult(Map<String, String> tokenMap, ThirdModel model) {
                    thirdToSupremeV2(tokenMap, model);
                }

                // Lets the one-click page start the login itself, which sets the status and, for
                // type 0, registers the callback.
                @Override
                public void notifyLogin() {
                    shanYanLogin();
                }
            });
        }
    }

    public void shanYanLogin() {
        // isLogging is the inherited in-progress flag. The loading text reads "signing in to
        // account" and is shown only for type 0.
        isLogging = true;
        if (OneClickLoginManager.getInstance().getLoginType() == 0) {
            mView.startLoadingWitchContent("账号登录中...", 1);
        }
        // Status must be set before registerOneClickAction runs for type 0, so that a token
        // delivered right away is not dropped by the status check.
        setStatus(REGISTER_ACTION_CALLBACK_STATUS_LOGIN);
        if (OneClickLoginManager.getInstance().getLoginType() == 0) {
            registerOneClickAction();
        }
    }

    /**
     * Two-step token flow. An empty or null token is only logged and dropped, without a
     * loginCallBack, so any loading state stays as it was.
     */
    private void tokenCallSupreMeSession(String token) {
        if (TextUtils.isEmpty(token)) {
            Logger.showLogI("shan yan token is null");
            return;
        }
        Map<String, String> itemMap = new HashMap<>();
        itemMap.put("client_ip", Utils.getIpAddress());
        itemMap.put("app_id", SdkManager.getInstance().getConfig().getAppId());
        itemMap.put("token", token);
        itemMap.put("type", "4");
        // mBaseMap is merged last, so its entries replace any of the keys above that share a name.
        itemMap.putAll(mBaseMap);
        ActionEventManager.sendAccountEvent("event_login_oneclick_request_start", "0", ActionEventManager.getEventRespData());

        HttpHelper.getInstance().postThirdLoginRequest(SHANYAN_TOKEN_ROUTER, itemMap, new PackNetCallBack() {
            @Override
            public void success(JSONObject jsonObject) throws JSONException {
                // A missing or non-zero code takes the error branch, which reads the "message"
                // key. With code 0, a sessionID in data means a second request is needed; without
                // one, data is already the login result.
                if (jsonObject.has("code") && jsonObject.getInt("code") == 0) {
                    JSONObject jsonData = jsonObject.getJSONObject("data");
                    if (jsonData.has("sessionID")) {
                        String sessionId = jsonData.getString("sessionID");
                        sessionCallSupremeTicket(sessionId);
                    } else {
                        ActionEventManager.sendAccountEvent("event_login_oneclick_request_end", "1", ActionEventManager.getEventRespData());
                        refreshCacheUserModelAndIsGoToRealNamePage(jsonData, 5);
                    }
                } else {
                    String msg = jsonObject.getString("message");
                    int loginErrorType = jsonObject.getInt("code");
                    ActionEventManager.sendAccountEvent("event_login_oneclick_request_end", "1", ActionEventManager.getEventRespData(loginErrorType, msg));
                    loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(msg, loginErrorType));
                }
            }

            @Override
            public void failed(int errCode, String msg) {
                loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(msg, errCode));
                ActionEventManager.sendAccountEvent("event_login_oneclick_request_end", "1", ActionEventManager.getEventRespData(errCode, msg));
            }
        });
    }

    /**
     * Start and end events carry the channel map. On failure with login type 1, the phone-code
     * page is opened as the fallback.
     */
    private void oneClickLoginToSupreme(Map<String, String> itemMap) {
        ActionEventManager.sendAccountEvent("event_login_oneclick_request_start", "0", ActionEventManager.getEventRespData(getOneClickChannelMap()));
        HttpHelperV2.getInstance().postThirdLoginRequest(SHANYAN_TOKEN_ROUTER_V2, itemMap, new PackNetCallBack() {
            @Override
            public void success(JSONObject jsonObject) throws JSONException {
                // data is read before the code check because the verification branch also passes
                // it to showVerifyView; getJSONObject throws JSONException when data is absent.
                JSONObject jsonData = jsonObject.getJSONObject("data");
                // On code 0 the page is dismissed first. The user model is then refreshed with
                // fromType 5, which routes a real-name requirement to mView.showRealNamePage.
                if (jsonObject.getInt("code") == 0) {
                    OneClickLoginManager.getInstance().dismissPage();
                    refreshCacheUserModelAndIsGoToRealNamePageV2(jsonData, 5);
                    ActionEventManager.sendAccountEvent("event_login_oneclick_request_end", "0", ActionEventManager.getEventRespData(getOneClickChannelMap()));
                } else {
                    String msg = jsonObject.getString("msg");
                    int loginErrorType = jsonObject.getInt("code");
                    // Codes that VerifyAuthManager marks for extra verification open its verify
                    // view instead of failing. In that case neither loginCallBack nor an end event
                    // is issued here.
                    if (VerifyAuthManager.getInstance().isOpenVerify(loginErrorType)) {
                        VerifyAuthManager.getInstance().showVerifyView(loginErrorType, jsonData);
                    } else {
                        loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(msg, loginErrorType));
                        if (OneClickLoginManager.getInstance().getLoginType() == 1) {
                            OneClickLoginManager.getInstance().openPage(ViewManager.PHONE_CODE_CLASS_NAME);
                        }
                        ActionEventManager.sendAccountEvent("event_login_oneclick_request_end", "1", ActionEventManager.getEventRespData(loginErrorType, msg, getOneClickChannelMap()));
                    }
                }

            }

            @Override
            public void failed(int errCode, String msg) {
                if (OneClickLoginManager.getInstance().getLoginType() == 1) {
                    OneClickLoginManager.getInstance().openPage(ViewManager.PHONE_CODE_CLASS_NAME);
                }
                loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(msg, errCode));
                ActionEventManager.sendAccountEvent("event_login_oneclick_request_end", "1", ActionEventManager.getEventRespData(errCode, msg, getOneClickChannelMap()));
            }
        });
    }


    /**
     * Second step of the two-step flow: exchanges the sessionID for login data. pwd is the current
     * time in milliseconds as a decimal string, so 1700000000000 becomes "1700000000000".
     */
    private void sessionCallSupremeTicket(String sessionId) {
        Map<String, String> itemMap = new HashMap<>();
        itemMap.put("client_ip", Utils.getIpAddress());
        itemMap.put("app_id", SdkManager.getInstance().getConfig().getAppId());
        itemMap.put("sessionId", sessionId);
        itemMap.put("pwd", System.currentTimeMillis() + "");
        itemMap.putAll(mBaseMap);
        HttpHelper.getInstance().postThirdLoginRequest(SHANYAN_SESSION_ROUTER, itemMap, new PackNetCallBack() {
            @Override
            public void success(JSONObject jsonObject) throws JSONException {
                // Unlike the first step, this error branch reads the "msg" key.
                if (jsonObject.has("code") && jsonObject.getInt("code") == 0) {
                    JSONObject jsonData = jsonObject.getJSONObject("data");
                    refreshCacheUserModelAndIsGoToRealNamePage(jsonData, 5);
                    ActionEventManager.sendAccountEvent("event_login_oneclick_request_end", "1", ActionEventManager.getEventRespData());
                } else {
                    String msg = jsonObject.getString("msg");
                    int loginErrorType = jsonObject.getInt("code");
                    loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(msg, loginErrorType));
                    ActionEventManager.sendAccountEvent("event_login_oneclick_request_end", "1", ActionEventManager.getEventRespData(loginErrorType, msg));
                }
            }

            @Override
            public void failed(int errCode, String msg) {
                loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(msg, errCode));
                ActionEventManager.sendAccountEvent("event_login_oneclick_request_end", "1", ActionEventManager.getEventRespData(errCode, msg));
            }
        });
    }

    /**
     * The user model is parsed and loading is ended in every case. A status of 0 saves the login
     * data and leads to the real-name step. fromType 5, the only value passed in this file, uses
     * the view's own real-name page; any other value opens the real-name page through
     * OneClickLoginManager. A missing or non-zero status ends the login with 1000 and the data
     * JSON as the message, which dismisses the one-click page.
     */
    @Override
    protected void refreshCacheUserModelAndIsGoToRealNamePageV2(JSONObject loginDataObj, int fromType) {
        SdkActionDelegate.parseLoginDataToUserModelV2(loginDataObj);
        mView.endLoading();
        if (loginDataObj.has("status") && loginDataObj.optInt("status") == 0) {
            SdkActionDelegate.saveLoginDataToLocal();
            if (fromType != 5){
                OneClickLoginManager.getInstance().openPage(ViewManager.REAL_NAME_CLASS_NAME);
            }else {
                mView.showRealNamePage();
            }
        } else {
            loginCallBack(1000, loginDataObj.toString());
        }
    }

    @Override
    public PrivacyContentModel createPrivacyDialogPhoneContentModel() {
        // Builds the phone privacy prompt. It has the lead-in "please read and agree", then the
        // one-click agreement name in 《》 linked to its URL from the login cache, then a note that
        // an unregistered number gets an account created directly.
        PrivacyContentModel phoneModel = new PrivacyContentModel();
        phoneModel.setFromPage("");
        phoneModel.setPreContent("请您阅读并同意");
        String shanYanName = SdkManager.getInstance().getLoginCachesModel().getShanYanName();
        String shanYanUrl = SdkManager.getInstance().getLoginCachesModel().getShanYanUrl();
        phoneModel.setAppendContent("《" + shanYanName + "》");
        phoneModel.setAppendUrl(shanYanUrl);
        phoneModel.setBehindContent("，若输入手机号未注册，将为您直接创建账号。");
        return phoneModel;
    }

    @Override
    public PrivacyContentModel createPrivacyDialogAccountContentModel() {
        // Only the lead-in text is set; there is no link or trailing text, and fromPage stays
        // empty.
        PrivacyContentModel accountModel = new PrivacyContentModel();
        accountModel.setFromPage("");
        accountModel.setPreContent("为了更好地保障您的合法权益，进行下一步前，请您阅读并同意 ");
        return accountModel;
    }
}
