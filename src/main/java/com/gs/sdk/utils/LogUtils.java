/*
 * Wraps GSLogger so every message carries the tag "Common-" followed by the SDK version. The
 * version comes from FENLETIX.getInstance(). A per-thread flag falls back to a constant when a log
 * call is made while that lookup is already running on the same thread, and also when the lookup
 * throws. The level methods take varargs and build one message string, while the F variants, the
 * business shortcuts and the masking helpers pass straight through to GSLogger.
 */
package com.gs.sdk.utils;

import com.gs.sdk.Constants;
import com.gs.sdk.FENLETIX;
import com.fenletix.core.util.log.GSLogger;

public class LogUtils {
    /**
     * Per-thread flag that is true only while getCommonVersion is fetching the version, so nested
     * logging cannot recurse back into the lookup.
     */
    private static final ThreadLocal<Boolean> sResolvingVersion = new ThreadLocal<Boolean>();

    private static String tag() {
        return "Common-" + getCommonVersion();
    }

    private static String getCommonVersion() {
        // 防止递归调用
        if (Boolean.TRUE.equals(sResolvingVersion.get())) {
            // A nested call during the lookup uses the built-in constant instead of calling the
            // lookup again.
            return Constants.FENLETIX_VERSION;
        }
        sResolvingVersion.set(Boolean.TRUE);
        try {
            return FENLETIX.getInstance().getGSVersion();
        } catch (Throwable t) {
            return Constants.FENLETIX_VERSION;
        } finally {
            // The flag is reset in finally, even after a throw, so the next log on this thread
            // does a fresh lookup.
            sResolvingVersion.set(Boolean.FALSE);
        }
    }

    // ========== 级别日志（自动tag头） ==========

    public static void d(Object... message) {
        // A call with no arguments logs nothing.
        if (message.length <= 0) {
            return;
        }
        GSLogger.d(tag(), formatContents(message));
    }

    public static void i(Object... message) {
        if (message.length <= 0) {
            return;
        }
        GSLogger.i(tag(), formatContents(message));
    }

    public static void w(Object... message) {
        if (message.length <= 0) {
            return;
        }
        GSLogger.w(tag(), formatContents(message));
    }

    public static void e(Object... message) {
        if (message.length <= 0) {
            return;
        }
        GSLogger.e(tag(), formatContents(message));
    }

    private static String formatContents(Object... message) {
        if (message.length == 1) {
            // A single argument is printed through String.valueOf, so a null gives "null".
            return String.valueOf(message[0]);
        }
        // 兼容format写法
        if (message[0] instanceof String) {
            String fmt = String.valueOf(message[0]);
            // A first string that holds "%" becomes a format for the rest; for example, ("id=%s",
            // 5) gives "id=5".
            if (fmt.contains("%")) {
                Object[] args = new Object[message.length - 1];
                System.arraycopy(message, 1, args, 0, args.length);
                return GSLogger.safeFormat(fmt, args);
            }
        }
        // Otherwise all arguments are joined with commas; for example, ("a", 1, null) gives
        // "a,1,null".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < message.length; i++) {
            sb.append(message[i]);
            if (i < message.length - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    // ========== 业务场景快捷方法（自动tag头） ==========

    public static void call(String method) {
        GSLogger.call(tag(), method);
    }

    public static void callbackSuccess(String method) {
        GSLogger.callbackSuccess(tag(), method);
    }

    public static void callbackFailed(String method, String reason) {
        GSLogger.callbackFailed(tag(), method, reason);
    }

    // ========== 工具方法（委托） ==========

    public static String mask(String text) {
        return GSLogger.mask(text);
    }

    public static String encryptSensitive(String jsonText) {
        return GSLogger.encryptSensitive(jsonText);
    }

    public static String secureJson(Object obj) {
        return GSLogger.secureJson(obj);
    }

    // ========== 格式化日志（自动tag头） ==========

    public static void dF(String format, Object... args) {
        GSLogger.dF(tag(), format, args);
    }

    public static void iF(String format, Object... args) {
        GSLogger.iF(tag(), format, args);
    }

    public static void wF(String format, Object... args) {
        GSLogger.wF(tag(), format, args);
    }

    public static void eF(String format, Object... args) {
        GSLogger.eF(tag(), format, args);
    }
}
