/*
 * Builds a hop-by-hop route to the host and judges it. The traceroute command is tried first. When
 * it yields no hop lines, a series of TCP connects to port 443 with growing timeouts is used, and
 * a single TCP connect is the last resort. Each method returns HopResult entries. analyzeAndFill
 * turns them into display lines and sets the item ERROR on the first unreachable or lossy hop or
 * on a slow final hop, otherwise NORMAL. packetCount serves as the hop limit, not as a per-hop
 * probe count.
 */
package com.fenletix.network.diagnostics.checker;

import com.fenletix.core.util.log.GSLogger;
import com.fenletix.network.diagnostics.NetworkDiagnosisSDK;
import com.fenletix.network.diagnostics.tools.DiagnosisItem;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 检测项：MTR 详细路由
 *
 * 采集方式优先级：
 * 1. traceroute —— 获取完整多跳路径
 * 2. TCP 逐跳 RTT 测量（fallback）—— 通过端口连通测延时估算
 * 3. 端到端 RTT（最终 fallback）—— 直接对目标 HTTPS 端口测一次
 *
 * 阈值判定：
 * - 任意跳不可达/超时（*）                          → ERROR
 * - 任意跳丢包率 > 阈值                             → ERROR
 * - 末跳平均延时 > 阈值                             → ERROR
 * - 全跳正常 且 末跳延时 ≤ 阈值                    → NORMAL
 */
public class MtrChecker {

    public static void check(String domain, int packetCount, int latencySpikMs,
                             float packetLossThreshold,    DiagnosisItem item) {
        String pureDomain = NetworkDiagnosisSDK.getInstance().stripProtocol(domain);
        GSLogger.d("MtrChecker", "MTR: pureHost: " + pureDomain);

        // 优先尝试 traceroute
        List<HopResult> hops = tryTraceroute(pureDomain, packetCount);
        // traceroute 不可用时 fallback 到 TCP 逐跳探测
        if (hops == null || hops.isEmpty()) {
            GSLogger.d("MtrChecker", "MTR: traceroute failed");
            hops = tcpHopProbe(pureDomain, packetCount);
        }
        // 最终 fallback：端到端 RTT
        if (hops == null || hops.isEmpty()) {
            GSLogger.d("MtrChecker", "MTR: tcpHopProbe failed");
            // This step always yields exactly one entry, reachable or not.
            hops = measureEndToEndRtt(pureDomain);
        }
        analyzeAndFill(hops, latencySpikMs,packetLossThreshold,  item);
    }

    // traceroute 方式

    private static List<HopResult> tryTraceroute(String domain, int maxHops) {
        List<HopResult> results = new ArrayList<>();
        Process process = null;
        BufferedReader reader = null;
        InputStream inputStream = null;
        try {
            // -m caps the hop count, -w 1 waits one second per probe and -n prints numeric
            // addresses; stderr is merged so every output line goes through the same parser, which
            // drops lines not starting with a hop number.
            ProcessBuilder pb = new ProcessBuilder(
                    "traceroute", "-m", String.valueOf(maxHops), "-w", "1", "-n", domain);
            pb.redirectErrorStream(true);
            process = pb.start();
            inputStream = process.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                HopResult hop = parseTracerouteLine(line);
                if (hop != null) results.add(hop);
            }
            process.waitFor();
            // Null rather than an empty list, and also null on any exception such as a missing
            // traceroute binary, signals check to fall back.
            return results.isEmpty() ? null : results;
        } catch (Exception e) {
            return null;
        } finally {
            // destroy runs even after waitFor has returned; it ends the process if reading stopped
            // early on an exception.
            if (process != null) process.destroy();
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    GSLogger.d("MtrChecker", "MTR: reader close error");
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    GSLogger.d("MtrChecker", "MTR: inputStream close error");
                }
            }
        }
    }

    /**
     * Returns null for blank lines, lines with fewer than two tokens or a non-numeric first token,
     * and on any parse exception, so header and error text are skipped.
     */
    private static HopResult parseTracerouteLine(String line) {
        if (line == null || line.trim().isEmpty()) return null;
        try {
            String[] parts = line.trim().split("\\s+");
            if (parts.length < 2) return null;
            int hopNum;
            try {
                hopNum = Integer.parseInt(parts[0]);
            } catch (NumberFormatException e) {
                return null;
            }

            HopResult hop = new HopResult();
            hop.hopNum = hopNum;

            // Leading * tokens are probes that got no reply before an address appeared; they count
            // as lost.
            int addrIdx = 1;
            while (addrIdx < parts.length && "*".equals(parts[addrIdx])) addrIdx++;
            if (addrIdx >= parts.length) {
                // All probes timed out, as in "7 * * *".
                hop.address     = "*";
                hop.unreachable = true;
                return hop;
            }

            hop.address = parts[addrIdx];
            // Worked line: "3 A 12.3 ms 14.1 ms *" with address token A gives lost 1, samples 12.3
            // and 14.1, lossRate 1/3 and avgRttMs 13 after truncation; "3 * A 5.0 ms" starts with
            // lost 1 from the skipped star.
            int lost = addrIdx - 1;
            List<Double> samples = new ArrayList<>();
            for (int i = addrIdx + 1; i < parts.length; i++) {
                if ("*".equals(parts[i])) { lost++; continue; }
                if ("ms".equals(parts[i])) continue;
                try { samples.add(Double.parseDouble(parts[i])); }
                catch (NumberFormatException ignored) {}
            }
            int total = lost + samples.size();
            // lossRate stays 0 when no timing or star tokens follow the address.
            if (total > 0) hop.lossRate = (float) lost / total;
            if (!samples.isEmpty()) {
                double sum = 0;
                for (double v : samples) sum += v;
                hop.avgRttMs = (long)(sum / samples.size());
            }
            return hop;
        } catch (Exception e) {
            return null;
        }
    }

    // TCP 逐跳探测

    /**
     * 通过 TCP 探测逐跳延时。
     * 原理：对目标 443 端口发起 TCP 连接，根据 RTT 判断是否连通。
     * 每次用不同超时时间模拟 hop 数量。
     */
    private static List<HopResult> tcpHopProbe(String domain, int maxHops) {
        List<HopResult> results = new ArrayList<>();
        int probeCount = Math.min(maxHops, 10); // TCP 逐跳最多探10跳
        for (int hop = 1; hop <= probeCount; hop++) {
            HopResult result = new HopResult();
            result.hopNum = hop;

            // 用不同的超时时间模拟跳数递增
            long startMs = System.currentTimeMillis();
            Socket socket = new Socket();
            try {
                // Attempt n gets a connect timeout of n*100 ms; with packetCount 5, a host
                // answering in 250 ms times out at 100 and 200 ms and connects on attempt 3,
                // leaving one entry with hopNum 3.
                socket.connect(new InetSocketAddress(domain, 443), hop * 100);
                long rtt = System.currentTimeMillis() - startMs;
                result.avgRttMs = rtt;
                result.address  = domain;
                results.clear(); // earlier attempts only timed out too soon; the host is reached
                results.add(result);
                socket.close();
                GSLogger.d("MtrChecker", "tcpHopProbe success ");
                break; // TCP 连接成功说明已到达目标
            } catch (SocketTimeoutException e) {
                // 超时 → 此跳不可达，继续下一跳
                GSLogger.d("MtrChecker", "tcpHopProbe SocketTimeoutException: " + e.getMessage());
                // A timed-out attempt records its timeout as its RTT and continues with the next,
                // longer timeout. It stays in the list only if no later attempt connects.
                result.avgRttMs  = hop * 100L;
                result.address   = "hop-" + hop;
                result.unreachable = true;
                results.add(result);
            } catch (Exception e) {
                // Any other failure, such as an unresolvable host or a refused connection, ends
                // the series; it is added as unreachable alongside earlier timeouts.
                GSLogger.d("MtrChecker", "tcpHopProbe exception: " + e.getMessage());
                result.avgRttMs = System.currentTimeMillis() - startMs;
                result.address  = "hop-" + hop;
                result.unreachable = true;
                results.add(result);
                break;
            } finally {
                try {
                    socket.close();
                } catch (Exception e) {
                    GSLogger.d("MtrChecker", "tcpHopProbe socket.close() failed");
                }
            }
        }
        // Null only when the loop does not run, that is when maxHops is zero or less, since every
        // iteration adds an entry.
        return results.isEmpty() ? null : results;
    }

    // 端到端 RTT 测量（最终 fallback）

    private static List<HopResult> measureEndToEndRtt(String domain) {
        List<HopResult> raw = new ArrayList<>();
        HopResult result = new HopResult();
        result.hopNum = 1;
        long startMs = System.currentTimeMillis();
        Socket socket = new Socket();
        try {
            // One connect to port 443 with a fixed 5-second timeout; a failure still yields an
            // entry, marked unreachable, with the elapsed time.
            socket.connect(new InetSocketAddress(domain, 443), 5_000);
            long rtt = System.currentTimeMillis() - startMs;
            result.avgRttMs = rtt;
            result.address  = domain;
            GSLogger.d("MtrChecker", "MTR: measureEndToEndRtt success");
        } catch (Exception e) {
            result.avgRttMs  = System.currentTimeMillis() - startMs;
            result.address   = domain;
            result.unreachable = true;
            GSLogger.d("MtrChecker", "MTR: measureEndToEndRtt failed");
        } finally {
            try {
                socket.close();
            } catch (Exception e) {
                GSLogger.d("MtrChecker", "MTR: measureEndToEndRtt socket.close() failed");
            }
        }
        raw.add(result);
        return raw;
    }

    // 分析结果填充到 DiagnosisItem

    private static void analyzeAndFill(List<HopResult> hops, int latencySpikMs,
                                       float packetLossThreshold,  DiagnosisItem item) {
        if (hops == null || hops.isEmpty()) {
            item.setStatus(DiagnosisItem.Status.ERROR);
            item.setErrorMsg("无法获取路由路径信息");
            return;
        }

        // endHop ends as the last list entry; problemDesc keeps only the first problem found,
        // while every hop still gets a line.
        HopResult endHop      = null;
        boolean   hasProblem  = false;
        String    problemDesc = null;
        List<String> lines    = new ArrayList<>();

        for (HopResult hop : hops) {
            endHop = hop;
            String line;
            if (hop.unreachable) {
                // Any unreachable hop makes the whole check ERROR. TCP attempts that timed out are
                // only listed when no attempt reached the host.
                hasProblem  = true;
                if (problemDesc == null) problemDesc = "跳 " + hop.hopNum + " 不可达";
                line = "跳" + hop.hopNum + ": * (不可达)";
            } else {
                // 丢包率超过阈值视为异常
                if (hop.lossRate > packetLossThreshold) {
                    hasProblem = true;
                    if (problemDesc == null)
                        problemDesc = "跳 " + hop.hopNum + " 丢包率 " + (int)(hop.lossRate * 100) + "%";
                }
                line = "跳" + hop.hopNum + ": " + hop.address + "  " + hop.avgRttMs + "ms";
            }
            lines.add(line);
        }

        item.setHops(lines);
        String detail = "共 " + hops.size() + " 跳\n" + join(lines, "\n");

        // Checks run in order: any hop problem first, then the final hop's latency against
        // latencySpikMs; the cost is set only in the latter two branches.
        if (hasProblem) {
            item.setStatus(DiagnosisItem.Status.ERROR);
            item.setErrorMsg(problemDesc);
            item.setDetail(detail);
        } else if (endHop != null && !endHop.unreachable && endHop.avgRttMs > latencySpikMs) {
            item.setStatus(DiagnosisItem.Status.ERROR);
            item.setErrorMsg("末跳延时 " + endHop.avgRttMs + "ms，超过阈值 " + latencySpikMs + "ms");
            item.setCostMs(endHop.avgRttMs);
            item.setDetail(detail);
        } else {
            item.setStatus(DiagnosisItem.Status.NORMAL);
            if (endHop != null) item.setCostMs(endHop.avgRttMs);
            item.setDetail(detail);
        }
    }

    /**
     * Puts delim between elements only; an empty list gives an empty string.
     */
    private static String join(List<String> list, String delim) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) sb.append(delim);
            sb.append(list.get(i));
        }
        return sb.toString();
    }

    // 数据结构

    static class HopResult {
        /**
         * One route entry; the defaults describe a reachable hop with no samples: empty address,
         * RTT 0 and loss 0.
         */
        int     hopNum;
        String  address      = "";
        long    avgRttMs     = 0;
        float   lossRate     = 0f;
        boolean unreachable  = false;
    }

}
