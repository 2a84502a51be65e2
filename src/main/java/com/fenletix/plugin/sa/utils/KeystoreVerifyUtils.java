/*
 * Compares a signature value read from the packaged SDK parameters with the string
 * GameNetTool.bridgeK returns for the app context, then sends both strings and the comparison
 * result as a "safe" channel event. verifyAndReport starts a background thread that runs the two
 * lookups and then reportEvent. Each lookup catches its own errors and returns "" when it has
 * nothing, so the comparison always works on two non-null strings.
 */
package com.fenletix.plugin.sa.utils;

import android.content.Context;
import android.text.TextUtils;

import com.gs.sdk.plugin.GSAction;
import com.fenletix.core.util.dev.SDKParams;
import com.fenletix.core.util.log.GSLogger;
import com.fenletix.core.util.pack.PackUtils;

import java.util.HashMap;
import java.util.Map;

import z.a.x.c.GameNetTool;

public class KeystoreVerifyUtils {

    private static final String TAG = "KeystoreVerify";

    // 配置中的签名信息key（二次签名key。优先取此配置，无则取gs_sdk_kt_ms）
    private static final String CONFIG_KEY_CG_MS = "gs_sdk_kt_cg_ms";
    // 配置中的签名信息key（打包签名key）
    private static final String CONFIG_KEY_MS = "gs_sdk_kt_ms";
    // 上报事件名
    private static final String EVENT_NAME = "event_sf_sg_vf";

    /**
     * 获取配置md5和运行时签名md5，对比并上报结果
     * gs_sdk_kt_cg_ms优先使用，无则使用gs_sdk_kt_ms
     * 该条日志上报时EventID为 event_sf_sg_vf
     * @param context 上下文
     */
    public static void verifyAndReport(Context context) {
        // A new Thread is started on each call, so repeated calls run separate checks that each
        // send their own event; the lambda holds on to context until the thread ends.
        new Thread(() -> {
            // Result codes: "-1" when both strings are empty, "0" when they are equal, "1"
            // otherwise. The comparison is exact and case-sensitive, so the same digest in upper
            // and in lower case gives "1", and config "" with a non-empty apk value also gives
            // "1".
            try {
                // 获取配置文件中的指定MD5签名信息（优先gs_sdk_kt_cg_ms，无则gs_sdk_kt_ms）
                String configKeystore = getConfigKeystore();

                // 获取运行时包名对应签名md5值
                String apkKeystore = getApkSignature(context);

                // 判断两者是否一致，一致上报0，不一致上报1，两者都取不到上报-1
                String isSame = configKeystore.isEmpty() && apkKeystore.isEmpty() ? "-1" : configKeystore.equals(apkKeystore) ? "0" : "1";

                // 收集结果并上报
                reportEvent(configKeystore, apkKeystore, isSame);

                // Logged after reportEvent returns; the flag is true only for "0".
                GSLogger.d(TAG, "签名验证完成：config=" + configKeystore + "，apk=" + apkKeystore + "，一致=" + isSame.equals("0"));
            } catch (Exception e) {
                // This report carries empty strings and "-1", the same values as the case where
                // both lookups return "", so the event alone does not tell the two apart.
                GSLogger.e(TAG, "签名验证异常：" + e.getMessage());
                // 异常时仍上报，is_same设为异常标识
                reportEvent("", "", "-1");
            }
        }).start();
    }


    /**
     * 获取配置文件中的签名信息
     *
     * @return 签名md5字符串
     */
    private static String getConfigKeystore() {
        try {
            // A null SDKParams, or both keys empty, falls through to the final "".
            SDKParams sdkParams = PackUtils.getInstance().getSDKParams();
            if (sdkParams != null) {
                // 优先读取二次签名key（gs_sdk_kt_cg_ms）
                String cgMs = sdkParams.getString(CONFIG_KEY_CG_MS, "");
                // TextUtils.isEmpty treats null and "" alike, so a key with an empty value counts
                // as absent and the packaging key is tried next.
                if (!TextUtils.isEmpty(cgMs)) {
                    GSLogger.d(TAG, "使用二次签名信息(gs_sdk_kt_cg_ms)");
                    return cgMs;
                }

                // gs_sdk_kt_cg_ms为空，再取打包签名key（gs_sdk_kt_ms）
                String ms = sdkParams.getString(CONFIG_KEY_MS, "");
                if (!TextUtils.isEmpty(ms)) {
                    GSLogger.d(TAG, "使用打包签名信息(gs_sdk_kt_ms)");
                    return ms;
                }
            }
        } catch (Exception e) {
            GSLogger.e(TAG, "读取配置签名信息失败：" + e.getMessage());
        }
        return "";
    }

    /**
     * 获取运行时包名对应的签名md5
     *
     * @param context 上下文
     * @return 签名md5字符串
     */
    private static String getApkSignature(Context context) {
        try {
            // A non-empty string is returned unchanged; null, "" or an exception all become "".
            String signature = GameNetTool.bridgeK(context);
            if (!TextUtils.isEmpty(signature)) {
                return signature;
            }
        } catch (Exception e) {
            GSLogger.e(TAG, "获取运行时签名失败：" + e.getMessage());
        }
        return "";
    }


    /**
     * 收集并上报签名对比结果
     *
     * @param configKeystore 配置文件签名md5
     * @param apkKeystore    运行时包名签名md5
     * @param isSame         是否一致：0-一致，1-不一致，-1-异常
     */
    private static void reportEvent(String configKeystore, String apkKeystore, String isSame) {
        // Uses the same envelope as ActionUtils.sendAction: status, start time, code and msg at
        // the top level, with the three values nested under $data. $start_time is the moment of
        // reporting in epoch milliseconds, taken after both lookups.
        Map<String, Object> map = new HashMap<>();
        map.put("$event_status", "0");
        map.put("$start_time", System.currentTimeMillis());

        Map<String, Object> data = new HashMap<>();
        data.put("config_keystore", configKeystore);   //配置签名密钥md5
        data.put("apk_keystore", apkKeystore);           //游戏签名密钥md5
        data.put("is_same", isSame);                     //对比结果

        map.put("$code", "0");
        map.put("$msg", "");
        map.put("$data", data);

        GSAction.getInstance().channelEvent("safe", EVENT_NAME, map);
    }
}
