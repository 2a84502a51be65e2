/*
 * Runs the payment flow. pay() records the request, merges linkId and any extension set through
 * setExtension into the params' extension JSON, and asks GSCheckResult to create an order. On
 * success, the returned order ID, server extension and notify URL are copied into the params, and
 * then the pay plugin is invoked: type 2, or SimpleDefaultPay when none is configured. On failure,
 * the anti-addiction handler and the failure listener get the error. Analytics steps 1010 to 1040
 * are reported along the way, and startWaitting/stopWaitting manage a loading dialog that closes
 * after 2 seconds or when order creation ends.
 */
package com.gs.sdk.plugin;

import android.text.TextUtils;

import com.gs.sdk.GSEvent;
import com.gs.sdk.FENLETIX;
import com.gs.sdk.base.ISDKListener;
import com.gs.sdk.impl.SimpleDefaultPay;
import com.gs.sdk.net.GSPluginActivateUtils;
import com.gs.sdk.params.PayParams;
import com.gs.sdk.plugin.api.IPay;
import com.gs.sdk.utils.GSActivityUtils;
import com.gs.sdk.utils.GSCheckResult;
import com.gs.sdk.utils.LogUtils;
import com.gs.sdk.utils.loading.GSDefaultLoadingDialog;
import com.fenletix.core.util.env.utils.EnvUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenletix.core.util.pack.PackUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付对象
 */
public class GSPay {

    // 基本成员
    private static GSPay instance;
    private IPay payPlugin;
    /**
     * Global JSON set by setExtension. pay() parses it as an object and adds keys to it, so when
     * it is non-empty it must be a JSON object string.
     */
    private String extension;

    /**
     * Set by startWaitting and cleared 2000 ms later by the delayed task, not when the payment
     * itself finishes.
     */
    private boolean isPaying = false;

    /**
     * 获取支付对象
     */
    public static GSPay getInstance() {
        if (instance == null) {
            instance = new GSPay();
        }
        return instance;
    }

    /**
     * Holds the params of the last pay() call; payAnalytics falls back to it when it is passed
     * null.
     */
    private volatile PayParams currPayParams = null;

    /**
     * 插件初始化
     */
    public void init() {
        payPlugin = (IPay) PluginFactory.getInstance().initPlugin(2);
        // Falls back to SimpleDefaultPay, so after init() payPlugin is never null and the null
        // checks only matter before init().
        if (payPlugin == null) {
            payPlugin = new SimpleDefaultPay();
        }
    }

    /**
     * 开始支付
     */
    public void startWaitting() {
        isPaying = true;
        // The dialog is shown only when the pack is not mainland. The delayed task below runs in
        // both cases.
        if (!PackUtils.getInstance().isMainland()) {
            GSDefaultLoadingDialog.getInstance(GSActivityUtils.getTopActivity()).show();
        }
        // After 2000 ms the flag is cleared and the dialog is dismissed, whatever state the
        // payment is in.
        FENLETIX.getInstance().runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                isPaying = false;
                stopWaitting();
            }
        }, 2000);
    }

    /**
     * 是否在充值
     */
    public boolean isPaying() {
        return isPaying;
    }

    /**
     * 结束支付
     */
    public void stopWaitting() {
        GSDefaultLoadingDialog.getInstance(GSActivityUtils.getTopActivity()).dismiss();
    }

    /**
     * 是否支持给定的方法
     */
    public boolean isSupport(String method) {
        if (payPlugin == null) {
            LogUtils.d("[pay] pay feature not implemented, please check SDK platform config");
            return false;
        }
        return payPlugin.isSupportMethod(method);
    }

    /**
     * 设置支付扩展参数
     */
    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * 支付
     */
    public void pay(final PayParams data) {
        // data and currPayParams refer to the same object, so the extension rewrite below also
        // changes the caller's PayParams.
        this.currPayParams = data;
        // 1010
        // 上报支付call调用情况
        sendPayAction("event_pay_api_call", "", "", "0");
        payAnalytics(true, 1010, "GS_PAY_CALL_SUCCESS", "GS支付接口调用", data);

        // Event 90001 is sent at entry, 90002 once the extension is rebuilt, 90003 on order
        // success and 90005 on failure.
        GSEvent.getInstance().event(90001, "method_pay");
        GSPluginActivateUtils.getInstance().activate(2,
                "支付组件");
        String linkId = EnvUtils.getInstance().getStringFromEnv("sdk_linkid", "");
        // Example: with extension {"a":1}, linkId "L" and params extension "x", the params'
        // extension becomes an object holding a=1, linkId="L" and extension="x". With no extension
        // set, only the linkId and extension keys appear.
        if (!TextUtils.isEmpty(extension)) {
            JSONObject jsonObject = JSON.parseObject(extension);
            jsonObject.put("linkId", linkId);
            jsonObject.put("extension", currPayParams.getExtension());
            currPayParams.setExtension(jsonObject.toString());
        } else {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("linkId", linkId);
            jsonObject.put("extension", currPayParams.getExtension());
            currPayParams.setExtension(jsonObject.toString());
        }
        LogUtils.dF("[pay] pay params: %s", LogUtils.secureJson(currPayParams));
        GSEvent.getInstance().event(90002, "method_pay");
        Map map = JSON.parseObject(JSON.toJSONString(currPayParams), Map.class);
        map.put("$event_status", "0");
        map.put("$event_message", "GSSDK创建订单接口被调用");
        map.put("$sdkid", FENLETIX.getInstance().getUtResult().getUserId());

        payAnalytics(true, 1020, "GS_PAY_CREATE_ORDER", "GS创建订单开始", data);
        // Order creation is asynchronous; the plugin's pay runs only inside onSuccess.
        GSCheckResult.getInstance().checkAuthCreateOrder(currPayParams, new ISDKListener() {
            @Override
            public void onSuccess(int code, String msg, Object result) {
                // The dialog is dismissed on both outcomes, possibly before the 2-second timer
                // fires.
                stopWaitting();

                // 支付创建订单接口访问成功
                GSEvent.getInstance().event(90003, "method_pay");
                // result.toString() must parse as a JSON object. orderID is read first, and
                // orderId is used as a fallback only when the first comes back empty.
                JSONObject jsonObject = JSON.parseObject(result.toString());
                data.setOrderId(jsonObject.getString("orderID"));
                data.setServerExtension(jsonObject.getString("extension"));
                // notifyUrl is read from the top level, or else from the extension field when that
                // field is itself a JSON object. If extension is not a JSON object, the exception
                // is only logged and notifyUrl stays empty.
                String notifyUrl = jsonObject.getString("notifyUrl");
                if (TextUtils.isEmpty(notifyUrl)) {
                    try {
                        JSONObject extJson = jsonObject.getJSONObject("extension");
                        if (extJson != null && extJson.containsKey("notifyUrl")) {
                            notifyUrl = extJson.getString("notifyUrl");
                        }
                    } catch (Exception e) {
                        LogUtils.dF("[pay] extension is not json object: %s", e.getMessage());
                    }
                }
                data.setPayNotifyUrl(notifyUrl);
                if (TextUtils.isEmpty(data.getOrderId()) && jsonObject.containsKey("orderId")) {
                    data.setOrderId(jsonObject.getString("orderId"));
                }
                payAnalytics(true, 1030, "GS_PAY_CREATE_ORDER_SUCCESS",
                        "GS创建订单成功", data);
                // The plugin receives the caller's object, which now holds the order ID, server
                // extension and notify URL.
                payPlugin.pay(data);
            }

            @Override
            public void onFaile(int code, String msg, String error) {
                // 订单创建失败，结束等待动画
                stopWaitting();

                LogUtils.dF("[pay] pay failed, error=%s", LogUtils.encryptSensitive(error));
                // The raw error goes to the anti-addiction handler before the analytics and
                // failure listener, so that handler sees every order-creation failure.
                GSAntiAddiction.getInstance().callPayAddiction(error);
                // 支付创建订单接口访问失败
                GSEvent.getInstance().event(90005, "method_pay");
                // 支付错误上报流程数据
                payAnalytics(false, 1040, "GS_PAY_CREATE_ORDER_FAILED",
                        "GS创建订单失败", data);
                FENLETIX.getInstance().onFailListenerResult(3, "method_pay",
                        error);
            }
        });
    }

    /**
     * 延迟初始化
     */
    public void delayInitSDK() {
        if (isPluginInited()) {
            payPlugin.delayInitSDK();
        }
    }

    /**
     * 获取当前支付参数
     */
    public PayParams getCurrPayParams() {
        return this.currPayParams;
    }

    /**
     * 判断插件是否已经初始化
     */
    private boolean isPluginInited() {
        if (payPlugin == null) {
            LogUtils.e("[pay] The pay plugin is not inited or inited failed.");
            return false;
        }
        return true;
    }

    /**
     * 上报支付call调用情况
     *
     * @param event  事件
     * @param code   错误码
     * @param msg    错误消息
     * @param status 状态
     */
    public void sendPayAction(String event, String code, String msg, String status) {
        // Builds {"$event_resp": {code, msg, data: {}}, "$event_status": status} and sends it as
        // channel event "payment". pay() calls it with an empty code and msg and with status "0".
        Map<String, Object> eventMap = new HashMap<>();
        Map<String, Object> apiResponse = new HashMap<>();
        apiResponse.put("code", code);
        apiResponse.put("msg", msg);
        apiResponse.put("data", new HashMap<>());
        eventMap.put("$event_resp", JSON.toJSON(apiResponse));
        eventMap.put("$event_status", status);
        GSAction.getInstance().channelEvent("payment", event, eventMap);
    }

    /**
     * 用于支付的数据分析
     */
    public void payAnalytics(boolean success, int stepId, String stepName, String sdkExtend,
                             PayParams data) {
        // A null data falls back to the params of the last pay() call.
        if (data == null) {
            data = currPayParams;
        }
        LogUtils.dF("[pay] pay analytics, isSuccess=%b, stepId=%d, stepName=%s, sdkExtend=%s, payParams=%s", success,
                stepId, stepName, sdkExtend, LogUtils.secureJson(data));
        // sdk_order_id is always sent empty. The order ID comes from the params, so before step
        // 1030 it is whatever the caller supplied.
        Map<String, String> params = new HashMap<>();
        // 步骤id
        params.put("step_id", String.valueOf(stepId));
        // 步骤名称
        params.put("step_name", stepName);
        // 插件自定义字段
        params.put("sdk_extend", sdkExtend);
        // 用户名
        params.put("sdk_account", FENLETIX.getInstance().getUtResult().getSdkUserName());
        // gssdk订单号
        params.put("fenletix_order_id", data.getOrderId());
        // 第三方订单号，留空
        params.put("sdk_order_id", "");
        // 商品id
        params.put("sdk_product_id", data.getProductId());
        // 货币单位
        params.put("currency", data.getCurrencyCode());
        // 价格
        params.put("amount", String.valueOf(data.getPrice()));
        GSAnalytics.getInstance().event("play_best_pay_analytics",
                params);
    }
}
