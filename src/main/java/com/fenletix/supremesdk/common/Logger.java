/*
 * Writes every message to GSLogger under the fixed "supreme_sdk_2.0" tag, at info level through
 * showLogI or debug level through showLogD. First, logContent pads short text to 50 characters and
 * splits text longer than 2048 characters. It logs the full chunks itself at the caller's level
 * and returns only the remainder for the final call.
 */
package com.fenletix.supremesdk.common;

import com.fenletix.core.util.log.GSLogger;

public class Logger {
    private static final int LOG_MAXLENGTH = 2048;
    private static boolean isLogger = true;
    private static String jumpKeyWord = " 当前日志所在位置----. ";
    private static String lastLogMethod = "";

    public static void showLogI(String content) {
        GSLogger.i("supreme_sdk_2.0", logContent(content, true));
    }

    public static void showLogD(String content) {
        GSLogger.d("supreme_sdk_2.0", logContent(content));
    }

    /**
     * 分段打印信息
     * @param content
     */
    private static String logContent(String content) {
        // Debug-level variant: any chunks of an oversized message are written with GSLogger.d.
        return logContent(content, false);
    }

    private static String logContent(String content, boolean info) {
        // Messages of 50 to 2048 characters pass through unchanged; shorter ones are padded with
        // spaces, so "abc" gets 47 spaces to reach 50.
        if (content.length() < 50) {//对于小于50个字符的文本输出处理
            int alength = 50 - content.length();
            if (alength > 0) {
                StringBuilder textBuilder = new StringBuilder();
                for (int i = 0; i < alength; i++) {
                    textBuilder.append(" ");
                }
                content += textBuilder.toString();
            }

        } else if (content.length() > LOG_MAXLENGTH) {// 如果消息长度过大，切分成合理的范围打印。
            // Example: 5000 characters give chunkCount 2. The ranges [0,2048) and [2048,4096) are
            // logged at the caller's level, and the 904-character remainder is
            // returned with the continuation prefix. At exactly 4096 characters, only the prefix
            // is returned.
            int chunkCount = content.length() / LOG_MAXLENGTH;     // integer division
            for (int i = 0; i < chunkCount; i++) {
                // Chunk i covers characters [2048·i, 2048·(i+1)). The count shown in the first
                // chunk is chunkCount, which does not include the returned remainder.
                int max = LOG_MAXLENGTH * (i + 1);
                String chunk = content.substring(LOG_MAXLENGTH * i, max);
                if (i == 0) {
                    if (info) GSLogger.i("supreme_sdk_2.0", "打印分" + chunkCount + "条显示 :" + chunk);
                    else GSLogger.d("supreme_sdk_2.0", "打印分" + chunkCount + "条显示 :" + chunk);
                } else {
                    if (info) GSLogger.i("supreme_sdk_2.0", "接上条↑" + chunk);
                    else GSLogger.d("supreme_sdk_2.0", "接上条↑" + chunk);
                }
            }
            String remainder = "接上条↑" + content.substring(LOG_MAXLENGTH * chunkCount);
            content = remainder;
        }
        return content;
    }

}
