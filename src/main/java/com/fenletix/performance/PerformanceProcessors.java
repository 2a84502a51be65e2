/*
 * Registers one PerformanceMethodProcessor per performance API method with FENLETIX. Each is keyed
 * by "performance#" plus the apm-prefixed method name, so the result code of each method is
 * translated by a processor that knows its own name.
 */
package com.fenletix.performance;

import com.gs.sdk.FENLETIX;

/**
 * 构建每个 API 方法所使用的性能回调处理器名称。
 */
public final class PerformanceProcessors {
    private static final String CALLBACK_PREFIX = "performance#";

    /**
     * Fifteen method names; all already start with "apm", so apmMethod leaves them unchanged.
     */
    private static final String[] METHODS = new String[]{
            "apmInit",
            "apmStart",
            "apmStop",
            "apmBeginScene",
            "apmEndScene",
            "apmMarkEvent",
            "apmUpdateConfig",
            "apmDegrade",
            "apmRecover",
            "apmGetSnapshot",
            "apmRegisterRealtimeCallback",
            "apmUnregisterRealtimeCallback",
            "apmRegisterAlertCallback",
            "apmUnregisterAlertCallback",
            "apmGetSelfMonitorStatus"
    };

    private PerformanceProcessors() {
    }

    /**
     * 注册与 wrapper 方法一一对应的处理器。
     */
    public static void register() {
        for (String method : METHODS) {
            FENLETIX.getInstance().addProcessorForMethod(callbackMethod(method), new PerformanceMethodProcessor(method));
        }
    }

    /**
     * 构造指定 wrapper 方法名的处理器键。
     */
    public static String callbackMethod(String method) {
        // E.g. "apmInit" gives "performance#apmInit" and "start" gives "performance#apmStart".
        return CALLBACK_PREFIX + apmMethod(method);
    }

    /**
     * 确保每个处理器键都使用 apm* wrapper 方法命名空间。
     */
    private static String apmMethod(String method) {
        // The check is case-sensitive. Null and empty are returned as is, so a null method yields
        // the key "performance#null".
        if (method == null || method.isEmpty() || method.startsWith("apm")) {
            return method;
        }
        return "apm" + Character.toUpperCase(method.charAt(0)) + method.substring(1);
    }
}
