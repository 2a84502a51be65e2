package com.dranenor.antiaddiction;

import com.gs.sdk.plugin.GSAction;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the anti-addiction pages' behaviour events (event_law_addiction_*) to the SDK's action
 * channel (GSAction), group "base" or "account", each with "$event_resp", "$event_status" (the
 * code, "0" for a plain occurrence) and "$start_time".
 */
public class ActionEventManager {

    /**
     * The callback is the caller's result callback; an event has no result, so it is not called.
     */
    public void sendBaseEvent(String eventName, String msg, String code, AntiCallBack cb) {
        send("base", eventName, code, respMap(msg));
    }

    public void sendAccountEvent(String eventName, String msg, String code, AntiCallBack cb) {
        send("account", eventName, code, respMap(msg));
    }

    /**
     * msgMap already holds "$event_resp" (see AntiManager.createActionMessage); it is copied, not
     * changed.
     */
    public void sendBaseEvent(String eventName, String code, Map<String, Object> msgMap) {
        send("base", eventName, code, msgMap == null ? new HashMap<String, Object>() : new HashMap<>(msgMap));
    }

    private Map<String, Object> respMap(String msg) {
        Map<String, Object> map = new HashMap<>();
        map.put("$event_resp", msg == null ? "" : msg);
        return map;
    }

    private void send(String type, String eventName, String code, Map<String, Object> map) {
        map.put("$event_status", code == null ? "" : code);
        map.put("$start_time", System.currentTimeMillis());
        GSAction.getInstance().channelEvent(type, eventName, map);
    }
}
