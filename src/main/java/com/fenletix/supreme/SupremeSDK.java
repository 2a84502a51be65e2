/*
 * Bridges the host framework (FENLETIX) to the SupremeSdk login and payment SDK through a lazily
 * created singleton. initSDK must run before the other calls: it reads packaging parameters into
 * fields, registers wrappers and processors, installs two listeners, builds a SupremeSdkConfig,
 * initializes the one-click login class chosen by reflection, then initializes SupremeSdk and
 * reports success or failure to the framework. SDK results come back through a global
 * SupremeCallBack that maps each result code to a framework success or failure callback. The
 * framework listener in turn feeds login, anti-addiction and cashier events back into SupremeSdk.
 * The pay map set by the framework's show_dialog event is shared between pay(), which reads
 * payType from it, and the payment-success callback, which copies its extension into the result.
 */
package com.fenletix.supreme;

import android.app.Activity;
import android.text.TextUtils;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.base.ISDKListener;
import com.gs.sdk.params.PayParams;
import com.gs.sdk.params.RoleParams;
import com.gs.sdk.params.UTResult;
import com.gs.sdk.plugin.GSAction;
import com.gs.sdk.plugin.GSAnalytics;
import com.gs.sdk.plugin.GSUser;
import com.gs.sdk.utils.LogUtils;
import com.fenletix.core.util.dev.SDKParams;
import com.alibaba.fastjson.JSON;
import com.fenletix.core.util.log.GSLogger;
import com.fenletix.core.util.pack.PackUtils;
import com.fenletix.supreme.account.AccountCenterSDK;
import com.fenletix.supreme.login.DouYinSDK;
import com.fenletix.supreme.wrapper.LoginProcess;
import com.fenletix.supreme.wrapper.LoginWrapper;
import com.fenletix.supreme.wrapper.MiniProgramProcess;
import com.fenletix.supreme.wrapper.MiniProgramWrapper;
import com.fenletix.supreme.wrapper.TargetAppPageWrapper;
import com.fenletix.supremesdk.SupremeSdk;
import com.fenletix.supremesdk.SupremeSdkConfig;
import com.fenletix.supremesdk.SupremeSdkPayParams;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.common.SpUtils;
import com.fenletix.supremesdk.listener.SupremeCallBack;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.plugin.DouYinLoginPlugin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Keeps parsed configuration, the age and real-name status from the last login callback, and the
 * pay map as instance state between calls.
 */
public class SupremeSDK {

    /**
     * SDK日志TAG
     */
    private static final String TAG = "supreme";

    /**
     * 实例对象
     */
    private static SupremeSDK instance = null;


    /**
     * SDK的一些参数
     */
    private boolean is_online;
    /**
     * Filled only by parseSDKParams; an empty string means the value is not configured, and
     * initSDK then skips the matching builder setter.
     */
    private String qq_appid;
    private String wechat_appid;
    /**
     * Agreement link URLs; the child-protection and service-list URLs are also dropped when they
     * hold the literal text "null".
     */
    private String user_url;
    private String privacy_url;
    private String child_protect_url;
    private String third_sdk_privacy_url;
    /**
     * Passed to DouYinSDK.init even when empty, unlike the builder setter, which is skipped for an
     * empty key.
     */
    private String douYinClientKey;
    private String shanyan_app_id;

    /**
     * 一键登录方式开关
     */
    private String oneClickSwitch;
    /**
     * Used only when oneClickSwitch is "1", as the second argument of the reflective doInit call.
     */
    private String aliYunKey;

    /**
     * 防沉迷弹窗回调的code和方法名
     */
    private static final int ANTIADDICTION_SHOW_CODE = 65;
    /**
     * Matched together with code 65 in the framework listener to close SupremeSdk pages when the
     * anti-addiction dialog shows.
     */
    public static final String ANTIADDICTION_SHOW_NAME = "method_antiaddiction_show";


    /**
     * initSDK sets STATE_INITING at its start and STATE_INITED at its end, including when
     * initialization threw.
     */
    private enum STATE {
        /**
         * 无状态
         */
        STATE_NONE,
        /**
         * 初始化中
         */
        STATE_INITING,
        /**
         * 已经初始化
         */
        STATE_INITED,
        /**
         * 已经登录
         */
        STATE_LOGIN
    }

    /**
     * Creates the object on the first call and returns the same one afterwards, so age,
     * realNameStatus and payMap carry over between logins for the life of the process.
     */
    public static SupremeSDK getInstance() {
        if (instance == null) {
            instance = new SupremeSDK();
        }
        return instance;
    }

    /**
     * Set from userAge in the login-success callback and copied into the framework's UTResult by
     * authSuccess; it stays 0 until a login succeeds.
     */
    private int age = 0;

    private String isAdult = "";//是否成年人

    /**
     * Stored from the login-success payload, defaulting to "1" when the field is absent, and
     * forwarded unchanged to the framework.
     */
    private String realNameStatus = "";

    private STATE state = STATE.STATE_NONE;

    /**
     * Returns null until initSDK has run parseSDKParams, because the field is assigned only there.
     */
    public String getWxAppID() {
        return wechat_appid;
    }

    /**
     * Every string defaults to "" and is_online to true, so the fields are non-null after this
     * runs; reflectOneClickInit depends on that when it calls equals on oneClickSwitch.
     */
    private void parseSDKParams() {
        SDKParams params = PackUtils.getInstance().getSDKParams();
        is_online = params.getBoolean("gs_supreme_is_online", true);
        qq_appid = params.getString("gs_supreme_qq_appid", "");
        wechat_appid = params.getString("gs_supreme_wechat_appid", "");
        shanyan_app_id = params.getString("gs_supreme_shanyan_app_id", "");
        user_url = params.getString("gs_supreme_user_url", "");
        privacy_url = params.getString("gs_supreme_privacy_url", "");
        child_protect_url = params.getString("gs_supreme_child_protect_url", "");
        third_sdk_privacy_url = params.getString("gs_supreme_third_sdk_privacy_url", "");
        douYinClientKey = params.getString("gs_supreme_douyin_clientkey", "");
        //一键登录开关，1：阿里一键登录、非1：闪验一键登录
        oneClickSwitch = params.getString("gs_supreme_oneclick_login_switch", "");
        aliYunKey = params.getString("gs_supreme_aliyun_login_key", "");
    }


    public void initSDK() {
        LogUtils.d(TAG, "start init.");
        // The state changes before any work, so a caller that checks it during initialization sees
        // STATE_INITING.
        state = STATE.STATE_INITING;
        parseSDKParams();

        /** 设定SDK 的Wrapper  */
        FENLETIX.getInstance().addWrapper("platform", LoginWrapper.class.getName());
        // Each wrapper registered under "platform" is paired with a processor keyed by the method
        // name that the wrapper handles.
        FENLETIX.getInstance().addProcessorForMethod("loginWrapper", new LoginProcess());
        FENLETIX.getInstance().addWrapper("platform", MiniProgramWrapper.class.getName());
        FENLETIX.getInstance().addProcessorForMethod("openMiniProgram", new MiniProgramProcess());

        /**
         * 目标应用页面跳转
         */
        FENLETIX.getInstance().addWrapper("tool", TargetAppPageWrapper.class.getName());

        /**
         * 先注册整个SDK的回调
         */
        initCallBack();

        // Any exception from here stops the remaining steps and reports failure code 19 instead,
        // so success code 18 is sent only when every step below completed.
        try {
            /*隐私协议*/
            Map<String, String> privacyMap = new LinkedHashMap<>();
            // A LinkedHashMap keeps insertion order, so the links appear as user agreement,
            // privacy policy, then the two optional entries when present.
            privacyMap.put("《用户协议》", user_url);
            privacyMap.put("《隐私政策》", privacy_url);
            if (!TextUtils.isEmpty(child_protect_url) && !"null".equals(child_protect_url)) {
                privacyMap.put("《儿童个人信息保护政策》", child_protect_url);
            }
            if (!TextUtils.isEmpty(third_sdk_privacy_url) && !"null".equals(third_sdk_privacy_url)) {
                privacyMap.put("《第三方服务清单》", third_sdk_privacy_url);
            }

            /*初始化配置*/
            SupremeSdkConfig.Builder builder = new SupremeSdkConfig.Builder();
            //闪验
            if (!TextUtils.isEmpty(shanyan_app_id)) {
                builder.setShanYanAppId(shanyan_app_id);
            }
            //QQ
            if (!TextUtils.isEmpty(qq_appid)) {
                builder.setQQAppId(qq_appid);
            }
            //微信
            if (!TextUtils.isEmpty(wechat_appid)) {
                builder.setWechatAppId(wechat_appid);
            }
            //抖音
            if (!TextUtils.isEmpty(douYinClientKey)) {
                builder.setDouYinClientKey(douYinClientKey);
            }
            // 自定义Host列表（当前为空）
            ArrayList<String> customHosts = new ArrayList<>();

            // The app id and channel id come from the framework; setRelease takes is_online, which
            // defaults to true when the parameter is missing.
            SupremeSdkConfig supremeSdkConfig = builder.setAppId(FENLETIX.getInstance().getCommonAppId())
                    //设置游戏直客渠道号
                    .setChannelId(FENLETIX.getInstance().getChannelStoreId())
                    //隐私协议
                    .setPrivacyMap(privacyMap)
                    //正式or测试环境
                    .setRelease(is_online)
                    .setHosts(customHosts)
                    .build();

            //活动浮窗
            boolean showSwitchBT = PackUtils.getInstance().getSDKParams().getBoolean("gs_supreme_show_switch_button", true);
            // Both switches default to true when the packaging parameter is absent.
            SupremeSdk.getInstance().setShowFloatWindowSwitchBt(showSwitchBT);

            // 是否在打开第三方页面的时候检查隐私协议 默认true
            boolean openPageCheckPrivacy = PackUtils.getInstance().getSDKParams().getBoolean("gs_supreme_open_page_check_privacy", true);
            SupremeSdk.getInstance().setOpenPageCheckPrivacy(openPageCheckPrivacy);

            /* 抖音SDK的单独初始化 */
            DouYinSDK.getInstance().init(douYinClientKey);

            /* 通过反射调用不同一键登录的初始化 */
            reflectOneClickInit(supremeSdkConfig);

            /* SDK的总体初始化 */
            SupremeSdk.getInstance().init(FENLETIX.getInstance().getContext(), supremeSdkConfig);
            // Runs after SupremeSdk.init, so the login model is added to an already initialized
            // SDK.
            DouYinLoginPlugin.getInstance().addLoginModel();
            GSUser.getInstance().setChannelName("supreme");
            // Channel name and version are set only on the success path, after init has produced a
            // usable SDK version.
            GSUser.getInstance().setChannelVersion(SupremeSdk.getInstance().getSdkVersion());
            FENLETIX.getInstance().onSuccessListenerResult(18, "method_init", "Initial Success");

        } catch (Exception e) {
            LogUtils.d("initSDK Failed:" + e.getMessage());
            // The exception message is appended to the failure text for the framework listener.
            FENLETIX.getInstance().onFailListenerResult(19, "method_init", "初始化失败: " + e.getMessage());
        }
        // Reached on both the success path and the failure path, so STATE_INITED does not mean
        // initialization succeeded.
        state = STATE.STATE_INITED;
    }


    /**
     * 反射调用一键登录的初始化
     */
    private void reflectOneClickInit(SupremeSdkConfig config) {
        // Any value other than "1", including the empty default, selects the second class.
        if (oneClickSwitch.equals("1")) {
            try {
                // Loading by name lets the login class be missing from the build; a missing class,
                // a missing getInstance or doInit(Activity, String), or a failing call is only
                // logged, and initSDK goes on.
                Class<?> alPhoneLoginClass = Class.forName("com.fenletix.supreme.login.AliPhoneLogin");
                Object verifyObj = alPhoneLoginClass.getMethod("getInstance").invoke(null);
                alPhoneLoginClass.getMethod("doInit", Activity.class, String.class)
                        .invoke(verifyObj, FENLETIX.getInstance().getContext(), aliYunKey);
            } catch (Exception e) {
                LogUtils.d(TAG, "AliPhoneLogin init failed: " + e.getMessage());
            }
        } else {
            try {
                Class<?> shanYanPhoneLoginClass = Class.forName("com.fenletix.supreme.login.ShanYanPhoneLogin");
                Object verifyObj = shanYanPhoneLoginClass.getMethod("getInstance").invoke(null);
                // Reads the app id back from the built config rather than from the shan_yan field,
                // so it gets whatever value the builder holds.
                shanYanPhoneLoginClass.getMethod("doInit", Activity.class, String.class)
                        .invoke(verifyObj, FENLETIX.getInstance().getContext(), config.getShanYanAppId());
            } catch (Exception e) {
                LogUtils.d(TAG, "ShanYanPhoneLogin init failed: " + e.getMessage());
            }
        }
    }


    /**
     * Registers both directions of the bridge; it is called before SupremeSdk.init so that results
     * produced during init already have a listener.
     */
    private void initCallBack() {
        //设置SDK的回调监听
        SupremeSdk.getInstance().registerGlobalCallBack(new SupremeCallBack() {
            @Override
            public void onResult(int code, String message) {
                //登录成功的消息里带有token，不写入日志
                LogUtils.d("supreme callback", "code=" + code + "====msg=" + (code == 1000 ? "***" : message));
                switch (code) {
                    case 1000:/*登录成功*/
                        try {
                            // A payload that is not valid JSON lands in the catch below and is
                            // reported as a login failure with code 1.
                            org.json.JSONObject json = new org.json.JSONObject(message);
                            org.json.JSONObject jsonObject = new org.json.JSONObject();

                            //自定义参数
                            jsonObject.put("ticket", json.optString("ticket", "127.0.0.1"));

                            // The same token string is written both to shared preferences and to
                            // the account center, and an absent token is stored as "".
                            SpUtils.setSpString(FENLETIX.getInstance().getApp(), "supreme_jwt_token", json.optString("token", ""));
                            //Token密钥
                            AccountCenterSDK.getInstance().setAccountToken(json.optString("token", ""));
                            // A missing userAge becomes 20, which makes isAdult "1"; for example,
                            // userAge 16 gives isAdult "0", and 18 gives "1".
                            age = json.optInt("userAge", 20);

                            //实名认证状态
                            realNameStatus = json.optString("realNameStatus", String.valueOf(1));

                            //用户年龄
                            jsonObject.put("userAge", age);
                            //是否成年
                            jsonObject.put("isAdult", age >= 18 ? String.valueOf(1) : String.valueOf(0));
                            //实名认证状态
                            jsonObject.put("realNameStatus", realNameStatus);

                            // Success is reported as method_auth_user with code 0, not as
                            // method_login.
                            FENLETIX.getInstance().onSuccessListenerResult(0, "method_auth_user", jsonObject.toString());
                        } catch (JSONException e) {
                            //登录出现异常
                            FENLETIX.getInstance().onFailListenerResult(1, "method_login", e.getMessage());
                        }
                        break;
                    case 1001:/*登录失败*/
                        FENLETIX.getInstance().onFailListenerResult(1, "method_login", message);
                        break;
                    // Code 1002 is passed through as a login failure with code 111 and the SDK's
                    // own message.
                    case 1002:
                        FENLETIX.getInstance().onFailListenerResult(111, "method_login", message);
                        break;
                    case 1003:/*登出账号*/
                        FENLETIX.getInstance().onSuccessListenerResult(4, "method_logout", "登出账号成功");
                        break;
                    case 1004: /*退出游戏*/
                        FENLETIX.getInstance().onSuccessListenerResult(8, "method_exit", "退出游戏成功");
                        break;
                    case 1005:/*切换账号*/
                        FENLETIX.getInstance().onSuccessListenerResult(6, "method_switch", "切换账号成功");
                        break;
                    case 1006:/*切换账号取消*/
                        FENLETIX.getInstance().onSuccessListenerResult(511, "method_switch", "切换账号取消");
                        break;
                    case 1007:/*退出游戏取消*/
                        FENLETIX.getInstance().onSuccessListenerResult(911, "method_exit", "退出游戏取消");
                        break;
                    // The framework receives the SDK payload with the pay map's extension merged
                    // in; if anything throws, the raw message is sent and the result is still
                    // reported as success code 2.
                    case 2000:/*支付成功*/
                        try {
                            com.alibaba.fastjson.JSONObject resultJson = JSON.parseObject(message);
                            if (getPayMap().containsKey("extension")) {
                                resultJson.put("extension", getPayMap().get("extension"));
                            }
                            FENLETIX.getInstance().onSuccessListenerResult(2, "method_pay", parsePaySingleCallBackMessage(message));
                        } catch (Exception e) {
                            FENLETIX.getInstance().onSuccessListenerResult(2, "method_pay", message);
                        }
                        break;
                    case 2001:/*支付失败*/
                        FENLETIX.getInstance().onFailListenerResult(3, "method_pay", message);
                        break;
                    // The message is passed through unchanged under method name login_def.
                    case 10005:
                        FENLETIX.getInstance().onSuccessListenerResult(10047, "login_def", message);
                        break;
                    case 3000:/*绑定手机号成功*/
                        FENLETIX.getInstance().onSuccessListenerResult(25, "method_bind", "绑定账号成功");
                        break;
                    case 3001:/*绑定手机号失败*/
                        FENLETIX.getInstance().onFailListenerResult(26, "method_bind", "绑定账号失败");
                        break;
                    case 3002:/*绑定手机号取消*/
                        FENLETIX.getInstance().onFailListenerResult(2611, "method_bind", "绑定账号取消");
                        break;
                    case 5000:/*用于发送网络信息*/
                        // Parsing and analytics errors are handled inside analyticsNetWorkInfo, so
                        // this branch never throws.
                        analyticsNetWorkInfo(message);
                        break;
                    case 2002:/*支付取消*/
                        FENLETIX.getInstance().onFailListenerResult(311, "method_pay", message);
                        break;
                    case 4000:/*用于发送三方行为数据*/
                        // Missing fields default to "", and $start_time records when this callback
                        // ran in milliseconds, not when the event happened.
                        try {
                            org.json.JSONObject json = new org.json.JSONObject(message);
                            String type = json.optString("type", "");
                            String eventName = json.optString("eventName", "");
                            String realMessage = json.optString("message", "");
                            String status = json.optString("status", "");
                            Map<String, Object> infoMap = new HashMap<>();
                            infoMap.put("$event_resp", JSON.toJSON(realMessage));
                            infoMap.put("$event_status", status);
                            infoMap.put("$start_time", System.currentTimeMillis());
                            GSAction.getInstance().channelEvent(type, eventName, infoMap);
                        } catch (JSONException e) {
                            LogUtils.d("action,supreme: ", e.getMessage());
                        }

                        break;
                }
            }
        });

        //设置GSSDK的回调监听
        FENLETIX.getInstance().setSDKListener(new ISDKListener() {
            @Override
            public void onSuccess(int code, String method, Object obj) {
                // The framework's own login success (code 0, method_login) is what triggers
                // SupremeSdk.showLoginResult.
                if (code == 0 && method.equals("method_login")) {
                    GSLogger.d("supreme", "gs-supreme,fenletix login success : " + code + "---" + method + "---" + obj);
                    //必须调用方法
                    SupremeSdk.getInstance().showLoginResult();
                }

                if (code == ANTIADDICTION_SHOW_CODE && method.equals(ANTIADDICTION_SHOW_NAME)) {
                    //实名弹窗时 关闭开发者一些界面
                    SupremeSdk.getInstance().closeAllPageForAnti();
                }


                //进入收银台前显示加载框，并记录支付参数
                if (code == 20000 && "show_dialog".equals(method)) {
                    // The loading dialog opened here is closed by onFaile for a pay failure; the
                    // whole pay map is then replaced by the framework's map.
                    SupremeSdk.getInstance().showDialogForOtherModule("正在进入收银台...");
                    // The unchecked cast throws ClassCastException if obj is not a Map, and the
                    // pay map is then left as it was.
                    Map<String, String> payMap = (Map<String, String>) obj;
                    setPayMap(payMap);
                }
            }

            @Override
            public void onFaile(int code, String method, String msg) {
                // Every login failure with a non-zero code is forwarded to SdkManager with its
                // code and message.
                if (code != 0 && method.equals("method_login")) {
                    //登录失败时,调用失败接口
                    SdkManager.getInstance().showLoginFailed(code, msg.toString());
                }

                // Closes the cashier loading dialog for every pay failure whose code is not 2, for
                // example failure code 3 or cancel code 311.
                if (code != 2 && method.equals("method_pay")) {
                    SupremeSdk.getInstance().disMissDialogForOtherModule();
                }
            }
        });
    }

    /**
     * The result arrives asynchronously through the global callback as code 1000, 1001 or 1002.
     */
    public void login() {
        //必须先调用，设置资源
        ResUtils.invokeResource(FENLETIX.getInstance().getContext());
        SupremeSdk.getInstance().login();
    }

    public void logout() {
        //必须先调用，设置资源
        ResUtils.invokeResource(FENLETIX.getInstance().getContext());
        // Logout runs on the main thread; its result comes back as callback code 1003.
        FENLETIX.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SupremeSdk.getInstance().logoutAccount();
            }
        });
    }

    public void switchAccount() {
        ResUtils.invokeResource(FENLETIX.getInstance().getContext());
        // The outcome arrives as code 1005 on success or 1006 on cancel.
        SupremeSdk.getInstance().switchAccount();
    }

    public void bindPhone() {
        // The outcome arrives as code 3000, 3001 or 3002.
        SupremeSdk.getInstance().bindPhone();
    }

    public void pay(PayParams payParams) {
        //必须先调用，设置资源
        ResUtils.invokeResource(FENLETIX.getInstance().getContext());
        LogUtils.d("pay: " + payParams.toString());
        //分转元
        BigDecimal b = new BigDecimal(payParams.getPrice());
        BigDecimal c = new BigDecimal(100);
        BigDecimal d = b.divide(c, 2, RoundingMode.HALF_UP);
        SupremeSdkPayParams.Builder builder = new SupremeSdkPayParams.Builder();
        // payType is present only if a show_dialog event supplied it; otherwise getPayMap returns
        // an empty map and the builder's default is used.
        if (getPayMap().containsKey("payType")) {
            builder.setPayType(getPayMap().get("payType"));
        }
        SupremeSdkPayParams pay = builder.setOrderId(payParams.getOrderId())
                .setPrice(d.toString())
                .setRoleName(payParams.getRoleName())
                .setProductName(payParams.getProductName())
                .setExtension(payParams.getExtension())
                .setNotifyUrl(payParams.getPayNotifyUrl())
                .build();

        // The result arrives as code 2000, 2001 or 2002 in the global callback.
        SupremeSdk.getInstance().pay(pay);
    }

    public void exitGame() {
        //必须先调用，设置资源
        ResUtils.invokeResource(FENLETIX.getInstance().getContext());
        // Exit runs on the main thread; its result comes back as code 1004, or 1007 when
        // cancelled.
        FENLETIX.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SupremeSdk.getInstance().logoutGame();
            }
        });
    }

    public void authSuccess() {
        // Copies the age from the most recent login-success callback into the framework's UTResult
        // and writes it back.
        UTResult result = FENLETIX.getInstance().getUtResult();
        result.setUserAge(age);
        FENLETIX.getInstance().updateUtResult(result);
    }

    // 上报角色信息
    public void uploadRole(RoleParams params) {
        //关闭登录成功页面
        FENLETIX.getInstance().runOnMainThread(new Runnable() {
            // The role parameters are not read; the call only closes the login-success view on the
            // main thread.
            @Override
            public void run() {
                SupremeSdk.getInstance().closeLoginSuccessView();
            }
        });
    }

    public Map<String, String> getPayMap() {
        // Never returns null: a missing map, or one cleared by setPayMap(null), is replaced with
        // an empty HashMap on the next read.
        if (payMap == null) {
            payMap = new HashMap<>();
        }
        return payMap;
    }

    /**
     * 三方支付参数
     **/
    private Map<String, String> payMap;

    public void setPayMap(Map<String, String> payMap) {
        // Stores the caller's map reference as given, so later changes to that map are visible to
        // pay() and to the payment callback.
        this.payMap = payMap;
    }

    /**
     * 解析单机支付后返回数据
     *
     * @param message
     * @return
     */
    private String parsePaySingleCallBackMessage(String message) {
        // For example, {"a":1} with extension "x" in the pay map becomes {"a":1,"extension":"x"};
        // if parsing or merging throws, the original message is returned.
        String result = message;
        try {
            com.alibaba.fastjson.JSONObject resultJson = JSON.parseObject(message);
            if (getPayMap().containsKey("extension")) {
                resultJson.put("extension", getPayMap().get("extension"));
            }
            result = resultJson.toJSONString();
            return result;
        } catch (Exception ex) {
        }
        return result;
    }


    /**
     * 解析并发送网络信息到服务器存储
     *
     * @param message
     */
    private void analyticsNetWorkInfo(String message) {
        try {
            LogUtils.d("onDataCollected ,network data is :" + message);
            // The parsed payload gets eventId "813" and eventName network_info, which replace any
            // keys of the same name, before it is sent as event_from_third; failures are only
            // logged.
            Map<String, Object> data = JSON.parseObject(message, Map.class);
            data.put("eventId", "813");
            data.put("eventName", "network_info");//事件名称
            GSAnalytics.getInstance().event("event_from_third", data);
        } catch (Exception e) {
            LogUtils.d("onDataCollected ,exception is :" + e.getMessage());
        }

    }

}
