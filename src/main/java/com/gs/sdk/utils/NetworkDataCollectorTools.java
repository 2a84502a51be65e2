/*
 * Gets captured network requests through the ProbeCallback interface. For login or order-creation
 * URLs it turns the request info into JSON, logs a masked copy and sends the data on as an
 * analytics event. One shared instance comes from a holder class, and any failure during handling
 * is caught and logged.
 */
package com.gs.sdk.utils;

import com.gs.sdk.plugin.GSAnalytics;
import com.alibaba.fastjson.JSON;
import com.fenletix.core.util.net.interceptor.NetworkRequestInfo;
import com.fenletix.core.util.net.interceptor.ProbeCallback;

import java.util.Map;

/**
 * 数据采集工具类，当前仅采集登录和支付请求数据
 *
 * */
public class NetworkDataCollectorTools implements ProbeCallback {

    private static class ToolsHolder {
        /**
         * The holder is loaded only on the first getInstance call, and JVM class loading creates
         * the instance exactly once.
         */
        private static final NetworkDataCollectorTools INSTANCE = new NetworkDataCollectorTools();
    }

    public static NetworkDataCollectorTools getInstance() {
        return ToolsHolder.INSTANCE;
    }

    @Override
    public void onDataCollected(NetworkRequestInfo networkRequestInfo) {
        try {
            // A null URL throws inside isLoginOrPay, and the catch below logs it instead of
            // letting it reach the probe.
            if (isLoginOrPay(networkRequestInfo.getUrl())) {
                // 将请求数据作为埋点事件上报
                String jsonString = JSON.toJSONString(networkRequestInfo);
                // 敏感字段打码：用于payload/响应/headers等JSON串
                LogUtils.dF("[utils] network data collected: %s", LogUtils.encryptSensitive(jsonString));
                // The JSON is parsed back into a map so the event fields can be added next to the
                // request fields.
                Map<String, String> map = JSON.parseObject(jsonString, Map.class);
                // These keys overwrite any request field that has the same name.
                map.put("eventId", "813");
                map.put("eventName", "network_info");
                GSAnalytics.getInstance().event("event_from_third", map);
            }
        } catch (Exception e) {
            LogUtils.dF("[utils] network data collect failed: %s", e.getMessage());
        }
    }

    /**
     * 判断是登录or支付
     *
     * @param url 当前请求的url
     * @return boolean
     */
    private boolean isLoginOrPay(String url) {
        // 登录、支付请求
        return url.contains("onesdk/login") || url.contains("v2/createOrder");
    }
}
