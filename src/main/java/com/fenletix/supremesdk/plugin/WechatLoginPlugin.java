/*
 * Runs WeChat sign-in for the SDK and trades the resulting authorization code for an account
 * session with the backend. A singleton adds a login button when a WeChat app id is configured.
 * Tapping the button calls wechatLoginAuthor, which either hands a SendAuth request to the
 * installed WeChat app or, when the app is missing and the call came from the UI, fetches signing
 * data and shows a QR code dialog to scan. Both paths end in loginToSupreme, which posts the code
 * and reports to the stored login callback. A counter on SdkWechatManager stops app-path results
 * from being handled twice before a request finishes.
 */
package com.fenletix.supremesdk.plugin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gs.sdk.utils.GSActivityUtils;
import com.gs.sdk.utils.ResourceUtils;
import com.fenletix.supremesdk.SupremeSdk;
import com.fenletix.supremesdk.common.HttpHelperV2;
import com.fenletix.supremesdk.common.Logger;
import com.fenletix.supremesdk.listener.PackNetCallBack;
import com.fenletix.supremesdk.listener.SupremeCallBack;
import com.fenletix.supremesdk.manager.ActionEventManager;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.manager.VerifyAuthManager;
import com.fenletix.supremesdk.model.ThirdModel;
import com.fenletix.supremesdk.third.SdkWechatManager;
import com.fenletix.supremesdk.view.widget.QRCodeDialog;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton plugin that holds the WeChat API handle and the cached app id across login attempts;
 * the login callback and UI flag it relies on are stored through BasePlugin setters.
 */
public class WechatLoginPlugin extends BasePlugin {

    /**
     * 微信登录类型
     */
    public static final String ACTION_LOGIN_WECHAT_TYPE = "weixin";
    /**
     * 微信扫码登录类型
     */
    public static final String ACTION_LOGIN_WECHAT_QRCODE_TYPE = "wxqrcode";

    /**
     * 微信公司 ID (渠道)
     */
    private int wechatLoginType = SupremeLiteConstants.WECHAT;

    /**
     * Created lazily on the first authorization and reused afterwards; the same instance is also
     * handed to SdkWechatManager.
     */
    private IWXAPI mWechatApi;
    /**
     * Cache filled by getWechatAppId; it stays empty until the config returns a non-empty id.
     */
    private String mWechatAppId;

    /**
     * Backend route that trades a WeChat authorization code for an SDK login, used by both the app
     * path and the QR path.
     */
    private static final String THIRD_LOGIN_ROUTE_V2 = "/authen/v2/appAuth";
    /**
     * Backend route that returns the noncestr, timestamp and signature needed to start QR code
     * authorization.
     */
    private static final String WECHAT_QRCODE_ROUTE = "/authen/v2/globalAccessToken";

    /**
     * Holder idiom: the JVM creates INSTANCE only when getInstance first touches this class, and
     * class initialization makes that creation thread-safe.
     */
    private static class WechatLoginPluginHolder {
        private static final WechatLoginPlugin INSTANCE = new WechatLoginPlugin();
    }

    public static WechatLoginPlugin getInstance() {
        return WechatLoginPluginHolder.INSTANCE;
    }

    private WechatLoginPlugin() {

    }

    /**
     * Builds the WeChat entry for the login screen and registers it with SupremeSdk.
     */
    @Override
    public void addLoginModel() {
        // With no WeChat app id configured, no model is built, so the WeChat button never appears.
        if (TextUtils.isEmpty(getWechatAppId())) {
            return;
        }

        // Each call replaces the previous ThirdModel, so the click listener below belongs to the
        // newest model.
        setThirdModel(new ThirdModel());
        getThirdModel().setLoginType(ACTION_LOGIN_WECHAT_TYPE);
        // Type number 4 also picks the display name through getLoginName(4).
        getThirdModel().setLoginTypeInt(4);
        getThirdModel().setThirdViewName(getLoginName(4));
        getThirdModel().setCompanyId(String.valueOf(SupremeLiteConstants.WECHAT));

        int resourceID = ResourceUtils.getResourceID(getActivity(), "-1");

        getThirdModel().setThirdViewResId(resourceID);
        // The callback is read with getLoginCallBack() at click time, and isCallFrom is true, so a
        // tap can fall back to the QR code flow.
        getThirdModel().setLoginClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wechatLoginAuthor(getLoginCallBack(), true);
            }
        });

        SupremeSdk.getInstance().addThirdLoginView(getThirdModel());
    }

    /**
     * 微信登录授权
     *
     * @param callBack   微信登录回调
     * @param isCallFrom 是否由 UI 调用（显示 Loading，未安装微信时改用扫码登录）
     */
    public void wechatLoginAuthor(LoginCallBack callBack, boolean isCallFrom) {
        // Fails fast with 40001 before any WeChat API object is created.
        if (TextUtils.isEmpty(getWechatAppId())) {
            callBack.onResult(40001, "微信appId未配置", "");
            return;
        }
        // The API is created and registered once; later calls reuse it even if the top activity
        // has changed.
        if (mWechatApi == null) {
            mWechatApi = WXAPIFactory.createWXAPI(GSActivityUtils.getTopActivity(), getWechatAppId(), true);
            mWechatApi.registerApp(getWechatAppId());
        }

        // Stored before branching because loginToSupreme later reads getLoginCallBack() and
        // isCallFromUI() rather than taking them as parameters.
        setLoginCallBack(callBack);
        setCallFromUI(isCallFrom);

        // WeChat not installed: UI calls switch to the QR flow, which reports to the passed
        // callBack directly; other callers get 40002 and nothing is sent.
        if (!mWechatApi.isWXAppInstalled()) {
            if (isCallFrom) {
                requestQrCodeMessage(callBack);
            } else {
                callBack.onResult(40002, "微信未安装", "");
            }
            return;
        }

        SdkWechatManager.getInstance().setWechatApi(mWechatApi);
        // Registers the result handler on the shared manager; on code 1000 the code_msg argument
        // carries the authorization code.
        SdkWechatManager.getInstance().setWechatLoginCallBack(new SupremeCallBack() {
            @Override
            public void onResult(int code, String code_msg) {
                // The counter lives on SdkWechatManager and is shared. Within this class it goes
                // back to 0 when the authorization or the login request ends, so repeated
                // deliveries before then are ignored.
                int count = SdkWechatManager.getInstance().getWeChatCallBackCount();
                // Example: the first delivery raises the count from 0 to 1 and is handled. A
                // second delivery before any reset makes it 2 and is skipped.
                count++;
                SdkWechatManager.getInstance().setWeChatCallBackCount(count);
                // 只处理第一次回调
                if (SdkWechatManager.getInstance().getWeChatCallBackCount() == 1) {
                    // Success leaves the counter at 1, so extra deliveries stay ignored while the
                    // backend login is in flight.
                    if (code == 1000) {
                        //授权成功
                        ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeThirdCallBackAction(WechatLoginPlugin.ACTION_LOGIN_WECHAT_TYPE), "0", ActionEventManager.getEventRespData());

                        // The shared request map is cleared so keys from an earlier attempt are
                        // not resent. Only the code goes in here; loginToSupreme adds companyId.
                        getRequestDataMap().clear();
                        getRequestDataMap().put("code", code_msg);
                        loginToSupreme(getRequestDataMap());
                    } else if (code == 1002) {
                        //授权取消
                        ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeThirdCallBackAction(WechatLoginPlugin.ACTION_LOGIN_WECHAT_TYPE), "2", ActionEventManager.getEventRespData());
                        // Cancel and failure reset the counter at once so the user can retry. Both
                        // report 1001 to the caller, with different messages.
                        SdkWechatManager.getInstance().setWeChatCallBackCount(0);
                        getLoginCallBack().onResult(1001, "授权取消", "");
                    } else {
                        //授权失败
                        ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeThirdCallBackAction(WechatLoginPlugin.ACTION_LOGIN_WECHAT_TYPE), "1", ActionEventManager.getEventRespData());
                        SdkWechatManager.getInstance().setWeChatCallBackCount(0);
                        getLoginCallBack().onResult(1001, "授权失败", "");
                    }
                }
            }
        });

        // 发送请求
        SendAuth.Req wechatReq = new SendAuth.Req();
        // 应用授权作用域，如获取用户信息
        wechatReq.scope = "snsapi_userinfo";
        // 用于保持请求和回调的状态，授权请求或原样带回
        wechatReq.state = "supreme_sdk_wechat_login";
        // 向微信发送请求
        mWechatApi.sendReq(wechatReq);

        // Logs the call-out to WeChat once the request has been dispatched. The actual result
        // arrives later through the handler registered above.
        ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeCallThirdAction(WechatLoginPlugin.ACTION_LOGIN_WECHAT_TYPE), "0", ActionEventManager.getEventRespData());
    }

    /**
     * Adds companyId to the given map in place, then posts it. Results go to getLoginCallBack(),
     * not to a parameter.
     */
    @Override
    public void loginToSupreme(Map<String, String> requestData) {
        //  若与UI 调用，则显示 Loading
        if (isCallFromUI() && getLoginActionCallBack() != null) {
            // The loading indicator appears only for UI-started logins that have an action
            // callback.
            getLoginActionCallBack().showLoginLoading();
        }
        // Uses wechatLoginType, which defaults to the WECHAT constant but can be changed with
        // setWechatLoginType.
        requestData.put("companyId", String.valueOf(getWechatLoginType()));
        ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestStartAction(WechatLoginPlugin.ACTION_LOGIN_WECHAT_TYPE), "0", ActionEventManager.getEventRespData());

        HttpHelperV2.getInstance().postThirdLoginRequest(THIRD_LOGIN_ROUTE_V2, requestData, new PackNetCallBack() {

            @Override
            public void success(JSONObject mainObj) throws JSONException {
                // Resetting here lets the next WeChat authorization be handled. The failed() path
                // resets the counter as well.
                SdkWechatManager.getInstance().setWeChatCallBackCount(0);

                // data is read before the code is checked because the verification branch needs
                // it.
                String msg = mainObj.getString("msg");
                int code = mainObj.getInt("code");
                JSONObject dataObj = mainObj.getJSONObject("data");
                // On code 0 the response is passed on whole; this branch does not call the login
                // callback itself.
                if (code == 0) {
                    ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestEndAction(WechatLoginPlugin.ACTION_LOGIN_WECHAT_TYPE), "0", ActionEventManager.getEventRespData());
                    refreshCacheUserModelAndIsGoToRealNamePageV2(mainObj);
                } else {
                    // Codes that need extra verification open the verify view with the response
                    // data instead of reporting an error. All other codes reach the caller as
                    // 1001, with a message built from msg and code.
                    if (VerifyAuthManager.getInstance().isOpenVerify(code)) {//需要验证验证码
                        VerifyAuthManager.getInstance().showVerifyView(code, dataObj);
                    } else {
                        getLoginCallBack().onResult(1001, SdkActionDelegate.showCodeOrMessage(msg, code), "");
                        ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestEndAction(WechatLoginPlugin.ACTION_LOGIN_WECHAT_TYPE), "1", ActionEventManager.getEventRespData(code, msg));
                    }
                }
            }

            @Override
            public void failed(int code, String msg) {
                // Network-level failure: reset the counter so WeChat results are accepted again,
                // then report 1001.
                SdkWechatManager.getInstance().setWeChatCallBackCount(0);
                getLoginCallBack().onResult(1001, SdkActionDelegate.showCodeOrMessage(msg, code), "");
                ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestEndAction(WechatLoginPlugin.ACTION_LOGIN_WECHAT_TYPE), "1", ActionEventManager.getEventRespData(code, msg));
            }
        });
    }

    /**
     * 请求微信二维码信息
     *
     * @param callBack 回调
     */
    private void requestQrCodeMessage(final LoginCallBack callBack) {
        // QR flow events use the wxqrcode type so they can be told apart from app-path events.
        ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeCallThirdAction(ACTION_LOGIN_WECHAT_QRCODE_TYPE), "0", ActionEventManager.getEventRespData());

        Map<String, String> requestData = new HashMap<>();
        // Always sends the WECHAT constant here, not wechatLoginType, together with the app and
        // channel ids from the SDK config.
        requestData.put("companyId", String.valueOf(SupremeLiteConstants.WECHAT));
        requestData.put("appId", SdkManager.getInstance().getConfig().getAppId());
        requestData.put("channelId", SdkManager.getInstance().getConfig().getChannelId());
        ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestStartAction(ACTION_LOGIN_WECHAT_QRCODE_TYPE), "0", ActionEventManager.getEventRespData());

        HttpHelperV2.getInstance().postThirdLoginRequest(WECHAT_QRCODE_ROUTE, requestData, new PackNetCallBack() {

            @Override
            public void success(JSONObject mainObj) throws JSONException {
                String msg = mainObj.getString("msg");
                int code = mainObj.getInt("code");
                // Only code 0 goes on to the dialog. Any other code, and any network failure, ends
                // the attempt with 1001.
                if (code == 0) {
                    JSONObject dataObj = mainObj.getJSONObject("data");
                    ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestEndAction(ACTION_LOGIN_WECHAT_QRCODE_TYPE), "0", ActionEventManager.getEventRespData(code, msg));
                    showLoginQrcode(dataObj, callBack);
                } else {
                    callBack.onResult(1001, SdkActionDelegate.showCodeOrMessage(msg, code), "");
                    ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestEndAction(ACTION_LOGIN_WECHAT_QRCODE_TYPE), "1", ActionEventManager.getEventRespData(code, msg));
                }
            }

            @Override
            public void failed(int code, String msg) {
                callBack.onResult(1001, SdkActionDelegate.showCodeOrMessage(msg, code), "");
                ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestEndAction(ACTION_LOGIN_WECHAT_QRCODE_TYPE), "1", ActionEventManager.getEventRespData(code, msg));
            }
        });
    }

    /**
     * 显示微信登录二维码
     *
     * @param dataObj  json
     * @param callBack LoginCallBack
     */
    private void showLoginQrcode(JSONObject dataObj, final LoginCallBack callBack) throws JSONException {
        // All three fields are required. A missing one makes getString throw JSONException, which
        // leaves this method through its throws clause before the dialog exists.
        final String noncestr = dataObj.getString("noncestr");
        final String timestamp = dataObj.getString("timestamp");
        final String signature = dataObj.getString("signature");
        // The dialog is built here but shown only once a QR image arrives. Outside taps cannot
        // close it, so the back control is the user's way out.
        final QRCodeDialog dialog = new QRCodeDialog(SdkManager.getInstance().getActivity());
        dialog.setCanceledOnTouchOutside(false);
        ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeCallThirdAction(ACTION_LOGIN_WECHAT_QRCODE_TYPE), "0", ActionEventManager.getEventRespData());

        // The same signing values are kept in the closures so a timeout refresh can reuse them.
        refreshQRCode(dialog, noncestr, timestamp, signature, callBack);
    }

    /**
     * 刷新二维码授权
     *
     * @param dialog     二维码对话框 View
     * @param noncestr   随机字符串
     * @param timestamp  时间戳
     * @param signature  签名
     * @param loginNewCb 回调
     */
    private void refreshQRCode(final QRCodeDialog dialog, final String noncestr, final String
            timestamp, final String signature, final LoginCallBack loginNewCb) {
        //获取二维码并展示
        String wechatAppId = SdkManager.getInstance().getConfig().getWechatAppId();
        // Clears earlier listeners so that, after a refresh, only the new listener receives
        // events.
        DiffDevOAuthFactory.getDiffDevOAuth().removeAllListeners();
        // The app id comes straight from the config here, not from the cached getWechatAppId
        // value.
        DiffDevOAuthFactory.getDiffDevOAuth().auth(wechatAppId, "snsapi_userinfo", noncestr, timestamp, signature, new OAuthListener() {
            @Override
            public void onAuthGotQrcode(String qrcodeBase64, byte[] imgBuf) {
                Logger.showLogD("微信扫码获取二维码数据");
                // imgBuf holds the QR image bytes. If they cannot be decoded, the attempt fails
                // with 1001 and the dialog is never shown.
                Bitmap bitmap = BitmapFactory.decodeByteArray(imgBuf, 0, imgBuf.length);
                if (bitmap == null) {
                    loginNewCb.onResult(1001, SdkActionDelegate.showCodeOrMessage("登录失败", 1001), "");
                } else {
                    BitmapDrawable drawable = new BitmapDrawable(getActivity().getResources(), bitmap);
                    // show runs on every new image. Hiding the refresh and blur overlays clears
                    // the state left by a previous timeout.
                    dialog.show();
                    //显示二维码布局
                    dialog.getRefreshTv().setVisibility(View.GONE);
                    dialog.getBlurTv().setVisibility(View.GONE);
                    dialog.getQrcodeIv().setBackground(drawable);
                    //返回登录上一层
                    dialog.getBackTv().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeThirdCallBackAction(ACTION_LOGIN_WECHAT_QRCODE_TYPE), "2", ActionEventManager.getEventRespData());

                            // Detaches the auth session before dismissing so no later callback
                            // acts on a closed dialog. The caller gets 1001 with a message built
                            // from code 1002.
                            DiffDevOAuthFactory.getDiffDevOAuth().detach();
                            dialog.dismiss();
                            loginNewCb.onResult(1001, SdkActionDelegate.showCodeOrMessage("取消登录", 1002), "");
                        }
                    });
                }
            }

            @Override
            public void onQrcodeScanned() {
                //扫描完成
                Logger.showLogD("微信扫码完成");
            }

            /**
             * 授权回调
             */
            @Override
            public void onAuthFinish(OAuthErrCode oAuthErrCode, String authCode) {
                Logger.showLogD("微信扫码授权回调");
                //检查授权
                DiffDevOAuthFactory.getDiffDevOAuth().detach();
                if (oAuthErrCode == OAuthErrCode.WechatAuth_Err_OK) {
                    //授权成功
                    dialog.dismiss();
                    getRequestDataMap().clear();
                    getRequestDataMap().put("code", authCode);
                    loginToSupreme(getRequestDataMap());

                    ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeThirdCallBackAction(ACTION_LOGIN_WECHAT_QRCODE_TYPE), "0", ActionEventManager.getEventRespData());

                } else if (oAuthErrCode == OAuthErrCode.WechatAuth_Err_Timeout) {//扫码过期
                    // On timeout the dialog stays open with the refresh and blur overlays showing,
                    // and the callback is not called.
                    Logger.showLogD("微信扫码授权回调超时");
                    final TextView textView = dialog.getRefreshTv();
                    textView.setVisibility(View.VISIBLE);
                    dialog.getBlurTv().setVisibility(View.VISIBLE);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            textView.setVisibility(View.GONE);
                            dialog.getBlurTv().setVisibility(View.GONE);
                            // Retry calls refreshQRCode again with the original noncestr,
                            // timestamp and signature; no new signing data is requested.
                            refreshQRCode(dialog, noncestr, timestamp, signature, loginNewCb);
                        }
                    });
                    ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeThirdCallBackAction(ACTION_LOGIN_WECHAT_QRCODE_TYPE), "1", ActionEventManager.getEventRespData(oAuthErrCode.getCode(), "二维码过期"));
                } else if (oAuthErrCode == OAuthErrCode.WechatAuth_Err_Cancel) {
                    // User cancel closes the dialog and reports 1001 with a message built from
                    // 1002. Any other error code goes to the final branch as a 1001 failure.
                    dialog.dismiss();
                    ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeThirdCallBackAction(ACTION_LOGIN_WECHAT_QRCODE_TYPE), "2", ActionEventManager.getEventRespData(oAuthErrCode.getCode(), "取消登录"));
                    loginNewCb.onResult(1001, SdkActionDelegate.showCodeOrMessage("取消登录", 1002), "");
                } else {
                    dialog.dismiss();
                    ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeThirdCallBackAction(ACTION_LOGIN_WECHAT_QRCODE_TYPE), "1", ActionEventManager.getEventRespData(oAuthErrCode.getCode(), "登录失败"));
                    loginNewCb.onResult(1001, SdkActionDelegate.showCodeOrMessage("登录失败", 1001), "");
                }
            }
        });
    }

    /**
     * Lazy lookup. While the cached value is null or empty, each call reads the config again, so
     * an id set later is picked up.
     */
    public String getWechatAppId() {
        if (TextUtils.isEmpty(mWechatAppId)) {
            mWechatAppId = SdkManager.getInstance().getConfig().getWechatAppId();
        }
        return mWechatAppId;
    }

    public int getWechatLoginType() {
        return wechatLoginType;
    }

    /**
     * Changes only the companyId that loginToSupreme sends. The login button model and the QR
     * request still use the WECHAT constant.
     */
    public void setWechatLoginType(int wechatLoginType) {
        this.wechatLoginType = wechatLoginType;
    }
}
