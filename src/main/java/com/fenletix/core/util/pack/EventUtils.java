/*
 * Lazily created singleton that forwards config-decryption outcomes as a "safe" channel event
 * through GSAction, and logs rather than throws if sending fails.
 */
package com.fenletix.core.util.pack;

import com.gs.sdk.plugin.GSAction;
import com.fenletix.core.util.log.GSLogger;

import java.util.HashMap;
import java.util.Map;

public class EventUtils {

    private EventUtils() {
    }

    public static EventUtils getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final EventUtils instance = new EventUtils();
    }

    /**
     * The status is sent both as an integer ($event_status) and as its string form ($code), while
     * the message text goes into $msg; for example sendAction(1, "x") sends $code "1".
     */
    public void sendAction(int eventStatus, String code) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("$event_status", eventStatus);
            params.put("$start_time", System.currentTimeMillis());
            params.put("$code", String.valueOf(eventStatus));
            params.put("$msg", code);
            GSAction.getInstance().channelEvent("safe", "event_sf_dp_result", params);
        } catch (Throwable e) {
            GSLogger.dF(
                    "Core-Action",
                    "core action log failed, code=%d, message=%s, error=%s",
                    eventStatus,
                    code,
                    e.getMessage()
            );
        }
    }
}
