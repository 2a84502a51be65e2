/*
 * Sends login-verification and order-creation requests to the SDK server, then turns the replies
 * into listener callbacks and analytics events. checkAuthResult and checkAuthCreateOrder each
 * build a new parameter map in the shared requestParams field, sign it with createSign, and post
 * it on the UI thread through GSNetwork with the fenleTix host map. A RequestHandler carrying a
 * type code receives the reply and routes it to one of four parsers. The login parsers store a
 * UTResult in FENLETIX and report through its listener helpers, while the pay parser reports
 * through the listener the caller passed in. The static helpers at the end emit channel events for
 * the start and end of login verification and for the order-creation reply.
 */
package com.gs.sdk.net.module.fenletix;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.base.ISDKListener;
import com.gs.sdk.net.module.IRequest;
import com.gs.sdk.net.module.data.BaseResult;
import com.gs.sdk.net.module.data.LoginResult;
import com.gs.sdk.params.PayParams;
import com.gs.sdk.params.UTResult;
import com.gs.sdk.plugin.GSAction;
import com.gs.sdk.plugin.GSAntiAddiction;
import com.gs.sdk.plugin.GSCps;
import com.gs.sdk.plugin.GSNetwork;
import com.gs.sdk.plugin.GSPay;
import com.gs.sdk.plugin.factory.CommonPlatform;
import com.gs.sdk.utils.LogUtils;
import com.gs.sdk.utils.Utils;
import com.gs.sdk.wrapper.GSWrapperCode;
import com.fenletix.core.util.env.utils.EnvUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenletix.core.util.pack.HostUtils;
import com.fenletix.core.util.pack.PackUtils;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * FENLETIX server request api
 */
public class FENLETIXRequest implements IRequest {
    /**
     * Shared between each request method and the Runnable it posts. The Runnable reads the field
     * when it runs, not when it is created, so it sends whatever map the most recent call stored
     * here.
     */
    private Map<String, Object> requestParams;
    /**
     * Starts as an empty map and is replaced in the constructor by the host settings read for the
     * fenleTix key.
     */
    private Map<String, Object> hostParams = new HashMap<>();
    /**
     * Holds exactly the two keys coreHost and coreSecondHost, and is handed to every
     * postContentRequest call as the host selection.
     */
    private Map<String, String> fenleTix = new HashMap<>();
    /**
     * Parsed once, when the object is built. A non-numeric app ID makes Integer.parseInt throw
     * NumberFormatException, and construction fails.
     */
    private int appId = Integer.parseInt(FENLETIX.getInstance().getAppID());
    private int channelId = Integer.parseInt(FENLETIX.getInstance().getCurrChannel());
    /**
     * Never changed in the shown code, so every request sends packageId "0".
     */
    private int packageId = 0;

    //读取主域名和备用域名
    public FENLETIXRequest() {
        // Replaces the empty map from the field initializer. The two puts that follow read only
        // the domain and domainParked keys from it.
        hostParams = HostUtils.getInstance().getHostParams("fenleTix");
        // Missing domain keys become empty strings, so fenleTix never holds null hosts.
        fenleTix.put("coreHost", hostParams.get("domain") == null ? "" : String.valueOf(hostParams.get("domain")));
        fenleTix.put("coreSecondHost", hostParams.get("domainParked") != null ? String.valueOf(hostParams.get("domainParked")) : "");
    }

    /**
     * Collects device, app-version, CPS and SDK-version details. Both request methods serialize
     * this map to JSON under sdkExtension before signing, so the signature covers it.
     */
    private Map<String, String> getSdkExtension() {
        Map<String, String> map = new HashMap<>();
        map.put("deviceId", FENLETIX.getInstance().getDeviceId());
        map.put("appVersion", EnvUtils.getInstance().getStringFromEnv("app_version", ""));
        map.put("appVersionCode", EnvUtils.getInstance().getStringFromEnv("app_version_code", ""));
        map.put("osType", "android");
        map.put("cpsid", GSCps.getInstance().getCpsID());
        map.put("sdkVersion", FENLETIX.getInstance().getGSVersion());
        map.put("channelVersion", FENLETIX.getInstance().getDevelopParams().getString("channel_version", ""));

        return map;
    }

    @Override
    public void checkAuthResult(String result, final ISDKListener listener) {

        // Adds channelVersion to the channel's auth JSON. If the text cannot be parsed or changed,
        // the exception is only logged and the original result string is sent unchanged as
        // extension.
        try {
            JSONObject object = JSON.parseObject(result);
            object.put("channelVersion", FENLETIX.getInstance().getDevelopParams().getString("channel_version", ""));

            result = object.toJSONString();
        } catch (Exception e) {
            LogUtils.dF("[request] check auth result failed: %s", e.getMessage());
        }

        // A new map on each call, so no keys from an earlier order request leak into the login
        // request.
        requestParams = new HashMap<>();
        requestParams.put("appId", String.valueOf(appId));
        requestParams.put("channelId", String.valueOf(channelId));
        requestParams.put("packageId", String.valueOf(packageId));
        requestParams.put("timestamp", String.valueOf(System.currentTimeMillis()));
        requestParams.put("extension", result);
        requestParams.put("sdkExtension", JSON.toJSONString(getSdkExtension()));

        LogUtils.dF("[request] FENLETIX check login params: %s", LogUtils.encryptSensitive(result));
        // The signature must be computed after every other key is in place, because createSign
        // covers exactly the keys present at this moment. A key added later would travel unsigned.
        requestParams.put("sign", createSign(requestParams));

        // Emits the verification-start event before the request is posted. Its msg is the complete
        // signed parameter map as JSON, and its status is always "0".
        requestGSLogin("0", JSON.toJSONString(requestParams));

        // The RequestHandler is constructed inside this Runnable on the UI thread. Its default
        // Handler constructor therefore binds it to the main looper, so the parsers run on the UI
        // thread.
        FENLETIX.getInstance().getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // isNewLogin defaults to true. The new endpoints are derived by swapping the
                // /v2/login path segment of the auth URL; if that segment is absent, replace
                // leaves the URL unchanged.
                if (FENLETIX.getInstance().getDevelopParams().getBoolean("isNewLogin", true)) {
                    // A group account uses the group endpoint and parser type 4; otherwise the
                    // single-account endpoint and type 3 are used. The legacy branch below uses
                    // type 0.
                    if (GSGroupRequest.getInstance().hasGroupAccount()) {
                        GSNetwork.getInstance().postContentRequest(fenleTix,
                                FENLETIX.getInstance().getAuthURL().replace("/v2/login", "/onesdk/group/login"), requestParams, new HashMap<>(), new RequestHandler(listener, 4));
                    } else {
                        GSNetwork.getInstance().postContentRequest(fenleTix,
                                FENLETIX.getInstance().getAuthURL().replace("/v2/login", "/onesdk/login"), requestParams, new HashMap<>(), new RequestHandler(listener, 3));
                    }

                } else {
                    GSNetwork.getInstance().postContentRequest(fenleTix, FENLETIX.getInstance().getAuthURL(), requestParams, new HashMap<>(), new RequestHandler(listener, 0));
                }

            }
        });
    }

    @Override
    public void checkAuthCreateOrder(PayParams payParams, final ISDKListener listener) {
        // Without a logged-in user, no request is sent. The failure goes to FENLETIX's listener
        // helper with code 3 and to pay analytics with 1040, and the listener passed in is never
        // called.
        if (!FENLETIX.getInstance().isLogin()) {
            FENLETIX.getInstance().onFailListenerResult(3, "method_pay", "pay failed,userId is null");
            GSPay.getInstance().payAnalytics(false, 1040,
                    "GS_PAY_CREATE_ORDER_FAILED", "GS创建订单失败", null);
            return;
        }

        requestParams = new HashMap<>();
        requestParams.put("appId", String.valueOf(appId));
        requestParams.put("channelId", String.valueOf(channelId));
        requestParams.put("packageId", String.valueOf(packageId));
        // String.valueOf turns a null object into the text "null". serverName, userId and
        // extension below are put without it and keep their raw values.
        requestParams.put("productId", String.valueOf(payParams.getProductId()));
        requestParams.put("productName", String.valueOf(payParams.getProductName()));
        requestParams.put("productDesc", String.valueOf(payParams.getProductDesc()));
        requestParams.put("productPrice", String.valueOf(payParams.getPrice()));
        requestParams.put("productCount", String.valueOf(payParams.getBuyNum()));
        requestParams.put("coinName", String.valueOf(payParams.getCoinName()));
        requestParams.put("coinNum", String.valueOf(payParams.getCoinNum()));
        requestParams.put("notifyUrl", String.valueOf(payParams.getPayNotifyUrl()));
        requestParams.put("serverId", String.valueOf(payParams.getServerId()));
        requestParams.put("serverName", payParams.getServerName());
        requestParams.put("roleId", String.valueOf(payParams.getRoleId()));
        requestParams.put("roleName", String.valueOf(payParams.getRoleName()));
        requestParams.put("roleLevel", String.valueOf(payParams.getRoleLevel()));
        requestParams.put("userId", FENLETIX.getInstance().getUtResult().getUserId());

        requestParams.put("extension", payParams.getExtension());
        requestParams.put("currency", String.valueOf(payParams.getCurrencyCode()));
        // The currency unit is sent only when non-empty. Unit "0" also replaces productPrice with
        // the price divided by 100, rounded half-up to two places. For example, 1999 becomes
        // "19.99" and 5 becomes "0.05".
        if (!TextUtils.isEmpty(payParams.getCurrencyUnit())) {
            String currency = payParams.getCurrencyUnit();
            requestParams.put("currencyUnit", currency);

            if ("0".equals(currency)) {
                String bg = new BigDecimal(payParams.getPrice()).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP).toPlainString();
                requestParams.put("productPrice", bg);
            }
        }
        // Added after the price rewrite and before signing, so the signature covers the final
        // price and the SDK details.
        requestParams.put("sdkExtension", JSON.toJSONString(getSdkExtension()));
        requestParams.put("sign", createSign(requestParams));

        Map hashMap = new HashMap<String, String>();
        hashMap.put("$event_message", JSON.toJSONString(requestParams));

        LogUtils.dF("[request] FENLETIX create order params: %s", LogUtils.secureJson(new JSONObject(requestParams)));
        FENLETIX.getInstance().getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Type 1 sends the reply to payResult. Any type other than 0, 3 or 4 goes there.
                GSNetwork.getInstance().postContentRequest(fenleTix, FENLETIX.getInstance().getOrderURL(), requestParams, new HashMap<>(), new RequestHandler(listener, 1));
            }
        });
    }

    /**
     * Looks up the named class at runtime and invokes its static gUnify(Context, Map, String) with
     * a null receiver. Any failure returns "": a missing class or method, an invocation error, or
     * a non-String result that fails the cast. A null result also yields "".
     */
    public static String reflectGUnify(Context context, Map params, String appKey) {
        String sign = "";
        try {
            Class gameNetToolClass = Class.forName("z.a.x.c.GameNetTool");
            Method method = gameNetToolClass.getMethod("gUnify", Context.class, Map.class, String.class);
            Object gUnify = method.invoke(null, context, params, appKey);
            LogUtils.d("get sign from reflect reflectGUnify");
            if (gUnify != null) {
                sign = (String) gUnify;
            }
            return sign;

        } catch (Exception e) {
            LogUtils.d("get sign from reflect reflectGUnify but no dependence");
        }
        return "";
    }


    /**
     * 创建签名
     *
     * @param map Map
     * @return sign
     */
    public String createSign(Map<String, Object> map) {
        // The reflective signer wins whenever it returns a non-empty string. It receives the key
        // from PackUtils, while the local fallback below appends FENLETIX's app key.
        String sign = reflectGUnify(FENLETIX.getInstance().getContext(), map, PackUtils.getInstance().getAppKey());
        if (!TextUtils.isEmpty(sign)) {
            return sign;
        }

        // Local fallback. Keys are sorted in natural String order and concatenated as key=value
        // with no separator; the app key is appended, and the MD5 result is lowercased. For
        // example, {channelId=2, appId=1} becomes "appId=1channelId=2" plus the app key. A null
        // value is appended as "null".
        List<String> list = new ArrayList<>(map.keySet());
        Collections.sort(list);
        StringBuilder sb = new StringBuilder();
        for (String key : list) {
            sb.append(key).append("=").append(map.get(key));
        }
        sb.append(FENLETIX.getInstance().getAppKey());
        LogUtils.dF("[request] FENLETIX params before encrypt: %s", LogUtils.encryptSensitive(String.valueOf(sb)));
        return Utils.encrypt(String.valueOf(sb), "md5").toLowerCase();
    }

    /**
     * handler request result
     */
    public static class RequestHandler extends Handler {

        /**
         * Receives only pay results. Every login parser reports through FENLETIX's listener
         * helpers instead.
         */
        private ISDKListener listener;
        /**
         * 0 means legacy login, 3 new login, 4 group login; any other value means order creation.
         */
        private int requestType;

        public RequestHandler(ISDKListener listener, int requestType) {
            this.listener = listener;
            this.requestType = requestType;
        }

        /**
         * In every parser, msg.what == 1 is treated as a request failure and msg.obj is the
         * response body. The login parsers report code 10001 in that case, the pay parser does the
         * same, and a body that does not parse is reported as code 1 by the login parsers and 3 by
         * the pay parser.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            LogUtils.dF("[request] FENLETIX request callback result: %s", LogUtils.encryptSensitive(String.valueOf(msg.obj)));

            if (requestType == 0) {
                loginResult(msg);
            } else if (requestType == 3) {
                loginNewResult(msg);
            } else if (requestType == 4) {
                loginGroupResult(msg);
            } else {
                payResult(msg);
            }
        }


        /**
         * On code 0, the account list in data is stored in GSGroupRequest. A single entry with a
         * user ID is selected automatically through CommonPlatform, and an empty list is reported
         * as a login failure. With more than one entry, the list is stored and no callback fires
         * here.
         */
        private void loginGroupResult(Message msg) {
            LogUtils.dF("[request] FENLETIX verify login array result: %s", LogUtils.encryptSensitive(String.valueOf(msg.obj)));
            if (msg.what == 1) {

                //login failed
                actionLoginRequestEnd("1", msg.obj.toString());
                FENLETIX.getInstance().onFailListenerResult(10001, "method_login", msg.obj.toString());
            } else {
                JSONObject jsonObject = JSON.parseObject(msg.obj.toString());
                // Re-serializes the parsed object to bind it to BaseResult. A body that parses to
                // null is caught by the null check below, with no second parse.
                BaseResult result = jsonObject == null ? null : JSON.parseObject(jsonObject.toJSONString(), BaseResult.class);
                if (result == null) {
                    //login failed
                    actionLoginRequestEnd("1", msg.obj.toString());
                    FENLETIX.getInstance().onFailListenerResult(1, "method_login", msg.obj.toString());
                    return;
                }

                if (result.getCode() == 0) {
                    actionLoginRequestEnd("0", msg.obj.toString());

                    JSONArray array = jsonObject.getJSONArray("data");

                    GSGroupRequest.getInstance().setAccountGroups(array);
                    if (array.size() == 1) {
                        JSONObject object = array.getJSONObject(0);
                        String userId = GSGroupRequest.getInstance().getUserId(object);
                        if (!TextUtils.isEmpty(userId)) {
                            CommonPlatform.getInstance().selectAccount(userId);
                        } else {
                            FENLETIX.getInstance().onFailListenerResult(GSWrapperCode.LOGIN_FAILED.code, "method_login", "登录失败，当前账号列表中没有信息！");

                        }
                    } else if (array.isEmpty()) {
                        FENLETIX.getInstance().onFailListenerResult(GSWrapperCode.LOGIN_FAILED.code, "method_login", "登录失败，当前账号列表中没有信息！");

                    }

                } else if(result.getCode() == 300010040){
                    actionLoginRequestEnd("0", msg.obj.toString());
                    JSONArray array = jsonObject.getJSONArray("data");
                    GSGroupRequest.getInstance().setAccountGroups(array);
                    // The top-level dataType defaults to 2 when the reply lacks it.
                    GSGroupRequest.getInstance().setDataType(jsonObject.containsKey("dataType") ? jsonObject.getInteger("dataType") :
                            2);
                    FENLETIX.getInstance().onSuccessListenerResult(result.getCode(), "method_login", array);

                } else {
                    //login failed
                    actionLoginRequestEnd("1", msg.obj.toString());
                    FENLETIX.getInstance().onFailListenerResult(result.getCode(), "method_login", msg.obj.toString());
                }
            }
        }

        /**
         * Handles the new single-account endpoint. On code 0, it fills a UTResult from the data
         * object according to the top-level dataType and stores it.
         */
        private void loginNewResult(Message msg) {
            LogUtils.dF("[request] FENLETIX verify login result: %s", LogUtils.encryptSensitive(String.valueOf(msg.obj)));

            if (msg.what == 1) {
                //login failed
                actionLoginRequestEnd("1", msg.obj.toString());
                FENLETIX.getInstance().onFailListenerResult(10001, "method_login", msg.obj.toString());
            } else {
                BaseResult result = JSON.parseObject(msg.obj.toString(), BaseResult.class);
                UTResult utResult = null;
                if (result == null) {
                    //login failed
                    actionLoginRequestEnd("1", msg.obj.toString());
                    FENLETIX.getInstance().onFailListenerResult(1, "method_login", msg.obj.toString());
                    return;
                }

                if (result.getCode() == 0) {
                    utResult = new UTResult();
                    JSONObject jsonObject = JSON.parseObject(msg.obj.toString());
                    JSONObject data = jsonObject.getJSONObject("data");
                    // Missing userAge defaults to 20. The new endpoint always marks the account as
                    // not new.
                    if (data.containsKey("userAge")) {
                        utResult.setUserAge(data.getInteger("userAge"));
                    } else {
                        utResult.setUserAge(20);
                    }
                    utResult.setNewAccount(false);
                    // dataType is read from the top level of the reply, not from inside data.
                    int dataType = jsonObject.getInteger("dataType");
                    if (dataType == 0) {
                        utResult.setUserId(data.getString("userId"));
                        utResult.setUserName(data.getString("userName"));
                        utResult.setSdkUserName(data.getString("userNick"));
                        utResult.setSign(data.getString("sign"));
                        utResult.setSdkUserID(data.getString("userName"));
                        utResult.setExtension(data.getString("extension"));
                    } else if (dataType == 1) {
                        // For dataType 1, topUserName serves as both user name and user ID.
                        utResult.setUserName(data.getString("topUserName"));
                        utResult.setUserId(data.getString("topUserName"));
                        utResult.setToken(data.getString("token"));
                        utResult.setSign(data.getString("sign"));
                        utResult.setSdkUserID(data.getString("sdkUserID"));
                        utResult.setSdkUserName(data.getString("sdkUserName"));
                        utResult.setExtension(data.getString("extension"));
                        utResult.setPlatformID(data.getInteger("platformID"));
                        utResult.setTimestamp(data.getString("timestamp"));
                    } else if (dataType == 2) {
                        utResult.setUserId(data.getString("userId"));
                        utResult.setSdkUserID(data.getString("userName"));
                    } else if (dataType == 3) {
                        utResult.setUserId(data.getString("userId"));
                        utResult.setSdkUserID(data.getString("userName"));
                        // For dataType 3, only access_token is taken from the nested data object.
                        // It is stored as a one-key JSON map in extension.
                        JSONObject jsonObj = data.getJSONObject("data");
                        Map<String, String> userExtension = new HashMap<>();
                        userExtension.put("access_token", jsonObj.getString("access_token"));
                       utResult.setExtension(JSON.toJSONString(userExtension));
                    }
                    // Set for every dataType, including ones none of the branches match. In that
                    // case only age, the new-account flag and this raw data are filled.
                    utResult.setLoginData(data.toString());

                    // No success callback fires here. The result is stored in FENLETIX and the raw
                    // body is passed to anti-addiction handling.
                    FENLETIX.getInstance().setUtResult(utResult);
                    actionLoginRequestEnd("0", msg.obj.toString());

                    // The anti-addiction module receives the full response body, not just data.
                    GSAntiAddiction.getInstance().updateAntiAddiction(String.valueOf(msg.obj));
                } else {
                    //login failed
                    actionLoginRequestEnd("1", msg.obj.toString());
                    FENLETIX.getInstance().onFailListenerResult(result.getCode(), "method_login", msg.obj.toString());
                }
            }
        }

        /**
         * handler pay result
         *
         * @param msg Message
         */
        private void payResult(Message msg) {
            // Request failures and unparseable bodies go to FENLETIX's global listener helper.
            // Server replies, whether success or error, go to the listener captured for this
            // request.
            if (msg.what == 1) {
                //pay failed
                FENLETIX.getInstance().onFailListenerResult(10001, "method_pay", msg.obj.toString());
                actionPay("1", msg.obj.toString());
                GSPay.getInstance().payAnalytics(false, 1040,
                        "GS_PAY_CREATE_ORDER_FAILED", "GS创建订单失败", null);
            } else {
                BaseResult result = JSON.parseObject(msg.obj.toString(), BaseResult.class);
                if (result == null) {
                    //pay failed
                    FENLETIX.getInstance().onFailListenerResult(3, "method_pay", msg.obj.toString());
                    actionPay("1", msg.obj.toString());
                    GSPay.getInstance().payAnalytics(false, 1040,
                            "GS_PAY_CREATE_ORDER_FAILED", "GS创建订单失败", null);
                    return;
                }
                if (result.getCode() == 0) {
                    // Re-parses the body as a generic Map so that only the data field, serialized
                    // back to JSON, reaches the caller.
                    Map hashMap = JSON.parseObject(msg.obj.toString(), Map.class);
                    listener.onSuccess(0, "method_create_pay", JSON.toJSONString(hashMap.get("data")));
                    actionPay("0", msg.obj.toString());
                } else {
                    // In mainland builds, the caller gets only the server code as text, for
                    // example "1002"; otherwise it gets the whole response body.
                    if (PackUtils.getInstance().isMainland()) {
                        listener.onFaile(3, "method_pay", result.getCode() + "");
                    } else {
                        listener.onFaile(3, "method_pay", msg.obj.toString());
                    }
                    actionPay("1", msg.obj.toString());
                }
            }
        }

        /**
         * handler login result
         *
         * @param msg Message
         */
        private void loginResult(Message msg) {
            // Legacy login. The reply binds to LoginResult, and on code 0 its nested data selects
            // how the UTResult is built.
            LogUtils.dF("[request] FENLETIX verify login result: %s", LogUtils.encryptSensitive(String.valueOf(msg.obj)));
            if (msg.what == 1) {
                //login failed
                actionLoginRequestEnd("1", msg.obj.toString());
                FENLETIX.getInstance().onFailListenerResult(10001, "method_login", msg.obj.toString());
            } else {
                LoginResult result = JSON.parseObject(msg.obj.toString(), LoginResult.class);
                if (result == null) {
                    //login failed
                    actionLoginRequestEnd("1", msg.obj.toString());
                    FENLETIX.getInstance().onFailListenerResult(1, "method_login", msg.obj.toString());
                    return;
                }

                if (result.getCode() == 0) {
                    int dataType = result.getData().getDataType();
                    UTResult utResult = loginWithDataType(dataType, result);
                    // userType 1 marks a new account; any other value means an existing one.
                    utResult.setNewAccount(result.getData().getUserType() == 1);
                    FENLETIX.getInstance().setUtResult(utResult);
                    actionLoginRequestEnd("0", msg.obj.toString());
                    // Passes the value read back from FENLETIX after setUtResult, so the listener
                    // sees exactly what was stored.
                    FENLETIX.getInstance().onSuccessListenerResult(0, "method_login", FENLETIX.getInstance().getUtResult());
                } else {
                    //login failed
                    actionLoginRequestEnd("1", msg.obj.toString());
                    FENLETIX.getInstance().onFailListenerResult(result.getCode(), "method_login", msg.obj.toString());
                }
            }
        }

        /**
         * Picks one sub-map per dataType: 0 gsData, 1 topData, 2 anyData, 3 openData. For any
         * other value, userData stays null and only the channel ID is filled. loginData is the
         * JSON of whichever map was chosen.
         */
        private UTResult loginWithDataType(int dataType, LoginResult result) {
            Map<String, String> userData = null;
            UTResult utResult = new UTResult();

            utResult.setChannelID(result.getData().getChannelId());
            if (dataType == 0) {
                userData = result.getData().getGsData();

                utResult.setUserId(userData.get("userId"));
                utResult.setUserName(userData.get("userName"));
                utResult.setSdkUserName(userData.get("userNick"));
                utResult.setSign(userData.get("sign"));
                utResult.setSdkUserID(userData.get("userName"));
                utResult.setExtension(userData.get("extension"));
            } else if (dataType == 1) {
                userData = result.getData().getTopData();

                utResult.setUserName(userData.get("topUserName"));
                utResult.setUserId(userData.get("topUserName"));
                utResult.setToken(userData.get("token"));
                utResult.setSign(userData.get("sign"));
                utResult.setSdkUserID(userData.get("sdkUserID"));
                utResult.setSdkUserName(userData.get("sdkUserName"));
                utResult.setExtension(userData.get("extension"));
                // platformID arrives as a string and is parsed here. A non-numeric value throws
                // NumberFormatException out of the handler.
                utResult.setPlatformID(Integer.parseInt(userData.get("platformID")));
                utResult.setTimestamp(userData.get("timestamp"));
            } else if (dataType == 2) {
                userData = result.getData().getAnyData();

                utResult.setUserId(userData.get("sndaId"));
                utResult.setSdkUserID(userData.get("aId"));
                // The extension comes from the separate andExt field, not from the anyData map.
                utResult.setExtension(JSON.toJSONString(result.getData().getAndExt()));
            } else if (dataType == 3) {
                userData = result.getData().getOpenData();

                // The openData entry data is itself a JSON string, parsed into a map to read
                // inputUserId. The user ID is set to the fixed text "bfid".
                Map<String, String> userExtension = JSON.parseObject(userData.get("data"), Map.class);
                utResult.setSdkUserID(userExtension.get("inputUserId"));
                utResult.setUserId("bfid");
            }
            utResult.setLoginData(JSON.toJSONString(userData));

            return utResult;
        }
    }

    /**
     * 验证账号结束
     */
    public static void actionLoginRequestEnd(String code, String msg) {
        // Sends a response-shaped object {code, msg, data: {}} as $event_resp and the same code as
        // $event_status under the account category. The login parsers call it with "0" for the
        // accepted server codes and "1" for failures.
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> responseData = new HashMap<>();
        responseData.put("code", code);
        responseData.put("msg", msg);
        responseData.put("data", new HashMap<>());

        // JSON.toJSON converts the map into a JSON object, so the event carries structured data
        // rather than a string.
        params.put("$event_resp", JSON.toJSON(responseData));
        params.put("$event_status", code);
        GSAction.getInstance().channelEvent("account", "event_login_gs_request_end", params);
    }

    /**
     * 验证账号开始
     */
    public static void requestGSLogin(String code, String msg) {
        //$event_resp$event_status0 成功 1 失败
        //$event_resp文案模拟code,msg,data结构,msg等可为空，录入数据转为str类型即可
        Map<String, Object> params = new HashMap<>();
        // Same shape as actionLoginRequestEnd, but it emits the start event. checkAuthResult calls
        // it with "0" and the signed request JSON.
        Map<String, Object> responseData = new HashMap<>();
        responseData.put("code", code);
        responseData.put("msg", msg);
        responseData.put("data", new HashMap<>());

        params.put("$event_resp",JSON.toJSON(responseData));
        params.put("$event_status",code);
        GSAction.getInstance().channelEvent("account", "event_login_gs_request_start", params);
    }

    /**
     * Takes the raw response body and reduces it to code, msg and sdk_order_id for the payment
     * event. For example, {"code":0,"data":{"orderID":"A1"}} yields code "", msg "", data
     * {sdk_order_id: "A1"}, with $event_status set to the code passed in.
     */
    public static void actionPay(String code, String msg) {
        //$event_resp$event_status0 成功 1 失败
        //$event_resp文案模拟code,msg,data结构,msg等可为空，录入数据转为str类型即可
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> responseData = new HashMap<>();
        try {
            JSONObject jsonObject = JSON.parseObject(msg);

            // A missing code field unboxes null and throws, as does a body that is not JSON.
            // Either case lands in the catch block.
            int resultCode = jsonObject.getInteger("code");
            if(resultCode!=0){
                responseData.put("code", String.valueOf(resultCode));
            }else {
                responseData.put("code", "");
            }

            // msg is forwarded only for a non-zero code that has a msg; a successful reply always
            // sends an empty msg.
            String msgStr = jsonObject.getString("msg");

            if(resultCode!=0&&msgStr!=null){
                responseData.put("msg", msgStr);
            }else {
                responseData.put("msg", "");
            }

            Map<String, Object> dataMap = new HashMap<>();
            JSONObject data = jsonObject.getJSONObject("data");
            if(data!=null){
                String dataStr = data.getString("orderId");
                // Accepts either orderId or orderID. If neither is present, data is sent as an
                // empty map.
                if(TextUtils.isEmpty(dataStr)){
                    dataStr  = data.getString("orderID");
                }
                if(!TextUtils.isEmpty(dataStr)){
                    dataMap.put("sdk_order_id", dataStr);
                }
            }
            responseData.put("data", dataMap);

            params.put("$event_resp",JSON.toJSON(responseData));
            params.put("$event_status", code);
            GSAction.getInstance().channelEvent("payment", "event_pay_order_gscreate_api_callback", params);
        }catch (Exception e){
            // Fallback for bodies that cannot be read, such as the text of a request failure. All
            // fields are blank, and $event_status is the number 1 rather than the caller's code
            // string.
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("sdk_order_id", "");
            responseData.put("data", dataMap);
            responseData.put("msg", "");
            responseData.put("code","");

            params.put("$event_resp",JSON.toJSON(responseData));
            params.put("$event_status",1);
            GSAction.getInstance().channelEvent("payment", "event_pay_order_gscreate_api_callback", params);
        }

    }

}
