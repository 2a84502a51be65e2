/*
 * Shared presenter logic for the login screens: it fills the base request map with device and SDK
 * fields, builds the ordered list of login entry models shown as icons, and carries QQ, WeChat and
 * other third-party authorizations through to a backend login request. refreshLoginThirdModel
 * fills mThirdModelList from the login switches. sortThirdLoginModel then appends the
 * backend-sorted models and gives most of them a callback that forwards their auth result to
 * thirdToSupremeV2. Each login path ends in one of the refreshCacheUserModel methods, which either
 * open the real-name page or report success through loginCallBack. refreshLoginThirdModel must run
 * before getThirdModelList, checkThirdLoginName or the fallback in getLoginName, because the list
 * field starts out null. The class also builds the privacy agreement text, with clickable links,
 * that the privacy dialog shows.
 */
package com.fenletix.supremesdk.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.fenletix.core.util.env.pool.EnvPool;
import com.fenletix.supremesdk.common.EncryptUtils;
import com.fenletix.supremesdk.common.HttpHelper;
import com.fenletix.supremesdk.common.HttpHelperV2;
import com.fenletix.supremesdk.common.Logger;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.common.Utils;
import com.fenletix.supremesdk.listener.BaseLoginView;
import com.fenletix.supremesdk.listener.PackNetCallBack;
import com.fenletix.supremesdk.listener.ThirdAuthCallback;
import com.fenletix.supremesdk.manager.ActionEventManager;
import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.manager.VerifyAuthManager;
import com.fenletix.supremesdk.manager.ViewManager;
import com.fenletix.supremesdk.model.PrivacyContentModel;
import com.fenletix.supremesdk.model.ThirdModel;
import com.fenletix.supremesdk.plugin.LoginCallBack;
import com.fenletix.supremesdk.plugin.QQLoginPlugin;
import com.fenletix.supremesdk.plugin.WechatLoginPlugin;
import com.fenletix.supremesdk.view.activity.BaseLoginDialogView;
import com.fenletix.supremesdk.view.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于存放登录模块通用方法
 *
 */
public abstract class BaseLoginPresenter<V extends BaseLoginView> extends BasePresenter<V> {

    /**
     * Route for the first-version third-party login request, posted by thirdToSupreme through
     * HttpHelper.
     */
    private static final String THIRD_LOGIN_ROUTE = "/socialite/appAuth";//三方授权登录接口

    /**
     * Route for the second-version request, posted by thirdToSupremeV2 through HttpHelperV2.
     */
    public static final String THIRD_LOGIN_ROUTE_V2 = "/authen/v2/appAuth";//三方授权登录接口V2


    //全局登录类型标识
    public String mThirdLoginType;

    //三方登录方式集合
    protected List<ThirdModel> mThirdModelList;

    /**
     * Login entry the user has currently selected; this class only stores it and returns it
     * through the accessors.
     */
    private ThirdModel mCurrentModel;




    /**
     * Only hands the view to BasePresenter; the request fields are filled later in init.
     */
    public BaseLoginPresenter(V view) {
        super(view);
    }

    @Override
    public void init(Activity mActivity) {
        super.init(mActivity);
        // Reset to "300" on every init; nothing else in this class reads it.
        mThirdLoginType = "300";
        // Falls back to an empty string when no device id is stored, so the deviceID key is always
        // present in mBaseMap.
        String deviceID = EnvPool.getInstance().getStringEnv(
                "device_id", "");
        mBaseMap.put("deviceID", deviceID);//设备ID
        mBaseMap.put("areaId", "");//分区ID
        mBaseMap.put("OSType", "android");//操作系统
        mBaseMap.put("OSVersion", android.os.Build.VERSION.RELEASE);//操作系统版本
        mBaseMap.put("MobileType", Utils.getDeviceType());//手机型号
        mBaseMap.put("sdkType", "supremesdk");//sdk类型
        // The SDK version reported to the backend is fixed in code, not read from configuration.
        mBaseMap.put("SdkVersion", "2.30.0");
    }


    /**
     * @param loginType
     * @Description 获取所有三方登录的Model数据
     */
    public void refreshLoginThirdModel(int loginType) {
        // The list is rebuilt from scratch on each call, so no entries from an earlier call carry
        // over.
        mThirdModelList = new ArrayList<>();
        //类型2：开启一键登录时显示一键登录，否则显示短信验证码登录
        if (loginType == 2) {
            // One-tap login (type 5) takes precedence over SMS login (type 1). If neither is
            // enabled, the list stays empty for login type 2.
            if (SdkManager.getInstance().getViewManager().isShanYanOpen()){
                ThirdModel model = SdkActionDelegate.createThirdModel(mActivity,
                        5, "R.drawable.supreme_skin_ic_login_phone_img", "shanyan", "shanyan");
                mThirdModelList.add(model);
            }else if (hasSmsLogin()){
                ThirdModel model = SdkActionDelegate.createThirdModel(mActivity,
                        1, "R.drawable.supreme_skin_ic_login_phone_img", "phone", "phone");
                mThirdModelList.add(model);
            }
        }
        //类型1：显示密码登录，并按配置补充唯一的三方登录方式
        if (loginType == 1) {
            if (hasAccountLogin()){
                ThirdModel model = SdkActionDelegate.createThirdModel(mActivity,
                        2, "R.drawable.supreme_skin_ic_login_passport_img", "account", "account");
                mThirdModelList.add(model);
            }
            // Names are collected only when the list is still empty (account login off) and the
            // config names an only-third-login type. Otherwise the list stays empty, and each
            // contains check below is false, so the configured entry is added whenever its type
            // matches.
            ArrayList<String> thirdViewNames = new ArrayList<>();
            if (mThirdModelList.isEmpty() && !TextUtils.isEmpty(SdkManager.getInstance().getConfig().getTheOnlyThirdLoginType())) {
                Logger.showLogD("no third login type, need add login type");
                for (int i = 0; i < ViewManager.getInstance().getThirdSortModel().size(); i++) {
                    ThirdModel thirdModel = ViewManager.getInstance().getThirdSortModel().get(i);
                    thirdViewNames.add(thirdModel.getThirdViewName());
                    Logger.showLogD("no third login type,ViewManager getThirdViewName：" + thirdModel.getThirdViewName());
                    Logger.showLogD("no third login type,ViewManager getLoginType：" + thirdModel.getLoginType());
                }
            }
            // Adds a "hykb" entry as type 8 when it is the configured only type and the backend
            // sort list did not already name it.
            if (!thirdViewNames.contains("hykb") && "hykb".equals(SdkManager.getInstance().getConfig().getTheOnlyThirdLoginType())) {
                Logger.showLogD("no hykb third login type, add hykb");
                ThirdModel model = SdkActionDelegate.createThirdModel(mActivity,
                        8, "R.drawable.supreme_skin_ic_login_hykb_with_text", "hykb", "hykb");
                mThirdModelList.add(model);
            }
            // Same rule for "taptap", added as type 6.
            if (!thirdViewNames.contains("taptap") && "taptap".equals(SdkManager.getInstance().getConfig().getTheOnlyThirdLoginType())) {
                Logger.showLogD("no hykb third login type, add hykb");
                ThirdModel model = SdkActionDelegate.createThirdModel(mActivity,
                        6, "R.drawable.supreme_skin_ic_login_taptap_with_text", "taptap", "taptap");
                mThirdModelList.add(model);
            }
        }
        // Login type 5 shows SMS only, account only, or both in switch order. When neither switch
        // is on, no fixed entry is added.
        if (loginType == 5) {
            if (hasSmsLogin() && !hasAccountLogin()) {
                ThirdModel model = SdkActionDelegate.createThirdModel(mActivity,
                        1, "R.drawable.supreme_skin_ic_login_phone_img", "phone", "phone");
                mThirdModelList.add(model);
            } else if (!hasSmsLogin() && hasAccountLogin()) {
                ThirdModel model = SdkActionDelegate.createThirdModel(mActivity,
                        2, "R.drawable.supreme_skin_ic_login_passport_img", "account", "account");
                mThirdModelList.add(model);
            } else if (hasSmsLogin() && hasAccountLogin()) {
                // Example: pwd sort 1 and sms sort 2 give the account entry first, then the phone
                // entry. Equal values give phone first, because the comparison is strict.
                if (isPWDLoginBeforeSMSLogin()) {
                    ThirdModel model1 = SdkActionDelegate.createThirdModel(mActivity,
                            2, "R.drawable.supreme_skin_ic_login_passport_img", "account", "account");//密码登录
                    mThirdModelList.add(model1);
                    ThirdModel model2 = SdkActionDelegate.createThirdModel(mActivity,
                            1, "R.drawable.supreme_skin_ic_login_phone_img", "phone", "phone");//验证码登录
                    mThirdModelList.add(model2);
                } else {
                    ThirdModel model2 = SdkActionDelegate.createThirdModel(mActivity,
                            1, "R.drawable.supreme_skin_ic_login_phone_img", "phone", "phone");//验证码登录
                    mThirdModelList.add(model2);
                    ThirdModel model1 = SdkActionDelegate.createThirdModel(mActivity,
                            2, "R.drawable.supreme_skin_ic_login_passport_img", "account", "account");//密码登录
                    mThirdModelList.add(model1);
                }
            }
        }
        // Backend-sorted third-party models are appended after the fixed entries added above.
        sortThirdLoginModel(mThirdModelList);//确认图标的顺序
        //超过四个时只保留前三个，并追加“更多”入口
        if (mThirdModelList.size() > 4) {
            List<ThirdModel> thirdModels = mThirdModelList.subList(0, 3);
            // subList is only a view over the old list. Copying it gives an independent, growable
            // list that the "more" entry can be added to.
            mThirdModelList = new ArrayList<>(thirdModels);
            ThirdModel model = SdkActionDelegate.createThirdModel(mActivity,
                    1000, "R.drawable.supreme_skin_ic_login_more_img", "more", "more");
            mThirdModelList.add(model);//更多登录的点击事件
        }
    }


    /**
     * @Description 按后台下发的顺序追加三方登录方式，并为QQ、微信以外的登录方式注入授权回调
     */
    private void sortThirdLoginModel(List<ThirdModel> loginModelList) {
        //需要通过后台下发的第三方返回的list中获取到，需要展示的第三方登录类型
        final List<ThirdModel> models = SdkManager.getInstance().getViewManager().getThirdSortModel();
        // The models come straight from ViewManager, so the callback is attached to the shared
        // instances themselves and not to copies.
        if (!models.isEmpty()) {
            for (final ThirdModel model : models) {
                // Types 3 and 4 (QQ and WeChat in getLoginName) get no callback here; their
                // results arrive through the LoginCallBack in qqLogin and wechatLogin.
                if (!(model.getLoginTypeInt() == 3 || model.getLoginTypeInt() == 4)) {
                    //注入授权结果回调
                    model.setThirdAuthCallback(new ThirdAuthCallback() {
                        @Override
                        public void onResult(int code, Map<String, String> resultMap) {
                            // The model is captured, so the request sends its company id and the
                            // events use its view name.
                            thirdToSupremeV2(resultMap, model);
                        }
                    });
                }
                //然后把第三方登录的类型model按照顺序放到总的list中
                loginModelList.add(model);

            }
        }
    }

    /**
     * @param type
     * @Description 通过登录类型获取登录渠道名称
     */
    public String getLoginName(int type) {
        // Fixed names cover types 1 to 7. Any other type, for example 8, is looked up in the
        // current model list, and an empty string comes back when nothing matches.
        String name = "";
        switch (type) {
            case 1:
                name = "验证码登录";
                break;
            case 4:
                name = "微信登录";
                break;
            case 3:
                name = "QQ登录";
                break;
            case 6:
                name = "tap登录";
                break;
            case 7:
                name = "抖音登录";
                break;
            case 2:
                name = "密码登录";
                break;
            case 5:
                name = "手机号登录";
                break;
            default:
                break;
        }
        if (TextUtils.isEmpty(name)) {
            name = checkThirdLoginName(type);//未匹配时从三方登录列表中查找名称
        }
        return name;
    }

    /**
     * @param type
     * @Description 根据登录类型从三方登录列表中获取展示给用户的登录渠道名称
     */
    public String checkThirdLoginName(int type) {
        // The first model whose type matches wins, and an empty string means no match. The loop
        // needs mThirdModelList to have been built.
        for (ThirdModel model : getThirdModelList()) {
            if (model.getLoginTypeInt() == type) return model.getThirdViewName();
        }
        return "";
    }

    /**
     * @param mContext
     * @param id
     * @Description 获取Drawable资源配置
     */
    public Drawable getDrawable(Context mContext, int id) {
        // Context.getDrawable(int) exists from API 21. Older devices go through the Resources
        // variant instead.
        return Build.VERSION.SDK_INT >= 21 ? mContext.getDrawable(id) : mContext.getResources().getDrawable(id);
    }

    public List<ThirdModel> getThirdModelList() {
        return mThirdModelList;
    }

    public ThirdModel getCurrentModel() {
        return mCurrentModel;
    }

    public void setCurrentModel(ThirdModel currentModel) {
        this.mCurrentModel = currentModel;
    }


    /**
     * @Description 判断是否配置了QQ appId且后台开启了QQ登录
     */
    protected boolean hasQQLogin() {
        // Both are required: an app id set in the local config and the backend switch turned on.
        boolean hasQqAppid = !TextUtils.isEmpty(SdkManager.getInstance().getConfig().getQqAppId());//判断是否设置了qqAppId
        //后台QQ登录开关是否开启
        boolean isQQLoginOpen = SdkManager.getInstance().getViewManager().getLoginSwitchModel().isQQLoginOpen();
        return hasQqAppid && isQQLoginOpen;
    }

    /**
     * @Description 判断是否配置了微信 appId且后台开启了微信登录
     */
    protected boolean hasWechatLogin() {
        // Same two-part check as hasQQLogin, using the WeChat app id and switch.
        boolean hasWechatAppid = !TextUtils.isEmpty(SdkManager.getInstance().getConfig().getWechatAppId());//判断是否设置了WechatAppId
        //wechat登录开关是否被开启
        boolean isWechatLoginOpen = SdkManager.getInstance().getViewManager().getLoginSwitchModel().isWechatLoginOpen();
        return hasWechatAppid && isWechatLoginOpen;
    }

    /**
     * 描述：是否密码登录在短信验证码登录之前
     */
    protected boolean isPWDLoginBeforeSMSLogin() {

        // The lower sort value is shown first. A tie returns false, so SMS login comes first.
        return ViewManager.getInstance().getLoginSwitchModel().getPwdLoginSort() < ViewManager.getInstance().getLoginSwitchModel().getSmsLoginSort();
    }

    /**
     * 描述：是否开启验证码登录
     */
    protected boolean hasSmsLogin() {
        return SdkManager.getInstance().getViewManager().getLoginSwitchModel().isSmsLoginOpen();
    }

    /**
     * 描述：是否开启账号密码登录
     */
    protected boolean hasAccountLogin() {
        return SdkManager.getInstance().getViewManager().getLoginSwitchModel().isPwdLoginOpen();
    }

    /**
     * @Description QQ登录
     */
    public void qqLogin() {
        // isLogging blocks a second tap while an authorization is in progress and shows the
        // fast-click notice instead.
        if (isLogging) {
            showFastClick();
            return;
        }
        isLogging = true;
        mView.startLoading();
        QQLoginPlugin.getInstance().qqLoginAuthor(new LoginCallBack() {
            @Override
            public void onResult(int code, String message, String content) {
                // Cleared before branching, so a failed or unparsable result also allows the user
                // to try again.
                isLogging = false;
                if (code == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        // On success the plugin content is parsed as JSON and handled by the V2
                        // path as login type 3.
                        refreshCacheUserModelAndIsGoToRealNamePageV2(jsonObject, 3);
                    } catch (JSONException e) {
                        // Content that is not valid JSON is reported as failure code 1001.
                        loginCallBack(1001, "数据解析失败");
                    }
                } else {
                    loginCallBack(code, message);
                }
            }
        }, true);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the activity result so the QQ plugin can receive the authorization result that
        // is delivered to the activity.
        QQLoginPlugin.getInstance().onActivityResult(requestCode, resultCode, data);
    }


    /**
     * @Description 微信登录
     */
    public void wechatLogin() {
        // Same guard and flow as qqLogin, but the parsed result is handled as login type 4.
        if (isLogging) {
            showFastClick();
            return;
        }
        isLogging = true;
        mView.startLoading();
        WechatLoginPlugin.getInstance().wechatLoginAuthor(new LoginCallBack() {
            @Override
            public void onResult(int code, String message, String content) {
                isLogging = false;
                if (code == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        refreshCacheUserModelAndIsGoToRealNamePageV2(jsonObject, 4);
                    } catch (JSONException e) {
                        loginCallBack(1001, "数据解析失败");
                    }
                } else {
                    loginCallBack(code, message);
                }
            }
        }, true);
    }


    /***
     * @Description       确保加载框已创建并显示
     */
    private void isLoadingDismissWhenLoginMiddleState(){
        // Reuses the loading dialog held by DialogManager, and creates and registers one when none
        // exists, so the SDK never has two at once. show is called only when it is not already
        // showing.
        LoadingDialog loadingDialog = DialogManager.getInstance().getLoadingDialog();
        if (loadingDialog == null){
            loadingDialog = new LoadingDialog(mActivity);
            DialogManager.getInstance().setLoadingDialog(loadingDialog);
        }
        if (!loadingDialog.isShowing()){
            loadingDialog.show();
        }
    }

    /**
     * 将三方授权结果提交给后台完成登录
     *
     * @param resultMap 第三方登录中所需参数集合
     * @param model     当前三方登录方式
     */
    public void thirdToSupreme(Map<String, String> resultMap, final ThirdModel model) {
        // With a null result map, the failure is reported as 1001 and no request is sent.
        if (resultMap == null) {
            loginCallBack(1001, "登录失败。");
            return;
        }

        mView.startLoadingWitchContent("账号登录中...",1);


        // Base fields go in first, so entries from resultMap can override companyid, app_id and
        // channelId. The fields put after putAll override resultMap in turn.
        Map<String, String> map = new HashMap<>();
        map.put("companyid", model.getCompanyId());//游戏公司id
        map.put("app_id", SdkManager.getInstance().getConfig().getAppId());//游戏id
        map.put("channelId", SdkManager.getInstance().getConfig().getChannelId());
        map.putAll(resultMap);
        map.put("client_ip", Utils.getIpAddress());//本机ip
        map.put("supremesdk", "1");//是否supremesdk
        map.put("sdkType", "supremesdk");//sdk类型
        map.put("type", "0");
        //生成签名算法
        String sign = Utils.getSign(Utils.sortMap(map), "SIGN_KEY_PLACEHOLDER");
        map.put("hash", EncryptUtils.MD5(sign));
        //行为日志埋点
        ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestStartAction(model.getThirdViewName()), "0", ActionEventManager.getEventRespData());
        HttpHelper.getInstance().postThirdLoginRequest(THIRD_LOGIN_ROUTE, map, new PackNetCallBack() {
            @Override
            public void success(JSONObject jsonObject) throws JSONException {
                Logger.showLogD("登录成功：" + jsonObject.toString());
                // Code 0 sends data to the first-version handler with the model's type. Any other
                // code is reported as 1001 with the server message, and an end event is logged
                // with "1".
                if (jsonObject.has("code") && jsonObject.getInt("code") == 0) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    refreshCacheUserModelAndIsGoToRealNamePage(data, model.getLoginTypeInt());
                    ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestEndAction(model.getThirdViewName()), "0", ActionEventManager.getEventRespData());
                } else {
                    String msg = jsonObject.getString("message");
                    int code = jsonObject.getInt("code");
                    loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(msg, code));
                    ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestEndAction(model.getThirdViewName()), "1", ActionEventManager.getEventRespData(code, msg));
                }
            }

            @Override
            public void failed(int errorCode, String errorString) {
                Logger.showLogD("登录失败：" + errorString);
                loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(errorString, errorCode));
                ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestEndAction(model.getThirdViewName()), "1", ActionEventManager.getEventRespData(errorCode, errorString));
            }
        });

    }


    /**
     * @param resultMap 第三方登录中所需参数集合
     * @param model     当前三方登录方式
     * @Description 第三方登录二期需求封装用
     */
    public void thirdToSupremeV2(Map<String, String> resultMap, final ThirdModel model) {
        // The third-party callback event is logged first, "1" for a null map and "0" otherwise,
        // before any request is made.
        if (resultMap == null) {
            ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeThirdCallBackAction(model.getThirdViewName()),
                    "1", ActionEventManager.getEventRespData());
            loginCallBack(1001, "登录失败。");
            return;
        } else {
            ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeThirdCallBackAction(model.getThirdViewName()),
                    "0", ActionEventManager.getEventRespData());
        }
        mView.startLoadingWitchContent("账号登录中...",1);
        Map<String, String> map = new HashMap<>();
        // This version uses the key companyId and adds only resultMap, whose entries can override
        // it. Unlike the first version, it adds no app, channel or signature fields.
        map.put("companyId", model.getCompanyId());//游戏公司id
        map.putAll(resultMap);
        //行为日志埋点
        ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestStartAction(model.getThirdViewName()), "0", ActionEventManager.getEventRespData());
        HttpHelperV2.getInstance().postThirdLoginRequest(THIRD_LOGIN_ROUTE_V2, map, new PackNetCallBack() {
            @Override
            public void success(JSONObject jsonObject) throws JSONException {
                // data is read before code is checked, so a response without data throws
                // JSONException out of success.
                JSONObject data = jsonObject.getJSONObject("data");
                if (jsonObject.getInt("code") == 0) {
                    ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestEndAction(model.getThirdViewName()), "0", ActionEventManager.getEventRespData());
                    refreshCacheUserModelAndIsGoToRealNamePageV2(data, model.getLoginTypeInt());
                } else {
                    String msg = jsonObject.getString("msg");
                    int code = jsonObject.getInt("code");
                    // Codes that need extra verification go to VerifyAuthManager with data. On
                    // that path there is no failure callback and no end event.
                    if(VerifyAuthManager.getInstance().isOpenVerify(code)){
                        VerifyAuthManager.getInstance().showVerifyView(code, data);
                    }else {
                        loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(msg,code));
                        // Besides loginCallBack, failures are also sent to the game through
                        // SdkManager with code 100101 and the raw message.
                        SdkManager.getInstance().callBackRunOnUiThread(100101, msg);
                        ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestEndAction(model.getThirdViewName()), "1", ActionEventManager.getEventRespData(code, msg));
                    }
                }
            }

            @Override
            public void failed(int errorCode, String errorString) {
                Logger.showLogD("登录失败：" + errorString);
                loginCallBack(1001, SdkActionDelegate.showCodeOrMessage(errorString, errorCode));
                ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeRequestEndAction(model.getThirdViewName()), "1", ActionEventManager.getEventRespData(errorCode, errorString));
            }
        });
    }


    /**
     * 需要刷新缓存登录的userModel并根据实名认证的状态来判断是否弹出实名界面
     *
     * @param jsonObject 登录返回的信息封装到jsonObject
     * @param type       当次登录的类型
     */
    protected void refreshCacheUserModelAndIsGoToRealNamePage(JSONObject jsonObject, int type) {
        // The user model is parsed and saved locally before the status check, so both branches
        // keep the login data.
        SdkActionDelegate.parseLoginDataToUserModel(jsonObject, type);
        SdkActionDelegate.saveLoginDataToLocal();
        // A RealNameStatus of 0 opens the real-name page. If it is missing or any other value, the
        // JSON string is passed to loginCallBack as success code 1000.
        if (jsonObject.has("RealNameStatus") && jsonObject.optInt("RealNameStatus") == 0) {
            mView.endLoading();
            mView.showRealNamePage();
        } else {
            loginCallBack(1000, jsonObject.toString());
        }

    }

    /**
     * 需要刷新缓存登录的userModel并根据返回的status来判断是否弹出实名界面
     *
     * @param jsonObject 登录返回的信息封装到jsonObject
     * @param type       当次登录的类型
     */
    protected void refreshCacheUserModelAndIsGoToRealNamePageV2(JSONObject jsonObject, int type) {

        // Unlike the first version, this method saves locally only in the status 0 branch, before
        // the real-name page opens.
        SdkActionDelegate.parseLoginDataToUserModelV2(jsonObject);
        //status为0时保存登录数据并弹出实名界面，否则回调登录成功
        if (jsonObject.has("status") && jsonObject.optInt("status") == 0) {
            SdkActionDelegate.saveLoginDataToLocal();
            mView.endLoading();
            mView.showRealNamePage();
        } else {
            loginCallBack(1000, jsonObject.toString());
        }
    }


    public PrivacyContentModel createPrivacyDialogPhoneContentModel(){
        return null;
    }

    public PrivacyContentModel createPrivacyDialogAccountContentModel(){
        return null;
    }

    public void createPrivacyNewDialog(PrivacyContentModel model, final View.OnClickListener closeCallback, final View.OnClickListener sureCallback, DialogInterface.OnDismissListener listener){

        // No span callback is passed, so taps on the leading text only clear the highlight.
        SpannableStringBuilder stringBuilder = createPrivacySpannableStringBuilder(model, null);

        // The wrappers pass each click on to the listeners the caller supplied.
        DialogManager.getInstance().createPrivacyNewDialog(
                mActivity,
                stringBuilder,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeCallback.onClick(v);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sureCallback.onClick(v);
                    }
                },
                listener
        );
    }

    public SpannableStringBuilder createPrivacySpannableStringBuilder(PrivacyContentModel model, final ClickableSpan spannableStringCallback){

        SpannableStringBuilder mParagraphSsb = new SpannableStringBuilder();

        // Text layout: leading content, then one link per agreement title with separators, then
        // the trailing content.
        mParagraphSsb.append(model.getPreContent());

        Map<String, String> privacyPageMap = new LinkedHashMap<>();
        //如果后台有下发自定义内容则需要确保优先使用
        Map<String, String> agreementMap = ViewManager.getInstance().getAgreementMap();
        // Agreements sent by the backend take precedence over the ones in the local config. The
        // LinkedHashMap keeps the order in which the keys are copied, and that becomes the order
        // of the links.
        if (!agreementMap.isEmpty()){
            privacyPageMap.putAll(agreementMap);
        }else{
            privacyPageMap.putAll(SdkManager.getInstance().getConfig().getPravicyMap());
        }

        if (model.isPreContentClickable()){
            // The leading text becomes a plain-colored, non-underlined click target whose
            // background is transparent. It calls the optional span callback.
            mParagraphSsb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // Clears the focus and background so the tapped text shows no leftover
                    // highlight.
                    view.clearFocus();
                    view.setBackgroundColor(Color.TRANSPARENT);
                    if (spannableStringCallback != null){
                        spannableStringCallback.onClick(view);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.bgColor = Color.parseColor("#00FFFFFF");
                    ds.setUnderlineText(false);
                    ds.setColor(ResUtils.getColorValue(mActivity,"supreme_user_agree_text_color"));
                }
            }, 0, model.getPreContent().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        List<String> urlkey = new ArrayList<>();
        // Links, and the extra append content, are added only when some agreement map is
        // non-empty.
        if (!privacyPageMap.isEmpty()){
            for (String key : privacyPageMap.keySet()) {
                urlkey.add(key);
            }

            //如有附加内容则追加
            if (!TextUtils.isEmpty(model.getAppendContent())){
                // The URL is added to the map before the key goes into urlkey, so the lookup below
                // finds it.
                privacyPageMap.put(model.getAppendContent(),model.getAppendUrl());
                urlkey.add(model.getAppendContent());
            }


            // Separators: two keys A and B give "A和B". Three keys A, B and C give A, a tab, B,
            // "和", then C, so only the last pair is joined by "和".
            for (int i = 0; i < urlkey.size(); i++) {
                // Each title is the link text, with a MyUrlSpan built from its URL, the model's
                // source page and the activity.
                mParagraphSsb.append(urlkey.get(i),new BaseLoginDialogView.MyUrlSpan(privacyPageMap.get(urlkey.get(i)),model.getFromPage(),mActivity),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (urlkey.size() == 1){
                    mParagraphSsb.append("");
                }else if (urlkey.size() == 2){
                    if (i == 0){
                        mParagraphSsb.append("和");
                    }else{
                        mParagraphSsb.append("");
                    }
                }else{
                    if (i == urlkey.size() - 2){
                        mParagraphSsb.append("和");
                    }else if(i == urlkey.size() - 1){
                        mParagraphSsb.append("");
                    }else{
                        mParagraphSsb.append("\t");
                    }
                }

            }
        }
        // Trailing content goes last and is skipped when it is empty.
        if (!TextUtils.isEmpty(model.getBehindContent())){
            mParagraphSsb.append(model.getBehindContent());
        }
        return mParagraphSsb;
    }
}
