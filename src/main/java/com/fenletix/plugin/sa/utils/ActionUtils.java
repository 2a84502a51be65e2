/*
 * Sends one "safe" channel event whose payload carries an uppercase MD5 hex digest of the input
 * string instead of the string itself, together with a message and the debug flag. getMD5 hashes
 * with MessageDigest, and bytesToHex turns the 16 digest bytes into 32 hex characters.
 */
package com.fenletix.plugin.sa.utils;

import com.gs.sdk.plugin.GSAction;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class ActionUtils {

    /**
     * 上报字段
     * @param s 需计算MD5后上报的字段
     * @param isDebugMode 是否为debug模式
     * @param resMsg SDK层反馈的消息
     * @param eventName 上报事件名
     */
    public static void sendAction(String s, boolean isDebugMode, String resMsg, String eventName) {
        Map<String, Object> map = new HashMap<>();
        map.put("$event_status", "0");
        map.put("$start_time", System.currentTimeMillis());
        Map<String, Object> data = new HashMap<>();
        // Always uppercase. A null s makes getBytes throw inside getMD5's try, so "" is sent in
        // that case and whenever hashing fails.
        data.put("s", getMD5(s,true));
        data.put("m", resMsg);
        data.put("isDebugMode", isDebugMode);
        map.put("$code", "0");
        map.put("$msg", "");
        map.put("$data", data);
        GSAction.getInstance().channelEvent("safe", eventName, map);
    }

    /**
     * 计算字符串的 MD5 散列值
     *
     * @param originalStr 待生成散列值的字符串
     * @return MD5 格式化之后的散列值
     */
    private static String getMD5(String originalStr, boolean isUpperCase) {
        String md5Str = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset (UTF-8 on Android), so the digest
            // depends on those bytes.
            messageDigest.update(originalStr.getBytes());
            byte[] byteArray = messageDigest.digest();
            md5Str = bytesToHex(byteArray, isUpperCase);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5Str;
    }

    private static String bytesToHex(byte[] bytes, boolean isUpperCase) {
        StringBuffer md5str = new StringBuffer();
        //把数组每一个字节换成 16 进制连成 MD5 字符串
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];
            // Java bytes are signed; adding 256 maps -128..-1 onto 128..255. Example: byte -1
            // becomes 255, which prints as "ff".
            if (digital < 0) {
                digital += 256;
            }
            // Pads single-digit values so each byte takes exactly two characters: 10 becomes "0a".
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        return isUpperCase ? md5str.toString().toUpperCase() : md5str.toString().toLowerCase();
    }


}
