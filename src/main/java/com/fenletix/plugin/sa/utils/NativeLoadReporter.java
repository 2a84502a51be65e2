/*
 * Reports a failed native library load as a "safe" channel event. reportLoadFailed gathers the
 * library name, caller, exception type and message, device ABIs, SDK level and process name, wraps
 * them with a code and message, and stores the wrapper, converted with fastjson, under
 * $event_info, not under top-level $code/$msg/$data keys. Null inputs become empty strings, and a
 * failure while building or sending the report is logged, not thrown.
 */
package com.fenletix.plugin.sa.utils;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import com.gs.sdk.plugin.GSAction;
import com.alibaba.fastjson.JSON;
import com.fenletix.core.util.log.GSLogger;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

public final class NativeLoadReporter {

    private static final String TAG = "NativeLoadReporter";
    public static final String EVENT_NAME = "gs_safe_native_load_failed";

    private NativeLoadReporter() {
    }

    public static void reportLoadFailed(String libraryName, String caller, Throwable throwable) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("$event_status", "0");
            map.put("$start_time", System.currentTimeMillis());

            // Used both as error_message and as the wrapper's msg; a null throwable gives "", and
            // a throwable without a message falls back to its toString().
            String message = safeMessage(throwable);
            Map<String, Object> data = new HashMap<>();
            data.put("lib_name", safeText(libraryName));
            data.put("caller", safeText(caller));
            // getSimpleName gives only the class name, e.g. "UnsatisfiedLinkError", without the
            // package.
            data.put("error_type", throwable == null ? "" : throwable.getClass().getSimpleName());
            data.put("error_message", message);
            data.put("supported_abis", getSupportedAbis());
            data.put("sdk_int", Build.VERSION.SDK_INT);
            data.put("process_name", getProcessName());

            Map<String, Object> eventInfo = new HashMap<>();
            eventInfo.put("code", "0");
            eventInfo.put("msg", message);
            eventInfo.put("data", data);
            // JSON.toJSON turns the nested maps into a fastjson JSON structure before it is handed
            // to channelEvent.
            map.put("$event_info", JSON.toJSON(eventInfo));
            GSAction.getInstance().channelEvent("safe", EVENT_NAME, map);
        } catch (Throwable t) {
            // Catching Throwable, Errors included, keeps a reporting failure away from a caller
            // that is already handling a load failure.
            GSLogger.e(TAG, "native load report failed: " + safeMessage(t));
        }
    }

    private static String getProcessName() {
        try {
            // Application.getProcessName exists from API 28 on; older devices, an empty name or an
            // error fall back to reading /proc/self/cmdline.
            if (Build.VERSION.SDK_INT >= 28) {
                String name = Application.getProcessName();
                if (!TextUtils.isEmpty(name)) {
                    return name;
                }
            }
        } catch (Throwable ignored) {
        }
        // 回退到读取 /proc/self/cmdline，取第一个 '\0' 之前的内容
        try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
            // The file holds NUL-separated arguments, and one read of at most 256 bytes is made,
            // so a longer first argument is cut off. Example: bytes "com.app:remote\0" give end =
            // 14 and the name "com.app:remote".
            byte[] buffer = new byte[256];
            int len = in.read(buffer);
            if (len <= 0) {
                return "";
            }
            int end = 0;
            while (end < len && buffer[end] != 0) {
                end++;
            }
            // A NUL at position 0 means an empty first argument, which is reported as "".
            if (end <= 0) {
                return "";
            }
            return new String(buffer, 0, end).trim();
        } catch (Throwable ignored) {
            return "";
        }
    }

    private static String getSupportedAbis() {
        try {
            // SUPPORTED_ABIS exists from API 21; the array is joined with commas in its own order,
            // e.g. "arm64-v8a,armeabi-v7a".
            if (Build.VERSION.SDK_INT >= 21 && Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0) {
                StringBuilder builder = new StringBuilder();
                String[] abis = Build.SUPPORTED_ABIS;
                for (int i = 0; i < abis.length; i++) {
                    if (i > 0) {
                        builder.append(',');
                    }
                    builder.append(abis[i]);
                }
                return builder.toString();
            }
        } catch (Throwable ignored) {
        }
        // Older devices, an empty array or an error fall back to the single deprecated CPU_ABI
        // value, with null turned into "".
        return safeText(Build.CPU_ABI);
    }

    private static String safeMessage(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        String message = throwable.getMessage();
        return message == null ? throwable.toString() : message;
    }

    private static String safeText(String text) {
        return text == null ? "" : text;
    }
}
