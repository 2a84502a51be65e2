package com.gs.sdk.plugin.wrapper;

import android.text.TextUtils;
import android.util.Log;

import com.gs.sdk.plugin.GSCrash;
import com.gs.sdk.utils.LogUtils;
import com.alibaba.fastjson.JSON;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

/**
 * Crash wrapper: forwards the game's crash calls (crashLog, reportException, setUserId,
 * setVersion, setTag, setCustomKey) to the GSCrash plugins, and on construction installs itself
 * as the default uncaught-exception handler, which reports the crash through GSCrash and then
 * hands it to the handler that was installed before (the one that ends the process on Android).
 * Severities use the android.util.Log priorities.
 */
public class GSUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previousHandler;

    public GSUncaughtExceptionHandler() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            LogUtils.eF("[crash] uncaught exception in thread %s: %s", thread.getName(), throwable);
            // GSCrash needs its init (doInit) before it can dispatch; a crash earlier than that is
            // only logged.
            GSCrash.getInstance().reportException(Log.ASSERT, throwable.getClass().getName(),
                    thread.getName(), stackTraceOf(throwable));
        } catch (Throwable e) {
            LogUtils.eF("[crash] report uncaught exception failed: %s", e.getMessage());
        } finally {
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, throwable);
            } else {
                // What the runtime does when no default handler is set (Android always sets one,
                // which ends the process).
                System.err.print("Exception in thread \"" + thread.getName() + "\" ");
                throwable.printStackTrace(System.err);
            }
        }
    }

    /**
     * 打印日志到崩溃平台
     * params: level (Log priority, default INFO), tag, message (default: all params as JSON).
     */
    public void crashLog(Map<String, Object> params) {
        try {
            int level = toInt(params.get("level"), Log.INFO);
            String tag = toString(params.get("tag"), "crashLog");
            String message = toString(params.get("message"), JSON.toJSONString(params));
            GSCrash.getInstance().printLog(level, tag, message);
        } catch (Throwable e) {
            LogUtils.eF("[crash] crashLog failed: %s", e.getMessage());
        }
    }

    /**
     * 上报异常到崩溃平台
     * params: severity (Log priority, default ERROR), type, markId, stackTrace (default: all
     * params as JSON).
     */
    public void reportException(Map<String, Object> params) {
        try {
            int severity = toInt(params.get("severity"), Log.ERROR);
            String type = toString(params.get("type"), "");
            String markId = toString(params.get("markId"), "");
            String stackTrace = toString(params.get("stackTrace"), JSON.toJSONString(params));
            GSCrash.getInstance().reportException(severity, type, markId, stackTrace);
        } catch (Throwable e) {
            LogUtils.eF("[crash] reportException failed: %s", e.getMessage());
        }
    }

    /**
     * 设置用户Id，params: userId
     */
    public void setUserId(Map<String, Object> params) {
        try {
            GSCrash.getInstance().setUserId(toString(params.get("userId"), ""));
        } catch (Throwable e) {
            LogUtils.eF("[crash] setUserId failed: %s", e.getMessage());
        }
    }

    /**
     * 设置版本号，params: version
     */
    public void setVersion(Map<String, Object> params) {
        try {
            GSCrash.getInstance().setAppVersion(toString(params.get("version"), ""));
        } catch (Throwable e) {
            LogUtils.eF("[crash] setVersion failed: %s", e.getMessage());
        }
    }

    /**
     * 设置本次崩溃上报的标签，params: tag
     */
    public void setTag(Map<String, Object> params) {
        try {
            GSCrash.getInstance().setTag(toString(params.get("tag"), ""));
        } catch (Throwable e) {
            LogUtils.eF("[crash] setTag failed: %s", e.getMessage());
        }
    }

    /**
     * 添加本次崩溃上报的键值，params: key, value
     */
    public void setCustomKey(Map<String, Object> params) {
        try {
            GSCrash.getInstance().addValue(toString(params.get("key"), ""), toString(params.get("value"), ""));
        } catch (Throwable e) {
            LogUtils.eF("[crash] setCustomKey failed: %s", e.getMessage());
        }
    }

    private static String stackTraceOf(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    private static String toString(Object value, String defaultValue) {
        return value == null || TextUtils.isEmpty(String.valueOf(value)) ? defaultValue : String.valueOf(value);
    }

    private static int toInt(Object value, int defaultValue) {
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
