/*
 * Wraps android.util.Log with a level gate, tag prefixing, value blanking and splitting of long
 * messages. Each public log call builds its tag with getLogTag and passes the message through
 * logContent. logContent blanks long environment-pool values, writes full 2048-character chunks
 * itself through inSideLog, and hands back the remainder for the caller to log. Error and JSON
 * calls also append the caller's file and line, found by walking the stack. printLog always lets
 * INFO through; other levels pass only after setLogcat has turned output on and the setLogLevel
 * threshold allows them. A second group turns JSON text, maps and collections into strings,
 * replacing values under sensitive-looking keys through a reflectively resolved encryptor or
 * "***".
 */
package com.fenletix.core.util.log;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.fenletix.core.util.GSUtils;
import com.fenletix.core.util.env.pool.EnvPool;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 日志控制类
 */
public class GSLogger {

    /**
     * Maps a level constant to the matching Log method; INFO and any value outside the four listed
     * log at info. logContent uses it for the leading chunks of long messages, so those chunks
     * keep the caller's level.
     */
    static void inSideLog(int level, String tag, String msg) {
        switch(level){
            case VERBOSE:
                Log.v(tag,msg);
                break;
            case DEBUG:
                Log.d(tag,msg);
                break;
            case WARN:
                Log.w(tag,msg);
                break;
            case ERROR:
                Log.e(tag,msg);
                break;
            case INFO:
            default:
                Log.i(tag,msg);
                break;
        }
    }

    /**
     * Chunk size in characters for logContent; messages longer than this are split.
     */
    private static final int LOG_MAXLENGTH = 2048;

    public final static int VERBOSE = 2;
    public final static int DEBUG = 3;
    public final static int INFO = 4;
    public final static int WARN = 5;
    public final static int ERROR = 6;
    /** 外部 TAG **/
    private static String gstag = "FENLETIX";

    /**
     * Marker text placed before the "(File.java:line)" suffix built in logLocation.
     */
    private static String jumpKeyWord = " " + "log" + " " + "location" + "----. ";

    private static volatile String lastLogMethod = "";// 上一次打印的位置，相同位置不重复输出
    private static int logLevel = DEBUG; // 设置Log最低等级，
    /**
     * Starts false, so until setLogcat turns it on, printLog passes only INFO-level output.
     */
    private static boolean openlogcat;
    /** SDK 版本号，用于 Core-{@code <version>} 标签。 */
    private static volatile String sdkVersion = "";

    /**
     * For example "Pay" becomes "FENLETIX-Pay", while a null or empty tag gives just "FENLETIX".
     */
    private static String getLogTag(String tag) {
        if (TextUtils.isEmpty(tag)){
            return gstag;
        }
        return gstag + "-" + tag;
    }

    /**
     * Send a {@link #INFO} log message.
     * @param tag  Used to identify the source of a log message.  It usually identifies
     *             the class or activity where the log call occurs.
     * @param msg  The message you would like logged.
     */
    public static void i(String tag, String msg) {
        // There is no printLog check here, so info messages are written whatever the threshold or
        // logcat flag.
        Log.i(getLogTag(tag), logContent(INFO, getLogTag(tag), msg));
    }

    /**
     * Send a {@link #VERBOSE} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void v(String tag, String msg) {
        if (printLog(VERBOSE)) {
            Log.v(getLogTag(tag), logContent(VERBOSE, getLogTag(tag), msg));
        }
    }

    /**
     * Send a {@link #DEBUG} log message.
     * @param tag  Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void d(String tag, String msg) {
        if (printLog(DEBUG)) {
            Log.d(getLogTag(tag), logContent(DEBUG, getLogTag(tag), msg));
        }
    }

    /**
     * Send a {@link #WARN} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void w(String tag, String msg) {
        if (printLog(WARN)) {
            Log.w(getLogTag(tag), logContent(WARN, getLogTag(tag), msg));
        }
    }

    /**
     * Send an {@link #ERROR} log message with the log location appended.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     *
     */
    public static void e(String tag, String msg) {
        if (printLog(ERROR)) {
            // The location suffix is appended after logContent, so it lands on the final part of a
            // split message. It is empty when the previous location printed was the same file and
            // line.
            Log.e(getLogTag(tag), logContent(ERROR, getLogTag(tag), msg) + logLocation(0));
        }
    }

    public static void e(String tag, String msg, Exception ex) {
        if (printLog(ERROR)) {
            // Unlike the two-argument form, msg goes straight to Log.e with the exception and
            // skips logContent's blanking and splitting.
            Log.e(getLogTag(tag), msg + logLocation(0), ex);
        }
    }

    public static void json(String tag, String json) {
        json("", tag, json);
    }

    public static void json(String head, String tag, String json) {
        // The head is prepended to the reformatted JSON and the result goes through i, so JSON
        // output is never filtered by level.
        String jsonStr = head + fomatJson(json);
        i(tag, jsonStr+ logLocation(0));
    }

    private static String logContent(int level, String tag, String msg) {
        // 环境池
        try {
            // Blanking is attempted only once GSUtils holds an Application. Any failure in it is
            // swallowed, and logging goes on with the message as it was.
            if (GSUtils.getInstance().getApplication() != null) {
                try {
                    // Values of 50 characters or fewer are left alone; each occurrence of a longer
                    // one becomes ten asterisks. The inner catch lets the permission check still
                    // run if the sensor lookup throws.
                    String sen = EnvPool.getInstance().getStringEnv("sensor_info", "");
                    if (!TextUtils.isEmpty(sen) && sen.length() > 50) {
                        msg = msg.replace(sen, "**********");
                    }
                } catch (Throwable w) {}
                String env = EnvPool.getInstance().getStringEnv("permission", "");
                if (!TextUtils.isEmpty(env) && env.length() > 50) {
                    msg = msg.replace(env, "**********");
                }
            }
        } catch (Throwable e) {

        }

        // Worked example: a 5000-character message gives chunkCount 2. Characters 0–2047 are
        // logged as "split into 2 parts: …" and 2048–4095 as "continued↑…". The caller then logs
        // "continued↑" plus the last 904 characters. At exactly 4096 characters the returned text
        // is only the marker.
        if (msg.length() > LOG_MAXLENGTH) {
            int chunkCount = msg.length() / LOG_MAXLENGTH;// 分段
            for (int i = 0; i < chunkCount; i++) {
                int max = LOG_MAXLENGTH * (i + 1);
                String chunk = msg.substring(LOG_MAXLENGTH * i, max);
                if (i == 0) {
                    inSideLog(level,tag, safeFormat("split into %d parts: %s", chunkCount, chunk));
                } else {
                    inSideLog(level,tag, "continued↑" + chunk);
                }
            }
            msg = "continued↑" + msg.substring(LOG_MAXLENGTH * chunkCount);
        }
        return msg;
    }

    /**
     * Formats the frame found by getLogStackTrace as the marker plus "(File.java:line)"; with no
     * frame the suffix is empty.
     */
    private static StringBuilder logLocation(int skip) {
        StackTraceElement caller = getLogStackTrace(skip);
        if (caller == null) return new StringBuilder("");

        //打印文件名和行数
        StringBuilder logSb = new StringBuilder();
        logSb.append(jumpKeyWord).append(" (")
                .append(caller.getFileName()).append(":")
                .append(caller.getLineNumber()).append(")");
        //与上一次位置相同则不重复输出
        if (logSb.toString().equals(lastLogMethod)) {
            logSb = new StringBuilder("");
        } else {
            lastLogMethod = logSb.toString();
        }
        return logSb;
    }

    /**
     * Returns a placeholder for null or empty input and for text starting with neither "{" nor
     * "["; otherwise fastjson parses the text and serialises it again. A null parse result gives
     * "Json parse failed".
     */
    private static String fomatJson(String jsonStr) {
        if (jsonStr == null || jsonStr.isEmpty()) {
            return "Json is empty";
        }
        jsonStr = jsonStr.trim();
        if (jsonStr.startsWith("{")) {
            JSONObject jsonObject = JSONObject.parseObject(jsonStr);
            return jsonObject != null ? jsonObject.toString() : "Json parse failed";
        }else if(jsonStr.startsWith("["))  {
            JSONArray jsonArray = JSONArray.parseArray(jsonStr);
            return jsonArray != null ? jsonArray.toString() : "Json parse failed";
        }
        return "Invalid Json format: " + jsonStr;
    }

    private static StackTraceElement getLogStackTrace(int skip) {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        StackTraceElement caller = null;
        for (int i = 0; i < stackTrace.length; i++) {
            StackTraceElement element = stackTrace[i];
            //第一个 GSLogger 栈帧，调用方为其后第一个非 GSLogger 栈帧
            if (element.getClassName().equals(GSLogger.class.getName())) {
                // The first GSLogger frame found is getLogStackTrace itself. The caller is the
                // first later frame outside GSLogger, so wrapper methods are passed over, and skip
                // adds more frames beyond that. If the stack is too
                // short, the result is null and no location is appended.
                int targetIndex = i + 1;
                while (targetIndex < stackTrace.length
                        && stackTrace[targetIndex].getClassName().equals(GSLogger.class.getName())) {
                    targetIndex++;
                }
                // skip counts frames beyond the first non-GSLogger frame; every caller here passes
                // 0.
                targetIndex += skip;
                if (targetIndex < stackTrace.length) {
                    caller = stackTrace[targetIndex];
                }
                break;
            }
        }
        return caller;
    }

    /**
     * 设置等级
     */
    public static void setLogLevel(int level) {
        // There is no range check. For example, ERROR (6) hides verbose, debug and warn, but info
        // still prints.
        logLevel = level;
    }

    /**
     * 是否打印log
     */
    public static boolean printLog(int level) {
        // Worked example: with threshold DEBUG (3) and logcat on, WARN (5) passes because 3 <= 5,
        // but VERBOSE (2) does not. With logcat off, only INFO passes.
        if (level == INFO) return true;
        return (logLevel <= level && openlogcat);
    }

    public static void setLogcat(boolean isopen) {
        // The property is read before isopen is looked at, so a getprop process starts on every
        // call. If GSUtils has no Application yet, isopen alone decides.
        String packageName = getPropPackageName();
        Application application=GSUtils.getInstance().getApplication();
        // Output is also enabled when the debug.logcat.fenletix system property equals the app's
        // package name.
        openlogcat = isopen ||
                (application!=null&&application.getPackageName().equals(packageName));
        // ADB shell 属性 debug.logcat.fenletix 的值与应用包名一致时，同样在logcat输出日志
    }

    /**
     * Runs getprop and returns the first output line, which is null when there is no output.
     * "false" is returned only on IOException, and the process is destroyed in every case.
     */
    private static String getPropPackageName() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("getprop " + "debug" + ".logcat" + ".fenletix");
            try (InputStreamReader inputStreamReader = new InputStreamReader(process.getInputStream());
                 BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
                return bufferedReader.readLine();
            }
        } catch (IOException ignored) {

        } finally {
            if (process != null) process.destroy();
        }
        return "false";
    }

    public static void setSdkVersion(String version) {
        // Null is stored as empty so coreTag never prints "null".
        sdkVersion = version == null ? "" : version;
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * Combined with getLogTag this gives "FENLETIX-Core-" plus the version, or just "FENLETIX-Core-"
     * before setSdkVersion.
     */
    private static String coreTag() {
        return "Core-" + sdkVersion;
    }

    /**
     * null gives "null" and empty gives ""; anything else goes through encryptSensitive.
     */
    public static String mask(String value) {
        return encryptSensitive(value);
    }

    /**
     * Differs from mask only for null or empty input, which both become PROTECTED_EMPTY.
     */
    public static String protect(String value) {
        if (TextUtils.isEmpty(value)) return PROTECTED_EMPTY;
        return encryptSensitive(value);
    }

    /**
     * Strings holding JSON are parsed first so key-based masking can see inside them. fastjson
     * types print with toString, and plain maps or collections go through JSON.toJSONString. Array
     * elements under a sensitive key are masked one by one, and nested objects are walked with
     * their own keys rather than masked whole.
     */
    public static String secureJson(Object json) {
        Object safeValue = sanitizeValue(parseJsonIfNeeded(json), SENSITIVE_PREFIX);
        if (safeValue instanceof JSONObject || safeValue instanceof JSONArray) {
            return safeValue.toString();
        }
        if (safeValue instanceof Map || safeValue instanceof Collection) {
            return JSON.toJSONString(safeValue);
        }
        return String.valueOf(safeValue);
    }

    /**
     * Unlike secureJson, a sensitive key masks its whole value, even an object or array, through
     * String.valueOf. Keys that look like domain, host, url or api keep their entire subtree
     * unchanged.
     */
    public static String secureHostJson(Object json) {
        Object safeValue = sanitizeHostValue(parseJsonIfNeeded(json));
        if (safeValue instanceof JSONObject || safeValue instanceof JSONArray) {
            return safeValue.toString();
        }
        if (safeValue instanceof Map || safeValue instanceof Collection) {
            return JSON.toJSONString(safeValue);
        }
        return String.valueOf(safeValue);
    }

    /**
     * Lets an empty or null value show as such in logs rather than as an encrypted string.
     */
    private static final String PROTECTED_EMPTY = "empty";

    // 需要脱敏的字段关键字（键名包含即脱敏）
    private static final String[] SENSITIVE_KEYS = {
            "appkey", "app_key", "secret", "token", "authorization", "cookie",
            "password", "pwd", "phone", "mobile",
            "idcard", "identity", "oneid", "c_oneid", "soneid", "coneid",
            "oaid", "gaid", "androidid", "android_id",
            "deviceid", "device_id", "uuid", "cpsid", "cps_id", "linkid", "sdk_uuid"
    };

    private static final String SENSITIVE_PREFIX = "";

    /**
     * Both fields cache nativeEncrypt's reflective lookup. The volatile flag is written after the
     * method field, so a thread that sees the flag true also sees the resolved method or null.
     */
    private static volatile boolean sNativeEncryptResolved = false;
    private static Method sNativeEncryptMethod = null;

    /**
     * Only strings that start with "{" or "[" after trimming are parsed. Parse errors, blank
     * strings and other text come back as the original object.
     */
    private static Object parseJsonIfNeeded(Object json) {
        if (!(json instanceof String)) return json;
        String text = ((String) json).trim();
        if (text.length() == 0) return json;
        try {
            if (text.startsWith("{")) {
                return JSONObject.parseObject(text);
            }
            if (text.startsWith("[")) {
                return JSONArray.parseArray(text);
            }
        } catch (Throwable ignore) {
        }
        return json;
    }

    private static String nativeEncrypt(String value) {
        // Double-checked lookup under the class lock runs once. A missing class or method caches
        // null and is never retried.
        if (!sNativeEncryptResolved) {
            synchronized (GSLogger.class) {
                if (!sNativeEncryptResolved) {
                    try {
                        Class<?> c = Class.forName("z.a.x.c.GameNetTool");
                        sNativeEncryptMethod = c.getMethod("tagEncrypt", String.class);
                    } catch (Throwable ignore) {
                        sNativeEncryptMethod = null;
                    }
                    sNativeEncryptResolved = true;
                }
            }
        }
        Method method = sNativeEncryptMethod;
        if (method == null) return null;
        try {
            Object r = method.invoke(null, value);
            // Results that are not a non-empty String, and any exception from the call, give null.
            if (r instanceof String && ((String) r).length() > 0) return (String) r;
        } catch (Throwable ignore) {
        }
        return null;
    }

    /**
     * null gives "null" and empty gives "". A non-empty string from nativeEncrypt comes back with
     * SENSITIVE_PREFIX in front; otherwise "***" is returned, so values are still hidden when
     * encryption is unavailable.
     */
    public static String encryptSensitive(String value) {
        if (value == null) return "null";
        if (value.length() == 0) return "";
        String enc = nativeEncrypt(value);
        if (enc != null) return SENSITIVE_PREFIX + enc;
        return "***";
    }

    /**
     * key is the nearest enclosing object key, and array elements inherit it. For example,
     * {"phone":["a","b"]} masks both entries, while an object under a sensitive key is walked
     * using its child keys. Any Collection becomes a JSONArray.
     */
    private static Object sanitizeValue(Object value, String key) {
        if (value == null) return null;
        if (value instanceof JSONObject) {
            JSONObject source = (JSONObject) value;
            // true asks fastjson for an ordered object, so output keys keep the input order.
            JSONObject sanitized = new JSONObject(true);
            for (String childKey : source.keySet()) {
                sanitized.put(childKey, sanitizeValue(source.get(childKey), childKey));
            }
            return sanitized;
        }
        if (value instanceof Map) {
            Map<?, ?> source = (Map<?, ?>) value;
            Map<String, Object> sanitized = new LinkedHashMap<String, Object>();
            for (Map.Entry<?, ?> entry : (Set<? extends Map.Entry<?, ?>>) source.entrySet()) {
                String childKey = String.valueOf(entry.getKey());
                sanitized.put(childKey, sanitizeValue(entry.getValue(), childKey));
            }
            return sanitized;
        }
        if (value instanceof JSONArray) {
            JSONArray source = (JSONArray) value;
            JSONArray sanitized = new JSONArray();
            for (Object item : source) {
                sanitized.add(sanitizeValue(item, key));
            }
            return sanitized;
        }
        if (value instanceof Collection) {
            JSONArray sanitized = new JSONArray();
            for (Object item : (Collection<?>) value) {
                sanitized.add(sanitizeValue(item, key));
            }
            return sanitized;
        }
        // Only leaf values reach this check; numbers and booleans are turned into strings before
        // masking.
        if (isSensitiveKey(key)) {
            return protect(String.valueOf(value));
        }
        return value;
    }

    /**
     * Array elements carry no key, so scalar items inside arrays come back unchanged; only object
     * entries are checked, through sanitizeHostItem.
     */
    private static Object sanitizeHostValue(Object value) {
        if (value == null) return null;
        if (value instanceof JSONObject) {
            JSONObject source = (JSONObject) value;
            JSONObject sanitized = new JSONObject(true);
            for (String key : source.keySet()) {
                sanitized.put(key, sanitizeHostItem(key, source.get(key)));
            }
            return sanitized;
        }
        if (value instanceof Map) {
            Map<?, ?> source = (Map<?, ?>) value;
            Map<String, Object> sanitized = new LinkedHashMap<String, Object>();
            for (Map.Entry<?, ?> entry : (Set<? extends Map.Entry<?, ?>>) source.entrySet()) {
                String key = String.valueOf(entry.getKey());
                sanitized.put(key, sanitizeHostItem(key, entry.getValue()));
            }
            return sanitized;
        }
        if (value instanceof JSONArray) {
            JSONArray source = (JSONArray) value;
            JSONArray sanitized = new JSONArray();
            for (Object item : source) {
                sanitized.add(sanitizeHostValue(item));
            }
            return sanitized;
        }
        if (value instanceof Collection) {
            JSONArray sanitized = new JSONArray();
            for (Object item : (Collection<?>) value) {
                sanitized.add(sanitizeHostValue(item));
            }
            return sanitized;
        }
        return value;
    }

    private static Object sanitizeHostItem(String key, Object value) {
        if (value == null) return null;
        // The sensitive check comes first, so a key such as "api_token" is masked even though it
        // also matches isDomainKey.
        if (isSensitiveKey(key)) {
            return protect(String.valueOf(value));
        }
        if (isDomainKey(key)) return value;
        if (value instanceof Map || value instanceof JSONObject || value instanceof Collection || value instanceof JSONArray) {
            return sanitizeHostValue(value);
        }
        return value;
    }

    private static boolean isSensitiveKey(String key) {
        if (key == null) return false;
        // Lower-cases and turns hyphens into underscores, then matches by substring. For example,
        // "X-Auth-Token" becomes "x_auth_token", which contains "token", and "userPhoneNo" becomes
        // "userphoneno", which contains "phone".
        String lower = key.toLowerCase().replace("-", "_");
        for (String sensitiveKey : SENSITIVE_KEYS) {
            if (lower.equals(sensitiveKey) || lower.contains(sensitiveKey)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isDomainKey(String key) {
        if (key == null) return false;
        String lower = key.toLowerCase();
        // Case-insensitive substring test, so "baseUrl", "apiHost" and "hostname" all match.
        return lower.contains("domain") || lower.contains("host") || lower.contains("url") || lower.contains("api");
    }

    public static String safeFormat(String format, Object... args) {
        if (format == null) return "";
        // With no args the format comes back unformatted, so a literal "%" survives. A format
        // error also returns the raw format rather than throwing.
        if (args == null || args.length == 0) return format;
        try {
            return String.format(format, args);
        } catch (Exception e) {
            return format;
        }
    }

    public static void call(String tag, String action) {
        // The call and callback helpers log through i, so they bypass the level threshold.
        i(tag, safeFormat("call %s", action));
    }

    public static void callbackSuccess(String tag, String action) {
        i(tag, safeFormat("callback %s success", action));
    }

    public static void callbackFailed(String tag, String action, String reason) {
        // A null or empty reason leaves the reason out of the message.
        if (reason == null || reason.isEmpty()) {
            i(tag, safeFormat("callback %s failed", action));
        } else {
            i(tag, safeFormat("callback %s failed, reason=%s", action, reason));
        }
    }

    public static void dF(String tag, String format, Object... args) {
        // The message is formatted before d checks the level, so the formatting work happens even
        // when the message is dropped.
        d(tag, safeFormat(format, args));
    }

    public static void iF(String tag, String format, Object... args) {
        i(tag, safeFormat(format, args));
    }

    public static void wF(String tag, String format, Object... args) {
        w(tag, safeFormat(format, args));
    }

    public static void eF(String tag, String format, Object... args) {
        e(tag, safeFormat(format, args));
    }

    public static void coreCall(String action) {
        // The core helpers log under "Core-" plus the SDK version, which getLogTag prefixes with
        // "FENLETIX-".
        call(coreTag(), action);
    }

    public static void coreCallbackSuccess(String action) {
        callbackSuccess(coreTag(), action);
    }

    public static void coreCallbackFailed(String action, String reason) {
        callbackFailed(coreTag(), action, reason);
    }

    public static void coreD(String format, Object... args) {
        d(coreTag(), safeFormat(format, args));
    }

    public static void coreI(String format, Object... args) {
        i(coreTag(), safeFormat(format, args));
    }

    public static void coreW(String format, Object... args) {
        w(coreTag(), safeFormat(format, args));
    }

    public static void coreE(String format, Object... args) {
        e(coreTag(), safeFormat(format, args));
    }

    public static void coreE(String msg, Exception ex) {
        // Same path as the three-argument e, so the message is neither blanked nor split.
        e(coreTag(), msg, ex);
    }
}
