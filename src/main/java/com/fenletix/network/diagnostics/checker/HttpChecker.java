/*
 * Issues one GET to the domain over HTTPS, or over the scheme it already carries. The
 * DiagnosisItem is NORMAL only when the final status code is in ACCEPTABLE_CODES and the measured
 * time is within timeoutMs. Redirects are followed, and the response stream is opened only so it
 * can be closed with the connection in finally. Socket timeouts and other failures mark the item
 * ERROR.
 */
package com.fenletix.network.diagnostics.checker;

import android.os.SystemClock;

import com.fenletix.core.util.log.GSLogger;
import com.fenletix.network.diagnostics.tools.DiagnosisItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 检测项：HTTPS 访问
 *
 * 阈值维度：
 *   1. 耗时：HTTP 总耗时 ≤ timeoutMs
 *   2. 响应码：返回码且在可接受范围内（ACCEPTABLE_CODES）
 *
 * 全部满足 → NORMAL，否则 → ERROR
 */
public class HttpChecker {

    /**
     * Codes are checked after redirects are followed; any other code, including other 2xx values,
     * fails the check.
     */
    private static final int[] ACCEPTABLE_CODES = {200, 201, 204, 301, 302, 304};

    public static void check(String domain, int timeoutMs, DiagnosisItem item) {
        String url = toHttpsUrl(domain);
        long startMs = SystemClock.elapsedRealtime();
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            URL httpUrl = new URL(url);
            conn = (HttpURLConnection) httpUrl.openConnection();
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Android; Mobile) NetworkDiagnosis/1.0");
            int code = conn.getResponseCode();
            // Time is taken when the status line arrives, before any body is read.
            long costMs = SystemClock.elapsedRealtime() - startMs;
            if(code < 400) {
                is = conn.getInputStream();
            } else {
                is = conn.getErrorStream();
            }
            item.setCostMs(costMs);

            // 维度1：响应码合法
            boolean codeOk = isAcceptable(code);
            // 维度2：耗时在阈值内
            boolean timeOk = costMs <= timeoutMs;

            item.setDetail("HTTP状态码: " + code + "，耗时: " + costMs + "ms");
            // Connect and read timeouts each limit one phase, so the total can pass timeoutMs
            // without an exception: with timeoutMs 3000, a 2000 ms connect and a 1500 ms wait give
            // costMs 3500 and the timeout message.
            if (codeOk && timeOk) {
                item.setStatus(DiagnosisItem.Status.NORMAL);
            } else {
                // A bad code is reported ahead of slowness when both fail.
                if (!codeOk) {
                    item.setStatus(DiagnosisItem.Status.ERROR);
                    item.setErrorMsg("HTTP状态码异常: " + code);
                } else {
                    item.setStatus(DiagnosisItem.Status.ERROR);
                    item.setErrorMsg("响应超时，耗时 " + costMs + "ms > " + timeoutMs + "ms");
                }
            }
        } catch (SocketTimeoutException e) {
            // Records the threshold itself as the cost, rather than the elapsed time.
            item.setCostMs(timeoutMs);
            item.setStatus(DiagnosisItem.Status.ERROR);
            item.setErrorMsg("HTTP访问超时（>" + timeoutMs + "ms）");
        } catch (Exception e) {
            item.setCostMs(SystemClock.elapsedRealtime() - startMs);
            item.setStatus(DiagnosisItem.Status.ERROR);
            item.setErrorMsg("HTTP访问失败: " + e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    GSLogger.d("HttpChecker", "conn.getInputStream().close(), IOException: " + e.getMessage());
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

    }

    private static boolean isAcceptable(int code) {
        for (int c : ACCEPTABLE_CODES) {
            if (c == code) return true;
        }
        return false;
    }

    private static String toHttpsUrl(String domain) {
        if (domain.regionMatches(true, 0, "http://", 0, 7) || domain.regionMatches(true, 0, "https://", 0, 8)) {
            return domain;
        }
        return "https://" + domain;
    }

}
