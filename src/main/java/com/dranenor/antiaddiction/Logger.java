/*
 * Sends module log messages to GSLogger under the Antiaddiction tag, first padding short messages
 * and splitting long ones. Error and JSON logs also get the source file and line of the calling
 * code appended. That location is found by walking the current thread's stack, and it is left out
 * when it equals the last one printed, which is kept in a static field shared by all callers.
 */
package com.dranenor.antiaddiction;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.fenletix.core.util.log.GSLogger;

/*logger*/
public class Logger {
    /**
     * Messages longer than this are split into chunks of this many characters.
     */
    private static final int LOG_MAXLENGTH = 2048;
    private static String jumpKeyWord = " 当前日志所在位置----. ";
    private static String lastLogMethod = "";

    /**
     * @param msg
     */
    public static void showLogI(String msg) {
        GSLogger.i("Antiaddiction", logContent(msg));
    }

    /**
     * @param msg
     */
    public static void showLogD(String msg) {
        GSLogger.d("Antiaddiction", logContent(msg));
    }

    /**
     * @param moudleTag
     * @param msg
     */
    static void d(String moudleTag, String msg) {
        GSLogger.d("Antiaddiction" + "_" + moudleTag, logContent(msg));
    }

    /**
     * @param msg
     * @param line
     */
    static void i(String msg, int line) {
        GSLogger.i("Antiaddiction", logContent(msg));
    }


    /**
     * 对日志的方法做一种归一的层面
     *
     * @param msg
     */
    public static void showLogE(String msg) {
        GSLogger.e("Antiaddiction", logContent(msg) + logLocation(0));
    }

    static void e(String msg, Exception throwable) {
        GSLogger.e("Antiaddiction", msg + logLocation(0), throwable);
    }

    public static void json(String content) {
        json("", content);
    }

    public static void json(String tag, String content) {
        GSLogger.i("Antiaddiction", logContent(tag + fomatJson(content)) + logLocation(0));
    }

    private static String logContent(String content) {
        // Messages under 50 characters are padded with spaces to exactly 50, so a 3-character
        // message gets 47 spaces; messages of 50 to 2048 characters pass through unchanged.
        if (content.length() < 50) {
            StringBuilder s = new StringBuilder();
            int size = 50 - content.length();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    s.append(" ");
                }
                content = content + s.toString();
            }
        } else if (content.length() > LOG_MAXLENGTH) {
            // 总共有几条数据
            int num = content.length() / LOG_MAXLENGTH;
            // 这里就是正常超过2048的情况
            for (int i = 0; i < num; i++) {
                // Full chunks go straight to android Log and not through GSLogger. With 5000
                // characters num is 2, so characters 0-2047 and 2048-4095 are printed here, and
                // the remaining 904 are returned behind a continuation prefix; exactly 4096
                // characters return the prefix alone.
                String sub = content.substring(i * LOG_MAXLENGTH, (i + 1) * LOG_MAXLENGTH);
                if (i == 0) {
                    Log.i("Antiaddiction", "打印分" + num + "条显示 :" + sub);
                } else {
                    Log.i("Antiaddiction", "接上条↑" + sub);
                }
            }
            content = "接上条↑" + content.substring(LOG_MAXLENGTH * num, (content).length());
        }
        return content;
    }


    /**
     * 这里专门方法日志显示的位置
     */
    private static StringBuilder logLocation(int addPosition) {
        StackTraceElement traceElement = getLogStackTrace(addPosition);

        StringBuilder sb = new StringBuilder();
        sb.append(jumpKeyWord).append(" (").append(traceElement.getFileName()).append(":")
                .append(traceElement.getLineNumber() + ")");

        // Back-to-back logs from the same file and line get an empty suffix, so the location is
        // printed once for each run of such calls.
        if (sb.toString().equals(lastLogMethod)) {
            // 开放log日志和以前不一样的log信息
            sb = new StringBuilder("");
        } else {
            lastLogMethod = sb.toString();
        }
        return sb;
    }

    /**
     * 格式化json字符串
     *
     * @param json 需要格式化的json串
     * @return 格式化后的json串
     */
    private static String fomatJson(String json) {
        json = json.trim();
        try {
            if (json.startsWith("{")) {
                // Objects and arrays are re-serialized by fastjson with pretty formatting; any
                // other text, or a parse error, gives a message that quotes the raw input.
                return JSON.toJSONString(JSON.parseObject(json), true);
            } else if (json.startsWith("[")) {
                return JSON.toJSONString(JSON.parseArray(json), true);
            } else {
                return String.format("Json格式有误: %s", json);
            }
        } catch (Exception e) {
            return String.format("Json格式有误: %s", json);
        }
    }

    /**
     * 依据偏移量获取对应的日志信息
     *
     * @param ofset
     */
    private static StackTraceElement getLogStackTrace(int ofset) {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        StackTraceElement targetStackTraceElement = null;
        for (int i = 0; i < stackTraceElements.length; i++) {
            StackTraceElement stackTraceElement = stackTraceElements[i];
            boolean isLogMethod = stackTraceElement.getClassName().equals(Logger.class.getName());
            if (isLogMethod) {
                // The first Logger frame found is this method, and the frames after it are
                // logLocation, then the Logger method that called it, then whoever called that
                // method, hence the step of 3 plus ofset.
                targetStackTraceElement = stackTraceElements[i + 3 + ofset];
                break;
            }
        }
        return targetStackTraceElement;
    }
}
