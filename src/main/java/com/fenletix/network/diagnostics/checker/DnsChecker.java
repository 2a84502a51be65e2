/*
 * Resolves a host name to all its addresses and records the outcome, elapsed time and address list
 * on the given DiagnosisItem. The protocol prefix is stripped first. The lookup runs on a shared
 * thread pool, and the caller waits at most timeoutMs for it. A timeout, an empty result or any
 * lookup exception each mark the item ERROR.
 */
package com.fenletix.network.diagnostics.checker;

import android.os.SystemClock;

import com.fenletix.network.diagnostics.NetworkDiagnosisSDK;
import com.fenletix.network.diagnostics.tools.DiagnosisItem;

import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 检测项：DNS 解析
 * 阈值：解析耗时 ≤ timeoutMs
 */
public class DnsChecker {

    /**
     * Cached pool shared by all calls; the blocking lookup runs here so that the wait in check can
     * be bounded by Future.get.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void check(String domain, int timeoutMs, DiagnosisItem item) {
        String pureDomain = NetworkDiagnosisSDK.getInstance().stripProtocol(domain);

        long startMs = SystemClock.elapsedRealtime();

        Future<InetAddress[]> future = EXECUTOR.submit(() -> InetAddress.getAllByName(pureDomain));

        try {
            InetAddress[] addresses = future.get(timeoutMs, TimeUnit.MILLISECONDS);
            long costMs = SystemClock.elapsedRealtime() - startMs;
            item.setCostMs(costMs);

            if (addresses == null || addresses.length == 0) {
                item.setStatus(DiagnosisItem.Status.ERROR);
                item.setErrorMsg("DNS解析返回空结果");
            } else {
                // 拼接所有 IP，以 ", " 分隔
                StringBuilder ips = new StringBuilder();
                for (InetAddress addr : addresses) {
                    if (ips.length() > 0) ips.append(", ");
                    ips.append(addr.getHostAddress());
                }
                item.setDetail("解析到IP: " + ips + "，耗时: " + costMs + "ms");
                item.setStatus(DiagnosisItem.Status.NORMAL);
            }

        } catch (TimeoutException e) {
            long costMs = SystemClock.elapsedRealtime() - startMs;
            item.setCostMs(costMs);
            item.setStatus(DiagnosisItem.Status.ERROR);
            item.setErrorMsg("DNS解析超时（>" + timeoutMs + "ms）");
            // Interrupts the pool thread; the item is already filled, so any later result from the
            // lookup is discarded.
            future.cancel(true);

        } catch (Exception e) {
            long costMs = SystemClock.elapsedRealtime() - startMs;
            item.setCostMs(costMs);
            item.setStatus(DiagnosisItem.Status.ERROR);
            // Failures raised inside the lookup, such as an unknown host, arrive wrapped in an
            // ExecutionException, so this message is the wrapper's.
            item.setErrorMsg("DNS解析失败: " + e.getMessage());
        }
    }

}
