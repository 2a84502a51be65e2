package com.gs.sdk.plugin.check.processor;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.utils.LogUtils;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.Map;

/**
 * Parameter check run by FENLETIX.call/callString/callBool/callInt before (or, for callBool and
 * callInt, after) the call is dispatched. The default instance refuses a call whose module or
 * method is empty: it logs the refusal and reports it to the game as a failure of the same
 * module/method. It does not stop the call, which
 * goes on as before; a subclass registered with FENLETIX.addCheckProcessor(module, method, p) that
 * must stop a call has to throw, and nothing in FENLETIX catches that, so the exception reaches
 * the caller of call.
 */
public class ValidMethodProcessor {

    private static final ValidMethodProcessor DEFAULT = new ValidMethodProcessor();

    /**
     * Returns the processor registered as "module.method", or the default one; never null.
     *
     * @param level "call", "callString", "callBool" or "callInt"; not part of the key
     */
    public static ValidMethodProcessor getProcessorForMethod(String module, String method, String level,
                                                             Map<String, ValidMethodProcessor> registry) {
        if (registry != null && module != null && method != null) {
            ValidMethodProcessor processor = registry.get(module + "." + method);
            if (processor != null) {
                return processor;
            }
        }
        return DEFAULT;
    }

    /**
     * Checks one call. params may be null (call passes the caller's map as given).
     */
    public void checkProcess(String module, String method, String level, Map<String, Object> params) {
        String reason;
        if (isEmpty(module)) {
            reason = "module is empty";
        } else if (isEmpty(method)) {
            reason = "method is empty";
        } else {
            return;
        }
        LogUtils.eF("[check] %s refused, module=%s, method=%s, reason=%s", level, module, method, reason);
        try {
            // A plain-text detail becomes the message of the failure JSON.
            FENLETIX.getInstance().onResultFailedListener(module, method, GSWrapperCode.FAILED, reason);
        } catch (Throwable e) {
            LogUtils.eF("[check] report refusal failed: %s", e.getMessage());
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
