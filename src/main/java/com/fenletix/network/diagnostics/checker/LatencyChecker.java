/*
 * Sends PING_COUNT sequential HEAD requests to the domain and averages the time to the status code
 * over the attempts that got any response. Each attempt opens and closes its own connection.
 * Per-attempt times or failures are collected into the detail text, and the item is NORMAL only
 * when the average is within timeoutMs.
 */
package com.fenletix.network.diagnostics.checker;

import android.os.SystemClock;

import com.fenletix.core.util.log.GSLogger;
import com.fenletix.network.diagnostics.tools.DiagnosisItem;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 检测项：HTTP 平均延时
 * 阈值：3 次 HEAD 平均耗时 ≤ timeoutMs
 */
public class LatencyChecker {

    private static final int PING_COUNT = 3;

    public static void check(String domain, int timeoutMs, DiagnosisItem item) {
        String url = toHttpsUrl(domain);
        StringBuilder delays = new StringBuilder();
        long totalMs = 0;
        int successCount = 0;

        for (int i = 0; i < PING_COUNT; i++) {
            HttpURLConnection conn = null;
            InputStream is = null;
            long startMs = SystemClock.elapsedRealtime();
            try {
                URL httpUrl = new URL(url);
                conn = (HttpURLConnection) httpUrl.openConnection();
                // Each phase may wait up to PING_COUNT times the threshold, so a slow attempt
                // still yields a time instead of a failure: with timeoutMs 1000, an attempt taking
                // 2500 ms is kept and pulls the average up.
                conn.setConnectTimeout(timeoutMs * PING_COUNT);
                conn.setReadTimeout(timeoutMs * PING_COUNT);
                conn.setRequestMethod("HEAD"); // HEAD 请求更轻量，只测延时

                conn.setRequestProperty("User-Agent", "NetworkDiagnosis/1.0");
                conn.connect(); // 显式触发连接，确保真正走网络

                int code = conn.getResponseCode();
                long costMs = SystemClock.elapsedRealtime() - startMs;
                totalMs += costMs;
                if(code < 400) {
                    is = conn.getInputStream();
                }else{
                    is = conn.getErrorStream();
                }
                // Any HTTP status, including 4xx or 5xx, counts as a success here; only exceptions
                // count as failures.
                successCount++;
                delays.append("第").append(i + 1).append("次: ").append(costMs).append("ms  ");
            } catch (Exception e) {
                delays.append("第").append(i + 1).append("次: 失败  ");
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        GSLogger.d("LatencyChecker", "conn.getInputStream().close(), IOException: " + e.getMessage());
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        // No cost is set when every attempt failed.
        if (successCount == 0) {
            item.setStatus(DiagnosisItem.Status.ERROR);
            item.setErrorMsg("延时检测失败，无法连接至 " + domain );
            item.setDetail(delays.toString().trim());
            return;
        }

        // Integer average over successful attempts only: 120 ms, a failure and 181 ms give 301 / 2
        // = 150 ms.
        long avgMs = totalMs / successCount;
        item.setCostMs(avgMs);
        item.setDetail(delays.toString().trim() + "  平均: " + avgMs + "ms");

        if (avgMs <= timeoutMs) {
            item.setStatus(DiagnosisItem.Status.NORMAL);
        } else {
            item.setStatus(DiagnosisItem.Status.ERROR);
            item.setErrorMsg("平均延时 " + avgMs + "ms，超过阈值 " + timeoutMs + "ms");
        }
    }

    private static String toHttpsUrl(String domain) {
        if (domain.regionMatches(true, 0, "http://", 0, 7) || domain.regionMatches(true, 0, "https://", 0, 8)) {
            return domain;
        }
        return "https://" + domain;
    }

}
