package com.gs.sdk;

import com.gs.sdk.utils.LogUtils;

/**
 * Receives SDK status events: every success code dispatched by FENLETIX and the pay steps
 * reported by GSPay (90001 call, 90002 params ready, 90003 order created, 90005 order failed).
 * Each event is written to the log.
 */
public class GSEvent {

    private static final class InstanceHolder {
        private static final GSEvent instance = new GSEvent();
    }

    public static GSEvent getInstance() {
        return InstanceHolder.instance;
    }

    private GSEvent() {
    }

    /**
     * Logs one status event.
     *
     * @param code   status code
     * @param method method name the code belongs to, such as "method_pay"
     */
    public void event(int code, String method) {
        LogUtils.dF("[event] status event, code=%d, method=%s", code, method);
    }
}
