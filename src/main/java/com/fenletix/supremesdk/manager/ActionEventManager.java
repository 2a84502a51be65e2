/*
 * Builds analytics events and hands them as JSON to SdkManager's UI-thread callback. A caller
 * usually builds the message text with a getEventRespData overload, sometimes with
 * getPayActionDataMap as its data, names login events with a getLoginType...Action helper, and
 * passes both to one of the three send methods, which differ only in the type field.
 */
package com.fenletix.supremesdk.manager;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Analytics events of the UI SDK. Each event goes to the global callback as code 4000 with
 * {"type": "account" | "base" | "payment", "eventName", "message": the response JSON text
 * {"code","msg","data"}, "status": "0" success / "1" failure}.
 */
public class ActionEventManager {

    public static void sendAccountEvent(String eventName, String status, String resp) {
        sendEvent("account", eventName, status, resp);
    }

    public static void sendBaseEvent(String eventName, String status, String resp) {
        sendEvent("base", eventName, status, resp);
    }

    public static void sendPayEvent(String eventName, String status, String resp) {
        sendEvent("payment", eventName, status, resp);
    }

    private static void sendEvent(String type, String eventName, String status, String resp) {
        // An event without a name is dropped, and nothing reaches the callback.
        if (eventName == null || eventName.isEmpty()) {
            return;
        }
        // A LinkedHashMap keeps the JSON fields in insertion order: type, eventName, message,
        // status.
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("type", type);
        event.put("eventName", eventName);
        event.put("message", resp);
        event.put("status", status);
        SdkManager.getInstance().callBackRunOnUiThread(4000, JSON.toJSONString(event));
    }

    /**
     * The shorter overloads fill in code 0, msg "" and empty data.
     */
    public static String getEventRespData() {
        return getEventRespData(0, "", null);
    }

    public static String getEventRespData(int code) {
        return getEventRespData(code, "", null);
    }

    public static String getEventRespData(String msg) {
        return getEventRespData(0, msg, null);
    }

    public static String getEventRespData(int code, String msg) {
        return getEventRespData(code, msg, null);
    }

    public static String getEventRespData(Map<String, Object> data) {
        return getEventRespData(0, "", data);
    }

    public static String getEventRespData(int code, String msg, Map<String, Object> data) {
        Map<String, Object> resp = new LinkedHashMap<>();
        resp.put("code", code);
        resp.put("msg", msg == null ? "" : msg);
        // Null data is serialised as {} rather than null: getEventRespData(1, null) gives
        // {"code":1,"msg":"","data":{}}.
        resp.put("data", data == null ? new HashMap<String, Object>() : data);
        return JSON.toJSONString(resp);
    }

    /**
     * The pay fields an event carries: pay type, order id and the route (pay type code) chosen.
     */
    public static Map<String, Object> getPayActionDataMap(String payType, String orderId, String payRoutType) {
        Map<String, Object> data = new HashMap<>();
        // Nulls become "" so every key is present in the event.
        data.put("pay_type", payType == null ? "" : payType);
        data.put("order_id", orderId == null ? "" : orderId);
        data.put("pay_rout_type", payRoutType == null ? "" : payRoutType);
        return data;
    }

    /**
     * e.g. "weixin" gives "event_login_weixin_choose".
     */
    public static String getLoginTypeChooseAction(String type) {
        return loginTypeAction(type, "choose");
    }

    public static String getLoginTypeCallThirdAction(String type) {
        return loginTypeAction(type, "call_third");
    }

    public static String getLoginTypeThirdCallBackAction(String type) {
        return loginTypeAction(type, "third_callback");
    }

    public static String getLoginTypeRequestStartAction(String type) {
        return loginTypeAction(type, "request_start");
    }

    public static String getLoginTypeRequestEndAction(String type) {
        return loginTypeAction(type, "request_end");
    }

    private static String loginTypeAction(String type, String action) {
        // Trimmed and lower-cased with Locale.ROOT so the device language cannot change letters: "
        // WeiXin " gives "event_login_weixin_request_end" for the end action, and null gives
        // "event_login__choose".
        String name = type == null ? "" : type.trim().toLowerCase(Locale.ROOT);
        return "event_login_" + name + "_" + action;
    }
}
